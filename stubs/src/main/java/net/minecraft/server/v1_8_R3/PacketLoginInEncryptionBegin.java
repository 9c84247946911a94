/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the client's answer to the login encryption request.
 * Only its type is read.
 */
package net.minecraft.server.v1_8_R3;

public class PacketLoginInEncryptionBegin {
}
