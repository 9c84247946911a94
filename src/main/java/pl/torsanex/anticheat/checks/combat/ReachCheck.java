/*
 * Measures the distance from a player's feet to the hit entity's location, or to a placed or
 * broken block's location. When that distance passes a fixed limit, it adds to VLUtil.reach and
 * bans once the count exceeds Config.Settings.Reach.MaxVLToBan. All three handlers first run the
 * same gates: bypass permission, a disabled check, TPS below Config.Settings.Reach.MaxTPSCheck,
 * flight and creative mode.
 */
package pl.torsanex.anticheat.checks.combat;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class ReachCheck implements Listener {

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        if(!(e.getDamager() instanceof Player)){
            return;
        }

        Player damager = (Player) e.getDamager();

        if(CheckUtil.hasBypassPermission(damager)){
            return;
        }

        if(!CheckUtil.isEnabled("Reach")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Reach.MaxTPSCheck")){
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

        // && binds tighter than ||: a damager less than 0.1 above the target may reach 4.1, and
        // one strictly higher may reach 4.5. A distance of 4.3 at equal height flags, while 4.3
        // from one block up does not. Between 0 and 0.1 above, both tests apply, so 4.1 governs.
        if(e.getEntity().getLocation().distance(damager.getLocation()) > 4.1 && (damager.getLocation().getY() < e.getEntity().getLocation().getY() + 0.1) || e.getEntity().getLocation().distance(damager.getLocation()) > 4.5 && (damager.getLocation().getY() > e.getEntity().getLocation().getY())){
            CheckUtil.warnOp(damager, "Reach", "Too high damage distance");
            // The first flag stores 1 and later ones add 1. The ban comes when the count passes
            // MaxVLToBan, so a limit of 10 bans on the eleventh flag.
            if(VLUtil.reach.containsKey(damager.getUniqueId())){
                VLUtil.reach.put(damager.getUniqueId(), VLUtil.reach.get(damager.getUniqueId()) + 1);
            }else{
                VLUtil.reach.put(damager.getUniqueId(), 1);
            }

            if(VLUtil.reach.get(damager.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Reach.MaxVLToBan")){
                CheckUtil.banPlayer(damager);
                return;
            }
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e){
        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)){
            return;
        }

        if(!CheckUtil.isEnabled("Reach")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Reach.MaxTPSCheck")){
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

        // A block location sits on the block's corner with whole coordinates, so the 6.2 limit is
        // measured to that corner, not to the block centre.
        if(e.getBlockPlaced().getLocation().distance(player.getLocation()) > 6.2){
            CheckUtil.warnOp(player, "Reach", "Too high place distance");
            if(VLUtil.reach.containsKey(player.getUniqueId())){
                VLUtil.reach.put(player.getUniqueId(), VLUtil.reach.get(player.getUniqueId()) + 1);
            }else{
                VLUtil.reach.put(player.getUniqueId(), 1);
            }

            if(VLUtil.reach.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Reach.MaxVLToBan")){
                CheckUtil.banPlayer(player);
                return;
            }
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e){
        Player player = e.getPlayer();

        if(CheckUtil.hasBypassPermission(player)){
            return;
        }

        if(!CheckUtil.isEnabled("Reach")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Reach.MaxTPSCheck")){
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

        // Same 6.2 corner distance as for placing, applied to a broken block.
        if(e.getBlock().getLocation().distance(player.getLocation()) > 6.2){
            CheckUtil.warnOp(player, "Reach", "Too high break distance");
            if(VLUtil.reach.containsKey(player.getUniqueId())){
                VLUtil.reach.put(player.getUniqueId(), VLUtil.reach.get(player.getUniqueId()) + 1);
            }else{
                VLUtil.reach.put(player.getUniqueId(), 1);
            }

            if(VLUtil.reach.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Reach.MaxVLToBan")){
                CheckUtil.banPlayer(player);
                return;
            }
        }
    }
}
