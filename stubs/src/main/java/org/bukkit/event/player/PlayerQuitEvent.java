/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player is leaving the server.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
