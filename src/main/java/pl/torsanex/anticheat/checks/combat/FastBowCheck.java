/*
 * Counts full-force bow shots per player UUID in the public static shoots map, and flags every
 * such shot after the first while the player's entry remains. Each flag warns ops, adds one to
 * VLUtil.fastBow, and bans once that exceeds MaxVLToBan. Nothing in this file resets shoots, so
 * the window length depends on whoever clears it.
 */
package pl.torsanex.anticheat.checks.combat;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class FastBowCheck implements Listener {

    /**
     * Public and static so it can be cleared from outside; entries are keyed by UUID and never
     * removed here.
     */
    public static HashMap<UUID, Integer> shoots = new HashMap<>();

    @EventHandler
    public void onShoot(EntityShootBowEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) e.getEntity();

        if (CheckUtil.hasBypassPermission(player)) {
            return;
        }

        if (!CheckUtil.isEnabled("FastBow")) {
            return;
        }

        if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.FastBow.MaxTPSCheck")) {
            return;
        }

        // Only shots with force exactly 1 are counted; any partial draw returns here.
        if (!(e.getForce() == 1)) {
            return;
        }

        if (player.getAllowFlight()) {
            return;
        }

        if (player.isFlying()) {
            return;
        }

        if (player.getGameMode().equals(GameMode.CREATIVE)) {
            return;
        }

        if (shoots.containsKey(player.getUniqueId())) {
            shoots.put(player.getUniqueId(), (shoots.get(player.getUniqueId()) + 1));
        } else {
            shoots.put(player.getUniqueId(), 1);
        }

        // The first counted shot stores 1 and passes; the second makes 2 and is flagged, as is
        // each later one until the map is cleared.
        if (shoots.get(player.getUniqueId()) > 1) {
            CheckUtil.warnOp(player, "FastBow", "More than 1 shoot per sec");
            if (VLUtil.fastBow.containsKey(player.getUniqueId())) {
                VLUtil.fastBow.put(player.getUniqueId(), (VLUtil.fastBow.get(player.getUniqueId()) + 1));
            } else {
                VLUtil.fastBow.put(player.getUniqueId(), 1);
            }
            // Strict comparison, so with MaxVLToBan 3 the fourth flag bans.
            if (VLUtil.fastBow.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.FastBow.MaxVLToBan")) {
                CheckUtil.banPlayer(player);
                return;
            }
        }
    }

}
