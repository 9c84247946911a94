/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an entity with an inventory,
 * as the one who clicks in or closes it.
 */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class HumanEntity extends Entity {

    public HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }
}
