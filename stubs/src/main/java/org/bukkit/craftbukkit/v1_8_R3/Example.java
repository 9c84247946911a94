/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a short example run, the main
 * class of the stand-in's jar. It starts the server with the plug-in jar given as the argument,
 * joins an op and a player who eats four times within one second, shows what the op was told,
 * and stops.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.player.PlayerItemConsumeEvent;

public class Example {

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("plugins"));
        server.loadPlugin(new File(args[0]));
        CraftPlayer admin = server.join("Admin", true);
        CraftPlayer cheater = server.join("Cheater", false);
        server.run(20);
        System.out.println("[Example] Cheater eats four times within one second");
        for (int i = 0; i < 4; i++) {
            server.getPluginManager().callEvent(new PlayerItemConsumeEvent(cheater));
        }
        server.run(20);
        for (String message : admin.messages) {
            System.out.println("[Example] Admin was told: " + message);
        }
        server.quit(cheater);
        server.quit(admin);
        server.stop();
    }
}
