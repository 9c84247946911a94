/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player swung an
 * arm, the one animation a 1.8 client reports.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerAnimationEvent extends PlayerEvent {

    public PlayerAnimationEvent(Player player) {
        super(player);
    }

    public PlayerAnimationType getAnimationType() {
        return PlayerAnimationType.ARM_SWING;
    }
}
