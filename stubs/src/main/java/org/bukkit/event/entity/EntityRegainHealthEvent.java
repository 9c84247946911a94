/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an entity regains health.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent extends EntityEvent {

    public EntityRegainHealthEvent(Entity entity) {
        super(entity);
    }
}
