package pl.torsanex.anticheat.util;

import org.bukkit.Bukkit;

import pl.torsanex.anticheat.Main;

/**
 * Measures the server's ticks per second, which the checks compare with their MaxTPSCheck.
 */
public class TPSUtil {

    /**
     * The last measurement; 20, the server's normal rate, until the first one.
     */
    private static double tps = 20.0;

    private static long windowStart;

    private static int ticks;

    /**
     * Starts a repeating task that runs every tick and counts the ticks. Once a second of real
     * time has passed since its window began, the count over that time gives the TPS and a new
     * window begins. Each call adds another such task, so it should be called once.
     */
    public static void startTPSChecking() {
        tps = 20.0;
        windowStart = 0L;
        Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // The first run only opens the window, so time spent before any tick counts
                // for nothing.
                if (windowStart == 0L) {
                    windowStart = now;
                    ticks = 0;
                } else if (now - windowStart >= 1000L) {
                    tps = ticks * 1000.0 / (now - windowStart);
                    windowStart = now;
                    ticks = 0;
                }
                ticks++;
            }
        }, 0L, 1L);
    }

    public static double getTPS() {
        return tps;
    }
}
