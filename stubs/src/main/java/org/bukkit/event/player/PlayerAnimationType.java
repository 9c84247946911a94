/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the kinds of player animation.
 */
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING
}
