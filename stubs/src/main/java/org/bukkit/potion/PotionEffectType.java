/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the potion effects in use.
 */
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, JUMP, REGENERATION
}
