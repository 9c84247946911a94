/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player's network link. Its
 * channel is an in-memory netty channel whose pipeline ends in the server's "packet_handler";
 * packets the client sends are written inbound, packets for the client outbound.
 */
package net.minecraft.server.v1_8_R3;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

public class NetworkManager {

    public EmbeddedChannel channel = new EmbeddedChannel();

    public NetworkManager() {
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
    }
}
