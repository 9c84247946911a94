/*
 * Watches attacks, arm swings, look packets and moves for signs of automated combat, and adds a
 * point to the shared VLUtil.killaura count for each flag, calling CheckUtil.banPlayer once that
 * count passes Config.Settings.KillAura.MaxVLToBan. onAnimate keeps a player in animatedPlayers
 * for 10 ticks after an arm swing, and onDamage treats a hit outside that window as a swing-less
 * attack. onPacket flags a straight-up or straight-down pitch after many look packets, or a
 * whole-number pitch while the player is in CheckUtil.fightingPlayers. onMove flags repeated 5 to
 * 7 degree pitch steps during fights. Every handler except onAnimate first skips players with the
 * bypass permission, a disabled check, low TPS, flight or creative mode.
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
     * Running count of look and position-look packets per player. It only grows in this class, so
     * once a player has sent 22 such packets the > 21 test in onPacket stays true.
     */
    public static Map<UUID, Integer> lookPackets = new ConcurrentHashMap<>();
    /**
     * Players who swung within the last 10 ticks. An entry is added only when absent, so another
     * swing inside the window does not extend it.
     */
    public static List<UUID> animatedPlayers = new ArrayList<>();
    /**
     * Pitch recorded at a player's first checked move. It is written only when the key is absent,
     * so onMove compares later pitches with that first value.
     */
    public static Map<UUID, Double> pitch = new HashMap<>();
    /**
     * Per-player count of 5 to 7 degree pitch steps made while fighting, read by onMove.
     */
    public static Map<UUID, Integer> verbose = new HashMap<>();

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        if(!(e.getDamager() instanceof Player)){
            return;
        }

        Player damager = (Player) e.getDamager();

        if(CheckUtil.hasBypassPermission(damager)){
            return;
        }

        if(!CheckUtil.isEnabled("KillAura")){
            return;
        }

        // Skips all checks while server TPS is below the configured floor; with a floor of 18, a
        // hit at 17.5 TPS is not checked.
        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")){
            return;
        }

        if(damager.getAllowFlight()){
            return;
        }

        if(damager.isFlying()){
            return;
        }

        if (damager.getGameMode().equals(GameMode.CREATIVE)) {
            return;
        }

        // A hit counts as possible only with line of sight to the target, with the damager neither
        // blocking nor sleeping, and with neither party dead. Any other hit flags ImpossibleFight.
        if(damager.hasLineOfSight(e.getEntity()) && !damager.isBlocking() && !damager.isSleeping() && !damager.isDead() && !e.getEntity().isDead()) {
            if (animatedPlayers.contains(damager.getUniqueId())) {

                // && binds tighter than ||, so this is two separate tests joined by or. The vector
                // runs from the damager to the target, so an angle over 140 degrees means the view
                // points over 140 degrees away from the target. Negative pitch means looking up, so
                // both tests need an upward look steeper than 20 degrees while standing less than
                // 0.1 above the target's Y.
                if (Math.toDegrees(damager.getLocation().getDirection().angle(e.getEntity().getLocation().toVector().subtract(damager.getLocation().toVector()))) > 140 && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1 && damager.getLocation().getPitch() < -20 && !(e.getEntity().getLocation().getBlock().getType().equals(Material.WEB)) || CheckUtil.getRotations(damager) < -0.45 && damager.getLocation().getPitch() < -20 && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1) {
                    CheckUtil.warnOp(damager, "KillAura", "InvalidRotation");
                    // Counting shared by every branch: the first flag stores 1 and later flags add
                    // 1. The player is banned when the count goes past MaxVLToBan, so with a limit
                    // of 5 the sixth flag bans.
                    if (VLUtil.killaura.containsKey(damager.getUniqueId())) {
                        VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);
                    } else {
                        VLUtil.killaura.put(damager.getUniqueId(), 1);
                    }

                    if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {
                        CheckUtil.banPlayer(damager);
                        return;
                    }

                } else {

                    // Reached only when the rotation test fails. A player in
                    // CheckUtil.inventoryPlayers who lands a hit flags InventoryHit.
                    if (CheckUtil.inventoryPlayers.contains(damager.getUniqueId())) {
                        CheckUtil.warnOp(damager, "KillAura", "InventoryHit");
                        if (VLUtil.killaura.containsKey(damager.getUniqueId())) {
                            VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);
                        } else {
                            VLUtil.killaura.put(damager.getUniqueId(), 1);
                        }

                        if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {
                            CheckUtil.banPlayer(damager);
                            return;
                        }
                    } else {

                        // Flags a pitch of exactly 0, one above 46 (looking down) or below -16
                        // (looking up), or an eye pitch that rounds to 0, which is anything in
                        // [-0.5, 0.5). All of these count only when the damager stands less than
                        // 0.1 above the target's Y, so pitch 50 at equal height flags and pitch 30
                        // does not.
                        if ((damager.getLocation().getPitch() == 0.0 || damager.getLocation().getPitch() < -16F || damager.getLocation().getPitch() > 46F || Math.round(damager.getEyeLocation().getPitch()) == 0) && damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1) {
                            CheckUtil.warnOp(damager, "KillAura", "InvalidPitch");
                            if (VLUtil.killaura.containsKey(damager.getUniqueId())) {
                                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);
                            } else {
                                VLUtil.killaura.put(damager.getUniqueId(), 1);
                            }

                            if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {
                                CheckUtil.banPlayer(damager);
                                return;
                            }
                        }

                    }
                }

            } else {
                // No arm swing was seen in the 10 ticks before this hit.
                CheckUtil.warnOp(damager, "KillAura", "InvalidSwing");
                if (VLUtil.killaura.containsKey(damager.getUniqueId())) {
                    VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);
                } else {
                    VLUtil.killaura.put(damager.getUniqueId(), 1);
                }

                if (VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")) {
                    CheckUtil.banPlayer(damager);
                    return;
                }
            }
        }else{
            CheckUtil.warnOp(damager, "KillAura", "ImpossibleFight");
            if(VLUtil.killaura.containsKey(damager.getUniqueId())){
                VLUtil.killaura.put(damager.getUniqueId(), VLUtil.killaura.get(damager.getUniqueId()) + 1);
            }else{
                VLUtil.killaura.put(damager.getUniqueId(), 1);
            }

            if(VLUtil.killaura.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")){
                CheckUtil.banPlayer(damager);
                return;
            }
        }

    }

    @EventHandler
    public void onPacket(PacketSendedEvent e){
        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)){
            return;
        }

        if(!CheckUtil.isEnabled("KillAura")){
            return;
        }

        if(TPSUtil.getTPS()  < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")){
            return;
        }

        if(player.getAllowFlight()){
            return;
        }

        if(player.isFlying()){
            return;
        }

        if (player.getGameMode().equals(GameMode.CREATIVE)) {
            return;
        }
        if(e.getPacket() instanceof PacketPlayInFlying.PacketPlayInPositionLook || e.getPacket() instanceof PacketPlayInFlying.PacketPlayInLook){
            if(lookPackets.containsKey(player.getUniqueId())){
                lookPackets.put(player.getUniqueId(), lookPackets.get(player.getUniqueId()) + 1);
            }else{
                lookPackets.put(player.getUniqueId(), 1);
            }

            // A pitch of exactly 90 or -90 flags on every look packet once the running count is
            // above 21.
            if((player.getLocation().getPitch() == 90.0) || player.getLocation().getPitch() == -90){
                if((lookPackets.get(player.getUniqueId()) > 21)){
                    CheckUtil.warnOp(player, "KillAura", "Packet");
                    if(VLUtil.killaura.containsKey(player.getUniqueId())){
                        VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);
                    }else{
                        VLUtil.killaura.put(player.getUniqueId(), 1);
                    }

                    if(VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")){
                        CheckUtil.banPlayer(player);
                        return;
                    }
                }
            }else{

                // Math.round returns an int, so this holds only for a whole-number pitch: 12.0
                // passes and 12.3 does not. It flags only while the player is in
                // CheckUtil.fightingPlayers.
                if(player.getLocation().getPitch() == Math.round(player.getLocation().getPitch())){
                    if(CheckUtil.fightingPlayers.contains(player.getUniqueId())){
                        CheckUtil.warnOp(player, "KillAura", "Packet");
                        if(VLUtil.killaura.containsKey(player.getUniqueId())){
                            VLUtil.killaura.put(player.getUniqueId(), VLUtil.killaura.get(player.getUniqueId()) + 1);
                        }else{
                            VLUtil.killaura.put(player.getUniqueId(), 1);
                        }

                        if(VLUtil.killaura.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.KillAura.MaxVLToBan")){
                            CheckUtil.banPlayer(player);
                            return;
                        }
                    }
                }
            }
        }

    }

    @EventHandler
    public void onMove(PlayerMoveEvent e){
        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)){
            return;
        }

        if(!CheckUtil.isEnabled("KillAura")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.KillAura.MaxTPSCheck")){
            return;
        }

        if(player.getAllowFlight()){
            return;
        }

        if(player.isFlying()){
            return;
        }

        if (player.getGameMode().equals(GameMode.CREATIVE)) {
            return;
        }

        // Seeds the stored pitch so the lookup below never unboxes null.
        if(!pitch.containsKey(player.getUniqueId())){
            pitch.put(player.getUniqueId(), (double) player.getLocation().getPitch());
        }

        // The float pitch widens to double for the comparison. Only moves whose pitch differs from
        // the first recorded pitch go on.
        if(player.getLocation().getPitch() != pitch.get(player.getUniqueId())){
            // The pitch step from the old to the new location passes through CheckUtil.rotate180
            // and CheckUtil.roundX. It must land strictly between 5 and 7, such as 6, while the
            // player is in CheckUtil.fightingPlayers.
            if(((CheckUtil.roundX(Math.abs(CheckUtil.rotate180(e.getFrom().getPitch() - e.getTo().getPitch())))) > 5) && CheckUtil.roundX((Math.abs(CheckUtil.rotate180(e.getFrom().getPitch() - e.getTo().getPitch())))) < 7 && (CheckUtil.fightingPlayers.contains(player.getUniqueId()))){
                if(verbose.containsKey(player.getUniqueId())){
                    verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
                }else{
                    verbose.put(player.getUniqueId(), 1);
                }
                // The counter is never lowered here, so the third and every later matching step
                // flags Heuristics.
                if(verbose.get(player.getUniqueId()) > 2) {
                    CheckUtil.warnOp(player, "KillAura", "Heuristics");
                    if (VLUtil.killaura.containsKey(player.getUniqueId())) {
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
    }

    @EventHandler
    public void onAnimate(PlayerAnimationEvent e){
        if(!e.getAnimationType().equals(PlayerAnimationType.ARM_SWING)){
            return;
        }

        Player player = e.getPlayer();
        if(!animatedPlayers.contains(player.getUniqueId())){
            animatedPlayers.add(player.getUniqueId());
            // Removes the entry 10 ticks later, which sets the window onDamage accepts as a recent
            // swing.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                @Override
                public void run() {
                    animatedPlayers.remove(player.getUniqueId());
                }
            }, 10);
        }
    }
}
