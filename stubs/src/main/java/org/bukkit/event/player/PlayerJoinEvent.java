/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player joined the server.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
