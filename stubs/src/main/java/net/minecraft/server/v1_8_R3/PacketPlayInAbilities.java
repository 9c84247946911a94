/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the client's packet that reports its abilities, such as flying.
 * Only its type is read.
 */
package net.minecraft.server.v1_8_R3;

public class PacketPlayInAbilities {
}
