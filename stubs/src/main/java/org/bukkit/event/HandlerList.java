/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): an event type's listener list,
 * which events name but the stand-in's plugin manager does not use.
 */
package org.bukkit.event;

public class HandlerList {
}
