/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the colour code helper.
 */
package org.bukkit;

public final class ChatColor {

    /** The character that starts a colour or format code in chat. */
    private static final char COLOR_CHAR = '\u00A7';

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    /**
     * Replaces altColorChar by the chat colour character wherever a colour or format code follows
     * it; any other occurrence stays as it is.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
