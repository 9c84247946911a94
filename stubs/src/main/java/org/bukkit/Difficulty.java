/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a world's difficulty.
 */
package org.bukkit;

public enum Difficulty {
    PEACEFUL, NORMAL
}
