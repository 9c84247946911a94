/*
 * A single damage handler drops hits on players with high ping, fire, no ground contact, a
 * vehicle, nearby blocks, a solid block two up, web, water, lava, flight or creative mode. It then
 * schedules a one-tick-later velocity test on the hit player.
 */
package pl.torsanex.anticheat.checks.combat;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * Flags a player who is hit while on the ground and, a tick later, keeps horizontal velocity
 * inside narrow bands.
 * Counts go to VLUtil.noKnockback and are compared with Config.Settings.NoKnockBack.MaxVLToBan.
 */
public class NoKnockBackCheck implements Listener {

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        if(!(e.getEntity() instanceof Player)){
            return;
        }

        Player player = (Player) e.getEntity();
        if(CheckUtil.hasBypassPermission(player)){
            return;
        }

        if(!CheckUtil.isEnabled("NoKnockBack")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.NoKnockBack.MaxTPSCheck")){
            return;
        }

        // Players with ping over 250 are skipped: 251 is skipped and 250 is checked.
        if(CheckUtil.getPing(player) > 250){
            return;
        }

        if(player.getFireTicks() > 0){
            return;
        }

        // Only hits taken on the ground are checked, and the delayed task tests the ground flag
        // again.
        if(!player.isOnGround()){
            return;
        }

        if(player.isInsideVehicle()){
            return;
        }

        // Blocks near the feet, as judged by CheckUtil.hasBlocksNear, or a solid block two above
        // the feet end the check.
        if(CheckUtil.hasBlocksNear(player.getLocation())){
            return;
        }

        if(player.getLocation().clone().add(0, 2, 0).getBlock().getType().isSolid()){
            return;
        }

        // Standing in a web or in still or flowing water or lava ends the check.
        if(player.getLocation().getBlock().getType().equals(Material.WEB)){
            return;
        }

        if(player.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER)){
            return;
        }

        if(player.getLocation().getBlock().getType().equals(Material.WATER)){
            return;
        }

        if(player.getLocation().getBlock().getType().equals(Material.STATIONARY_LAVA)){
            return;
        }

        if(player.getLocation().getBlock().getType().equals(Material.LAVA)){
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
        // The knockback is applied after this event, so the velocity is read a tick later. && binds
        // tighter than ||. The player flags if X, in either direction, is in (0.08697, 0.12) or Z
        // is in (0.0889, 0.09).
        Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
            public void run() {
                // The task keeps the player reference and reads its velocity when it runs. An
                // on-ground X speed of 0.1 flags and 0.2 does not. With MaxVLToBan at 3, the
                // fourth flag bans.
                if((player.isOnGround() && (Math.abs(player.getVelocity().getX()) > 0.08697) && (Math.abs(player.getVelocity().getX()) < 0.12)) || player.isOnGround() && ((Math.abs(player.getVelocity().getZ()) > 0.0889) && (Math.abs(player.getVelocity().getZ()) < 0.09))){
                    CheckUtil.warnOp(player, "NoKnockBack", "Invalid XZ velocity");
                    if(VLUtil.noKnockback.containsKey(player.getUniqueId())){
                        VLUtil.noKnockback.put(player.getUniqueId(), VLUtil.noKnockback.get(player.getUniqueId()) + 1);
                    }else{
                        VLUtil.noKnockback.put(player.getUniqueId(), 1);
                    }

                    if(VLUtil.noKnockback.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.NoKnockBack.MaxVLToBan")){
                        CheckUtil.banPlayer(player);
                        return;
                    }
                }
            }
        }, 1L);
    }
}
