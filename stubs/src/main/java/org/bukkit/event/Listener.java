/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): marks a class whose
 * EventHandler methods receive events.
 */
package org.bukkit.event;

public interface Listener {
}
