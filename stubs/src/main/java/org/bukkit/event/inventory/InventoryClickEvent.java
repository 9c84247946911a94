/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player clicked a slot of an
 * open inventory.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {

    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final boolean shiftClick;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.shiftClick = shiftClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
