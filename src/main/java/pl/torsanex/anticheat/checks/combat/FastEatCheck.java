/*
 * Counts consumed items per player UUID in the public static eats map, and flags every consumption
 * after the first while the entry remains. Each flag warns ops, adds one to VLUtil.fastEat, and
 * bans once that exceeds MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class FastEatCheck implements Listener {

    /**
     * Static and shared; nothing here clears it, so the limit of one applies until external code
     * resets the map.
     */
    public static Map<UUID, Integer> eats = new HashMap<>();

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        Player player = e.getPlayer();

        if (CheckUtil.hasBypassPermission(player)) {
            return;
        }

        if (!CheckUtil.isEnabled("FastEat")) {
            return;
        }

        if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.FastEat.MaxTPSCheck")) {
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

        if (eats.containsKey(player.getUniqueId())) {
            eats.put(player.getUniqueId(), eats.get(player.getUniqueId()) + 1);
        } else {
            eats.put(player.getUniqueId(), 1);
        }
        // A second consumption within the same map lifetime makes 2 and is flagged.
        if (eats.get(player.getUniqueId()) > 1) {
            CheckUtil.warnOp(player, "FastEat", "More than 1 eat per sec");
            if (VLUtil.fastEat.containsKey(player.getUniqueId())) {
                VLUtil.fastEat.put(player.getUniqueId(), (VLUtil.fastEat.get(player.getUniqueId()) + 1));
            } else {
                VLUtil.fastEat.put(player.getUniqueId(), 1);
            }
            // Strict comparison: a MaxVLToBan of 0 bans on the first flag.
            if (VLUtil.fastEat.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.FastEat.MaxVLToBan")) {
                CheckUtil.banPlayer(player);
                return;
            }
        }
    }
}
