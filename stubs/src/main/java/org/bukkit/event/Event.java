/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): something that happened, passed
 * to the listeners. Any event can be cancelled here; listeners decide whether to look.
 */
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    /** The stand-in's plugin manager keeps one list for all events, so this list is not read. */
    public HandlerList getHandlers() {
        return null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
