/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): what a player's click did.
 */
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR
}
