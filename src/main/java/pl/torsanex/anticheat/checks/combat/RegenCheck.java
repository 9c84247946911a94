/*
 * Counts each health regain event per player in heals and flags every event after the first. Each
 * flag adds to VLUtil.regen, and the player is banned once that count passes
 * Config.Settings.Regen.MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.combat;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.potion.PotionEffectType;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class RegenCheck implements Listener {

    /**
     * Regain events per player; nothing in this class lowers the count.
     */
    public static HashMap<UUID, Integer> heals = new HashMap<>();

    @EventHandler
    public void onRegain(EntityRegainHealthEvent e){
        if(!(e.getEntity() instanceof Player)){
            return;
        }

        Player player = (Player) e.getEntity();
        if(CheckUtil.hasBypassPermission(player)){
            return;
        }


        if(!CheckUtil.isEnabled("Regen")){
            return;
        }

        if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Regen.MaxTPSCheck")){
            return;
        }

        if(player.hasPotionEffect(PotionEffectType.REGENERATION)){
            return;
        }

        // Regains in peaceful worlds or under a regeneration effect are skipped. The world is
        // looked up again by its name.
        if (Bukkit.getWorld(player.getWorld().getName()).getDifficulty().equals(Difficulty.PEACEFUL)) {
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

        if (heals.containsKey(player.getUniqueId())) {
            heals.put(player.getUniqueId(), heals.get(player.getUniqueId()) + 1);
        }else{
            heals.put(player.getUniqueId(), 1);
        }

        // The first event stores 1 and passes. The second and every later one gives a count above
        // 1 and flags.
        if (heals.get(player.getUniqueId()) > 1) {
            CheckUtil.warnOp(player, "Regen", "More than 1 heal per sec");
            if(VLUtil.regen.containsKey(player.getUniqueId())){
                VLUtil.regen.put(player.getUniqueId(), VLUtil.regen.get(player.getUniqueId()) + 1);
            }else{
                VLUtil.regen.put(player.getUniqueId(), 1);
            }

            if(VLUtil.regen.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Regen.MaxVLToBan")){
                CheckUtil.banPlayer(player);
                return;
            }
        }
    }
}
