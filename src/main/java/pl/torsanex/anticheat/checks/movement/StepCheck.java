/*
 * Flags unusual vertical movement on each player move. A chain of early returns first skips
 * cancelled moves, bypass holders, a disabled check, server TPS below the configured floor,
 * riders, creative mode, flight, snow underfoot and invalid nearby blocks. What remains is
 * compared, when blocks are near, against fixed values and ranges of the absolute Y change. A
 * match cancels the move, teleports the player back, calls the correction and staff warning
 * helpers, and adds one to the player's entry in VLUtil.step, banning once it exceeds the
 * configured MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.movement;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see StepCheck
 * <br>
 * <b>Check for Step - Movement Check</b>
 *
 */
public class StepCheck implements Listener {
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		// Absolute vertical change, the larger Y minus the smaller, so a rise from 64.0 to 64.5
		// and a fall from 64.5 to 64.0 both give 0.5; the conditions below that care about
		// direction test from and to separately.
		Double y_speed = (e.getFrom().getY() > e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY()) - (e.getFrom().getY() < e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY());

		if(e.isCancelled()) {
			return;
		}

		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}

		if(!CheckUtil.isEnabled("Step")) {
			return;
		}

		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Step.MaxTPSCheck")) {
			return;
		}
		
		if(player.isInsideVehicle()) {
			return;
		}
		
		if(player.getGameMode().equals(GameMode.CREATIVE)) {
			return;
		}

		if(player.isFlying()) {
			return;
		}

		if(player.getAllowFlight()) {
			return;
		}

		// Skips when the block 0.1 below the player's feet is snow.
		if(player.getLocation().clone().subtract(0, 0.1, 0).getBlock().getType().equals(Material.SNOW)) {
			return;
		}

		if(CheckUtil.hasInvalidBlocksNear(player)) {
			return;
		}
		
		// The first branch flags any upward change above 0.42 and the third an upward change in
		// (0.58, 0.581). The other branches accept either direction, within narrow windows or at
		// exactly 0.25. That equality unboxes y_speed, so it needs a difference of exactly 0.25.
		if((CheckUtil.hasBlocksNear(player.getLocation()) && y_speed > 0.42 && e.getFrom().getY() < e.getTo().getY())
				|| (CheckUtil.hasBlocksNear(player.getLocation()) && y_speed == 0.25)
				|| (CheckUtil.hasBlocksNear(player.getLocation()) && y_speed > 0.58 && y_speed < 0.581 && e.getTo().getY() - e.getFrom().getY() > 0)
				|| (CheckUtil.hasBlocksNear(player.getLocation()) && y_speed > 0.2457 && y_speed < 0.24582)
				|| (CheckUtil.hasBlocksNear(player.getLocation()) && y_speed > 0.329 && y_speed < 0.33)) {
			e.setCancelled(true);
			// Besides cancelling, the player is sent back to the from location.
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Step", "Y speed");
			if(VLUtil.step.containsKey(player.getUniqueId())) {
				VLUtil.step.put(player.getUniqueId(), VLUtil.step.get(player.getUniqueId()) + 1);
			}else {
				VLUtil.step.put(player.getUniqueId(), 1);
			}
			// The count is raised before this comparison, so with MaxVLToBan set to 3 the ban
			// comes on the fourth flag.
			if(VLUtil.step.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Step.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
			}
		}else if(CheckUtil.hasBlocksNear(player.getLocation()) && e.getTo().getY() - e.getFrom().getY() > 0.95) {
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Step", "Y distance");
			if(VLUtil.step.containsKey(player.getUniqueId())) {
				VLUtil.step.put(player.getUniqueId(), VLUtil.step.get(player.getUniqueId()) + 1);
			}else {
				VLUtil.step.put(player.getUniqueId(), 1);
			}
			if(VLUtil.step.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Step.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
			}
		}
		
	}
}
