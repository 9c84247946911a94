/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an open inventory, known here
 * by its type alone.
 */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;

    public Inventory(InventoryType type) {
        this.type = type;
    }

    public InventoryType getType() {
        return type;
    }
}
