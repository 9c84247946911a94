/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the client's movement packet,
 * sent each tick, and its kinds that carry a rotation. Only their types are read.
 */
package net.minecraft.server.v1_8_R3;

public class PacketPlayInFlying {

    public static class PacketPlayInLook extends PacketPlayInFlying {
    }

    public static class PacketPlayInPositionLook extends PacketPlayInFlying {
    }
}
