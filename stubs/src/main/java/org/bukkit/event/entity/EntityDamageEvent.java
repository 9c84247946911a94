/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an entity takes damage.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {

    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) {
        super(entity);
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, BLOCK_EXPLOSION, FALL
    }
}
