/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an item, known here by its
 * type alone.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
