/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player finished eating or drinking.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemConsumeEvent extends PlayerEvent {

    public PlayerItemConsumeEvent(Player player) {
        super(player);
    }
}
