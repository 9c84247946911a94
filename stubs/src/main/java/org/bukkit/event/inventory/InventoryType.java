/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the kinds of inventory.
 */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER
}
