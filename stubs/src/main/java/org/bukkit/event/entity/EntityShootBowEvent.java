/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an entity shoots a bow, drawn
 * with a force from 0 to 1.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityShootBowEvent extends EntityEvent {

    private final float force;

    public EntityShootBowEvent(Entity entity, float force) {
        super(entity);
        this.force = force;
    }

    public float getForce() {
        return force;
    }
}
