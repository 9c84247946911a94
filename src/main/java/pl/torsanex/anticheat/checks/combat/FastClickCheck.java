/*
 * Counts left-clicks into the air per player UUID in the public static swingCps map, and flags
 * every click once the count passes 16. Each flag warns ops, adds one to VLUtil.fastClick, and
 * bans once that exceeds MaxVLToBan. The map is never reset in this file.
 */
package pl.torsanex.anticheat.checks.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class FastClickCheck implements Listener {

    /**
     * Shared, static, per-UUID click counts; their window is whatever interval outside code clears
     * them at.
     */
    public static Map<UUID, Integer> swingCps = new HashMap<>();

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Only LEFT_CLICK_AIR is counted; clicks on blocks and right-clicks skip the whole check.
        if (e.getAction() == Action.LEFT_CLICK_AIR) {
            Player player = e.getPlayer();

            if (CheckUtil.hasBypassPermission(player)) {
                return;
            }

            if (!CheckUtil.isEnabled("FastClick")) {
                return;
            }

            if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.FastClick.MaxTPSCheck")) {
                return;
            }

            // A player holding a diamond pickaxe is exempt from counting.
            if (player.getItemInHand().getType().equals(Material.DIAMOND_PICKAXE)) {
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

            if (swingCps.containsKey(player.getUniqueId())) {
                swingCps.put(player.getUniqueId(), swingCps.get(player.getUniqueId()) + 1);
            } else {
                swingCps.put(player.getUniqueId(), 1);
            }
            // Clicks 1 through 16 pass; the 17th and each one after it until a reset add a
            // violation.
            if (swingCps.get(player.getUniqueId()) > 16) {
                CheckUtil.warnOp(player, "FastClick", "Swing limit");
                if (VLUtil.fastClick.containsKey(player.getUniqueId())) {
                    VLUtil.fastClick.put(player.getUniqueId(), (VLUtil.fastClick.get(player.getUniqueId()) + 1));
                } else {
                    VLUtil.fastClick.put(player.getUniqueId(), 1);
                }
                // With MaxVLToBan 10, the ban comes on the 11th flagged click.
                if (VLUtil.fastClick.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.FastClick.MaxVLToBan")) {
                    CheckUtil.banPlayer(player);
                    return;
                }
            }
        }
    }
}
