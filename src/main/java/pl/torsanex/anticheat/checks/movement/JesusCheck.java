/*
 * Flags players who stand on liquid. A move is considered only when the block under the player is
 * water or lava, flowing or stationary, nothing solid sits 0.4 blocks above the feet and no entity
 * is within one block. Each move where the client reports ground while the destination block is
 * liquid adds to the player's verbose count. From the fourth such move the event is cancelled, the
 * player is sent back to the origin and through CheckUtil.teleportWaterBack, an alert goes out and
 * VLUtil.jesus rises toward a ban past Jesus.MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class JesusCheck implements Listener {

	/**
	 * Per-player count of on-ground moves into liquid.
	 */
	public static Map<UUID, Integer> verbose = new HashMap<>();

	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player player = e.getPlayer();
		if(e.isCancelled()) return;
		if(CheckUtil.hasBypassPermission(player)) return;
		if(!CheckUtil.isEnabled("Jesus")) return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Jesus.MaxTPSCheck")) return;
		if(player.isInsideVehicle()) return;
		if(player.getGameMode().equals(GameMode.CREATIVE)) return;
		if(player.isFlying()) return;
		if(player.getAllowFlight()) return;
		if(player.getLocation().clone().add(0, 0.4, 0).getBlock().getType().isSolid()) return;
		// Any entity within one block on each axis skips the move.
		if(!player.getNearbyEntities(1, 1, 1).isEmpty()) return;
		if(!(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER)
				|| player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_WATER)
				|| player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.LAVA)
				|| player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_LAVA))) return;

		if(player.isOnGround() && e.getTo().getBlock().isLiquid()){
			if(verbose.containsKey(player.getUniqueId())){
				verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
			} else {
				verbose.put(player.getUniqueId(), 1);
			}
			// The > 3 test lets three counted moves pass and flags the fourth and each later one.
			if(verbose.get(player.getUniqueId()) > 3){
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.teleportWaterBack(player);
				CheckUtil.warnOp(player, "Jesus", "Walking on water");
				if (VLUtil.jesus.containsKey(player.getUniqueId())) {
					VLUtil.jesus.put(player.getUniqueId(), VLUtil.jesus.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.jesus.put(player.getUniqueId(), 1);
				}
				if (VLUtil.jesus.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Jesus.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
					return;
				}
			}
		}

	}

}
