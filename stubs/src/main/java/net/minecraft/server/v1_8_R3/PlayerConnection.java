/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player's play connection.
 */
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

    public NetworkManager networkManager = new NetworkManager();
}
