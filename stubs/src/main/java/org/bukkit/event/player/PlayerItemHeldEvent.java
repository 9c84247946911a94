/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player changed the held hotbar slot.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent {

    public PlayerItemHeldEvent(Player player) {
        super(player);
    }
}
