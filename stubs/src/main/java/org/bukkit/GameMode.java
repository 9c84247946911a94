/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player's game mode.
 */
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
