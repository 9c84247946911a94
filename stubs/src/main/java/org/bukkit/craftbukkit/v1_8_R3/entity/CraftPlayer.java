/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the server's player, which
 * hands out its own player object and, through it, the network channel.
 */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CraftPlayer extends Player {

    private final EntityPlayer handle = new EntityPlayer();

    public CraftPlayer(String name, UUID uniqueId, Location location) {
        super(name, uniqueId, location);
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
