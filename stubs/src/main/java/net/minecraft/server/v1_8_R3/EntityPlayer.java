/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the server's own player object,
 * with the connection's measured ping in milliseconds.
 */
package net.minecraft.server.v1_8_R3;

public class EntityPlayer {

    public int ping;
    public PlayerConnection playerConnection = new PlayerConnection();
}
