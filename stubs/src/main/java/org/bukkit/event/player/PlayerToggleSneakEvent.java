/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player pressed or released
 * sneak.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {

    public PlayerToggleSneakEvent(Player player) {
        super(player);
    }
}
