package pl.torsanex.anticheat.util;

import org.bukkit.ChatColor;

/**
 * Text helpers for what the plugin sends to players and the console.
 */
public class ServerUtil {

    /**
     * Turns the & colour codes of the config's texts into the server's colour codes, so "&cText"
     * shows as red.
     */
    public static String fixColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
