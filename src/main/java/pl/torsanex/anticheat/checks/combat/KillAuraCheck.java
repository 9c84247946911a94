/*
 * Flags suspected automated combat by counting per-player violations in VLUtil.killaura, and calls
 * CheckUtil.banPlayer once a count exceeds Config.Settings.KillAura.MaxVLToBan. Four listeners
 * feed it: onAnimate records arm swings for a 10-tick window, onDamage tests each hit against a
 * chain of conditions, onPacket inspects look packets read on the Netty thread, and onMove scores
 * rotation patterns while CheckUtil.fightingPlayers holds the player. Each of the three detecting
 * handlers first skips players who have the bypass permission, and skips when the check is
 * disabled, TPS is below MaxTPSCheck, flight is allowed or active, or the player is in creative
 * mode. Each flag calls CheckUtil.warnOp with a reason label before the count is raised.
 */
package pl.torsanex.anticheat.checks.combat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class KillAuraCheck implements Listener {

    /**
     * Number of look packets counted per player. onPacket, on the Netty thread, only ever increases
     * it, and CheckUtil.clearAllOneSec empties it each second on the main thread.
     */
    public static Map<UUID, Integer> lookPackets = new ConcurrentHashMap<>();
    /**
     * Players who swung an arm within the last 10 ticks. onAnimate adds a player once and a
     * delayed task removes them; a swing while already listed adds nothing and does not extend the
     * window. onDamage treats absence from this list as a hit without a swing.
     */
    public static List<UUID> animatedPlayers = new ArrayList<>();
    /**
     * The first pitch onMove saw for each player. It is written only when the key is absent, so
     * later moves compare against that first value.
     */
    public static Map<UUID, Double> pitch = new HashMap<>();
    /**
     * Per-player match counts for the two onMove heuristics. They rise by one per matching move
     * and nothing in this class lowers them, so warnings follow once a count passes 2 (pitch) or 6
     * (yaw).
     */
    public static Map<UUID, Integer> verboseHeuristicsPitch = new HashMap<>(), verboseHeuristicsYaw = new HashMap<>();

    /**
     * Handles only hits dealt by players. After the skips, the conditions are tested in order and
     * only the first that holds is flagged, so one hit adds at most one violation.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {

        if (!(e.getDamager() instanceof  Player)) {

            return;

        }

        Player damager = (Player) e.getDamager();

        if(CheckUtil.hasBypassPermission(damager)) {

            return;

        }

        if(!CheckUtil.isEnabled("KillAura")) {

            return;

        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")) {

            return;

        }

        if(damager.getAllowFlight()) {

            return;

        }

        if(damager.isFlying()) {

            return;

        }

        if(damager.getGameMode().equals(GameMode.CREATIVE)) {

            return;

        }

        // ImpossibleFight: a hit without line of sight, made while blocking or sleeping, or where
        // either side is already dead.
        if(!damager.hasLineOfSight(e.getEntity())|| damager.isBlocking() || damager.isSleeping() ||
                damager.isDead() || e.getEntity().isDead()) {

            CheckUtil.warnOp(damager, "KillAura", "ImpossibleFight");

            // The first flag stores 1 and each later one adds 1. A ban needs the count to exceed
            // the limit: with MaxVLToBan set to 10, the eleventh flag bans. The same steps repeat
            // in every flagging branch of this class.
            if(VLUtil.killaura.containsKey(damager.getUniqueId())) {

                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);

            } else {

                VLUtil.killaura.put(damager.getUniqueId(), 1);

            }

            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                CheckUtil.banPlayer(damager);
                return;

            }

            return;

        } else if(!animatedPlayers.contains(damager.getUniqueId())) {

            // InvalidSwing: the hit came with no ARM_SWING recorded by onAnimate in the preceding
            // 10 ticks.
            CheckUtil.warnOp(damager, "KillAura", "InvalidSwing");

            if(VLUtil.killaura.containsKey(damager.getUniqueId())) {

                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);

            } else {

                VLUtil.killaura.put(damager.getUniqueId(), 1);

            }

            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                CheckUtil.banPlayer(damager);
                return;

            }

            return;


        } else if (Math.toDegrees(damager.getLocation().getDirection().angle(e.getEntity().getLocation().toVector().subtract(damager.getLocation().toVector()))) > 140
                && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1 && damager.getLocation().getPitch() < -20 &&
                !e.getEntity().getLocation().getBlock().getType().equals(Material.WEB) ||

                CheckUtil.getRotations(damager) < -0.45 && damager.getLocation().getPitch() < -20 && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1) {

            // The subtracted vector points from the damager to the target, so an angle near 180
            // means the target is behind. && binds tighter than ||, so the cobweb exception applies
            // only to the first alternative. Both alternatives need the damager to look up (pitch
            // below -20) while standing no higher than 0.1 above the target.
            CheckUtil.warnOp(damager, "KillAura", "InvalidRotation");

            if(VLUtil.killaura.containsKey(damager.getUniqueId())) {

                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);

            } else {

                VLUtil.killaura.put(damager.getUniqueId(), 1);

            }

            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                CheckUtil.banPlayer(damager);
                return;

            }

            return;

        } else if(CheckUtil.inventoryPlayers.contains(damager.getUniqueId())) {

            // InventoryHit: the hit came while CheckUtil.inventoryPlayers lists the damager.
            CheckUtil.warnOp(damager, "KillAura", "InventoryHit");

            if(VLUtil.killaura.containsKey(damager.getUniqueId())) {

                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);

            } else {

                VLUtil.killaura.put(damager.getUniqueId(), 1);

            }

            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                CheckUtil.banPlayer(damager);
                return;

            }

            return;

        } else if((damager.getLocation().getPitch() == 0 || damager.getLocation().getPitch() < -16 ||
                damager.getLocation().getPitch() > 46 || Math.round(damager.getEyeLocation().getPitch()) == 0) && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1) {

            // InvalidPitch, reached only when every earlier condition failed. The pitch must be
            // exactly 0, above -16 upward, steeper than 46 downward, or have an eye pitch that
            // rounds to 0, and the damager must be no higher than 0.1 above the target. A pitch of
            // -20 or 50 meets the range test.
            CheckUtil.warnOp(damager, "KillAura", "InvalidPitch");

            if(VLUtil.killaura.containsKey(damager.getUniqueId())) {

                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);

            } else {

                VLUtil.killaura.put(damager.getUniqueId(), 1);

            }

            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                CheckUtil.banPlayer(damager);
                return;

            }

            return;

        }

    }

    /**
     * PacketSendedEvent is fired from Main's channelRead, so this runs on the player's Netty
     * thread for each packet read from the client. Only look and position-look packets are
     * examined.
     */
    @EventHandler
    public void onPacket(PacketSendedEvent e) {

        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)) {

            return;

        }

        if(!CheckUtil.isEnabled("KillAura")) {

            return;

        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")) {

            return;

        }

        if(player.getAllowFlight()) {

            return;

        }

        if(player.isFlying()) {

            return;

        }

        if(player.getGameMode().equals(GameMode.CREATIVE)) {

            return;

        }

        if(e.getPacket() instanceof PacketPlayInFlying.PacketPlayInPositionLook || e.getPacket() instanceof PacketPlayInFlying.PacketPlayInLook) {

            // Every look packet is counted here, whatever the pitch, since the map was last
            // emptied.
            if(lookPackets.containsKey(player.getUniqueId())) {

                lookPackets.put(player.getUniqueId(), lookPackets.get(player.getUniqueId()) + 1);

            } else {

                lookPackets.put(player.getUniqueId(), 1);

            }

            // The pitch tested is the player's current server-side location, not the value carried
            // in the packet. At exactly ±90, the 22nd counted packet flags, and so does each one
            // after it.
            if(player.getLocation().getPitch() == 90f || player.getLocation().getPitch() == -90f) {

                if(lookPackets.get(player.getUniqueId()) > 21) {

                    CheckUtil.warnOp(player, "KillAura", "Packet");

                    if(VLUtil.killaura.containsKey(player.getUniqueId())) {

                        VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);

                    } else {

                        VLUtil.killaura.put(player.getUniqueId(), 1);

                    }

                    if (VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                        CheckUtil.banPlayer(player);
                        return;

                    }

                }

            } else if(player.getLocation().getPitch() == Math.round(player.getLocation().getPitch()) && CheckUtil.fightingPlayers.contains(player.getUniqueId())) {

                // A whole-number pitch while in CheckUtil.fightingPlayers flags on every such
                // packet, with no counter threshold: pitch 12.0 flags, 12.5 does not.
                CheckUtil.warnOp(player, "KillAura", "Packet");

                if(VLUtil.killaura.containsKey(player.getUniqueId())) {

                    VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);

                } else {

                    VLUtil.killaura.put(player.getUniqueId(), 1);

                }

                if (VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                    CheckUtil.banPlayer(player);
                    return;

                }

            }

        }

    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {

        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)) {

            return;

        }

        if(!CheckUtil.isEnabled("KillAura")) {

            return;

        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")) {

            return;

        }

        if(player.getAllowFlight()) {

            return;

        }

        if(player.isFlying()) {

            return;

        }

        if(player.getGameMode().equals(GameMode.CREATIVE)) {

            return;

        }

        // Seeds the stored pitch on the first move; without it the get below would return null and
        // fail when unboxed.
        if(!pitch.containsKey(player.getUniqueId())) {

            pitch.put(player.getUniqueId(), (double) player.getLocation().getPitch());

        }

        // && binds tighter than ||, and each alternative requires CheckUtil.fightingPlayers. The
        // first alternative needs the current pitch to differ from the stored one, and needs the
        // pitch change, passed through CheckUtil.rotate180 and CheckUtil.roundX, to lie strictly
        // between 5 and 7.
        if(player.getLocation().getPitch() != pitch.get(player.getUniqueId()) &&
                CheckUtil.roundX(Math.abs(CheckUtil.rotate180(e.getFrom().getPitch() - e.getTo().getPitch()))) > 5 &&
                CheckUtil.roundX(Math.abs(CheckUtil.rotate180(e.getFrom().getPitch() - e.getTo().getPitch()))) < 7 &&
                CheckUtil.fightingPlayers.contains(player.getUniqueId())
                || Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 ==
                (Math.round(Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 * 10.0) * 0.1) &&
                Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 > 1 &&
                Math.round(Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0) != (Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0) &&
                Math.round(Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 * 10.0) * 0.1 !=
                Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 && CheckUtil.fightingPlayers.contains(player.getUniqueId())) {

            if(verboseHeuristicsPitch.containsKey(player.getUniqueId())) {

                verboseHeuristicsPitch.put(player.getUniqueId(), verboseHeuristicsPitch.get(player.getUniqueId()) + 1);

            } else {

                verboseHeuristicsPitch.put(player.getUniqueId(), 1);

            }

            // Moves one and two only count; the third matching move and each one after it warn and
            // add a violation.
            if(verboseHeuristicsPitch.get(player.getUniqueId()) > 2) {

                CheckUtil.warnOp(player, "KillAura", "Heuristics (Pitch)");

                if(VLUtil.killaura.containsKey(player.getUniqueId())) {

                    VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);

                } else {

                    VLUtil.killaura.put(player.getUniqueId(), 1);

                }

                if (VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                    CheckUtil.banPlayer(player);
                    return;

                }

            }

        } else if(Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 ==
                (Math.round(Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 * 10.0) * 0.1) &&
                Math.abs(e.getFrom().getYaw() - e.getTo().getYaw()) % 180.0 > 0 && CheckUtil.fightingPlayers.contains(player.getUniqueId())) {

            // A turn by a whole number of tenths of a degree while fighting. A move with no turn
            // does not count.

            if(verboseHeuristicsYaw.containsKey(player.getUniqueId())) {

                verboseHeuristicsYaw.put(player.getUniqueId(), verboseHeuristicsYaw.get(player.getUniqueId()) + 1);

            } else {

                verboseHeuristicsYaw.put(player.getUniqueId(), 1);

            }

            // Yaw needs more matches: the seventh matching move and each later one warn.
            if(verboseHeuristicsYaw.get(player.getUniqueId()) > 6) {

                CheckUtil.warnOp(player, "KillAura", "Heuristics (Yaw)");

                if(VLUtil.killaura.containsKey(player.getUniqueId())) {

                    VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);

                } else {

                    VLUtil.killaura.put(player.getUniqueId(), 1);

                }

                if (VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {

                    CheckUtil.banPlayer(player);
                    return;

                }

            }

        }

    }

    /**
     * Only arm swings count. The UUID stays in animatedPlayers for 10 ticks from the first swing,
     * which is half a second at 20 TPS.
     */
    @EventHandler
    public void onAnimate(PlayerAnimationEvent e) {

        if(!e.getAnimationType().equals(PlayerAnimationType.ARM_SWING)) {

            return;

        }

        Player player = e.getPlayer();

        if(!animatedPlayers.contains(player.getUniqueId())) {

            animatedPlayers.add(player.getUniqueId());

            // The removal runs on the main thread 10 ticks later. A swing at tick 0 and another at
            // tick 5 still clear at tick 10; a swing after that starts a new window.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {

                public void run() {

                    animatedPlayers.remove(player.getUniqueId());

                }

            }, 10);

        }

    }

}
