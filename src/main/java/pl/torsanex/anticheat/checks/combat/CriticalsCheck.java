/*
 * Two listeners feed one Criticals violation counter, VLUtil.criticals. onDamage examines the
 * attacker's Y position and fall distance at the moment of a hit. onMove examines the vertical
 * step of each move, but only for players in CheckUtil.fightingPlayers. Both first run the same
 * gates: bypass permission, enabled flag, a config TPS minimum, flight, creative mode and
 * CheckUtil.hasBlocksNear. A flag warns ops, adds one to the player's count, and bans once the
 * count exceeds MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.combat;

import org.bukkit.GameMode;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class CriticalsCheck implements Listener {

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) e.getDamager();

        if (CheckUtil.hasBypassPermission(player)) {
            return;
        }

        if (!CheckUtil.isEnabled("Criticals")) {
            return;
        }

        // Checks are skipped while TPS is below the configured floor; for example, with
        // MaxTPSCheck 18 and TPS 17.5 nothing is tested.
        if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Criticals.MaxTPSCheck")) {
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

        if (CheckUtil.hasBlocksNear(player.getLocation())) {
            return;
        }

        // Whole-block Y while falling or off ground suggests a spoofed critical packet
        if ((player.getLocation().getY() % 1) == 0 && player.getFallDistance() > 0 || (player.getLocation().getY() % 1) == 0 && !player.isOnGround()) {
            // The solid-block test is made under the victim's location, not the attacker's.
            if (e.getEntity().getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isSolid()) {
                CheckUtil.warnOp(player, "Criticals", "Packet");
                if (VLUtil.criticals.containsKey(player.getUniqueId())) {
                    VLUtil.criticals.put(player.getUniqueId(), (VLUtil.criticals.get(player.getUniqueId()) + 1));
                } else {
                    VLUtil.criticals.put(player.getUniqueId(), 1);
                }
                // The comparison is strict: with MaxVLToBan 5 the ban comes on the sixth
                // violation. The count is per UUID and keeps growing across both listeners.
                if (VLUtil.criticals.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Criticals.MaxVLToBan")) {
                    CheckUtil.banPlayer(player);
                    return;
                }
            }
        }else if (((player.getLocation().getY() % 1) > 0 && player.getFallDistance() > 0) && (player.getFallDistance() < 0.0784)) {
            // Tiny fall distance indicates a mini hop used to force criticals
            if (e.getEntity().getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isSolid()) {
                CheckUtil.warnOp(player, "Criticals", "MiniHop");
                if (VLUtil.criticals.containsKey(player.getUniqueId())) {
                    VLUtil.criticals.put(player.getUniqueId(), (VLUtil.criticals.get(player.getUniqueId()) + 1));
                } else {
                    VLUtil.criticals.put(player.getUniqueId(), 1);
                }
                if (VLUtil.criticals.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Criticals.MaxVLToBan")) {
                    CheckUtil.banPlayer(player);
                    return;
                }
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player player = e.getPlayer();

        if (CheckUtil.hasBypassPermission(player)) {
            return;
        }

        if (!CheckUtil.isEnabled("Criticals")) {
            return;
        }

        if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Criticals.MaxTPSCheck")) {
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

        if (CheckUtil.hasBlocksNear(player.getLocation())) {
            return;
        }

        // Three cases match: a positive fall distance while Y did not change, or an on-ground move
        // whose absolute Y change is exactly one of the two constants. These are exact double
        // comparisons, so only a delta bit-equal to a constant matches.
        if ((((player.getFallDistance() > 0) && (Math.abs(e.getFrom().getY() - e.getTo().getY()) == 0)) ||
                ((player.isOnGround()) && Math.abs(e.getFrom().getY() - e.getTo().getY()) == 0.3425000011920929)) ||
                (player.isOnGround()) && Math.abs(e.getFrom().getY() - e.getTo().getY()) == 0.10000000149011612D){
            // A move that matches is flagged only while the player is in
            // CheckUtil.fightingPlayers; otherwise it is ignored.
            if (CheckUtil.fightingPlayers.contains(player.getUniqueId())) {
                CheckUtil.warnOp(player, "Criticals", "Invalid fall distance");
                if (VLUtil.criticals.containsKey(player.getUniqueId())) {
                    VLUtil.criticals.put(player.getUniqueId(), (VLUtil.criticals.get(player.getUniqueId()) + 1));
                } else {
                    VLUtil.criticals.put(player.getUniqueId(), 1);
                }
                if (VLUtil.criticals.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Criticals.MaxVLToBan")) {
                    CheckUtil.banPlayer(player);
                    return;
                }
            }
        }
    }

}
