/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the server console, as the
 * sender of the commands it dispatches.
 */
package org.bukkit.command;

public class ConsoleCommandSender {

    public String getName() {
        return "CONSOLE";
    }
}
