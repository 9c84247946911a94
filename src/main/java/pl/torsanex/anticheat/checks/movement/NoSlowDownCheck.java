/*
 * Flags players who move too fast while blocking or standing in a web, or who shoot a bow while
 * sprinting on the ground. Two listeners do this: onMove handles movement and onShoot handles bow
 * shots. Both skip players who have the bypass permission, ride a vehicle, are in creative mode or
 * may fly. Both also skip when the check is disabled or server TPS is below the configured
 * minimum. Every hit adds to one per-player violation count in VLUtil.noSlowdown, so the three
 * cases together decide when a player is banned.
 */
package pl.torsanex.anticheat.checks.movement;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/*
 * Advanced AntiCheat NoSlowDownCheck
 * 
 * Bukkit Event Listener
 * 
 * Checks for players speed
 *	 when blocking
 *   when using shooting bow
 *   in web block
 */
public class NoSlowDownCheck implements Listener {
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		// Absolute X distance of this move, found as the larger coordinate minus the smaller one:
		// going from x 10.0 to 9.7 gives 0.3.
		Double x_speed = (e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX());
		Double z_speed = (e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ());
		// Takes the larger of the X and Z distances, so a move of 0.15 in X and 0.25 in Z gives
		// 0.25.
		Double xz_speed = (e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) > (e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) ? ((e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX())) : ((e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()));
		// The distances are already computed, but nothing acts on them for moves another listener
		// has cancelled.
		if (e.isCancelled()) {
			return;
		}
		if (CheckUtil.hasBypassPermission(player)) {
			return;
		}
		if (!CheckUtil.isEnabled("NoSlowDown")) {
			return;
		}
		// Movement gets unreliable when the server lags, so the check stops below the configured
		// TPS threshold.
		if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.NoSlowDown.MaxTPSCheck")) {
			return;
		}
		if (player.isInsideVehicle()) {
			return;
		}
		if (player.getGameMode().equals(GameMode.CREATIVE)) {
			return;
		}
		if (player.isFlying()) {
			return;
		}
		if (player.getAllowFlight()) {
			return;
		}
		// Fires only when the player is blocking, is on the ground and has no invalid blocks near.
		// It then needs either a horizontal step over 0.2 or sprinting.
		if (((player.isBlocking()) && player.isOnGround() && (x_speed > 0.2)) && (!CheckUtil.hasInvalidBlocksNear(player)) || ((player.isBlocking()) && player.isOnGround()) && (z_speed > 0.2) && (!CheckUtil.hasInvalidBlocksNear(player)) || ((player.isBlocking()) && player.isOnGround()) && (xz_speed > 0.2) && (!CheckUtil.hasInvalidBlocksNear(player)) || ((player.isBlocking()) && player.isOnGround()) && (player.isSprinting()) && (!CheckUtil.hasInvalidBlocksNear(player))) {
			e.setCancelled(true);
			// The event is cancelled and the player is also sent back to the move's start
			// position. CheckUtil.teleportYBack then adjusts the vertical position.
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "NoSlowDown", "Blocking while sprinting");
			if (VLUtil.noSlowdown.containsKey(player.getUniqueId())) {
				VLUtil.noSlowdown.put(player.getUniqueId(), VLUtil.noSlowdown.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.noSlowdown.put(player.getUniqueId(), 1);
			}
			// The test is strictly greater than: with MaxVLToBan set to 5, the sixth violation
			// bans.
			if (VLUtil.noSlowdown.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.NoSlowDown.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
			// This return makes a blocking hit skip the web test, so one move adds at most one
			// violation.
			return;
		}
		// Requires the block at the player's location to be a web and the move to be flat. Any
		// horizontal step over 0.1 counts, a lower limit than the 0.2 used for blocking.
		if ((player.getLocation().getBlock().getType().equals(Material.WEB)) && (e.getFrom().getY() == e.getTo().getY()) && ((x_speed > 0.1) || (z_speed > 0.1) || (xz_speed > 0.1))) {
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "NoSlowDown", "Web speed");
			if (VLUtil.noSlowdown.containsKey(player.getUniqueId())) {
				VLUtil.noSlowdown.put(player.getUniqueId(), VLUtil.noSlowdown.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.noSlowdown.put(player.getUniqueId(), 1);
			}
			if (VLUtil.noSlowdown.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.NoSlowDown.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}
	
	@EventHandler
	public void onShoot(EntityShootBowEvent e) {
		// Bows can be fired by mobs too, so only player shooters are checked.
		if (!(e.getEntity() instanceof Player)) {
			return;
		}
		Player player = (Player) e.getEntity();
		if (e.isCancelled()) {
			return;
		}
		if (CheckUtil.hasBypassPermission(player)) {
			return;
		}
		if (!CheckUtil.isEnabled("NoSlowDown")) {
			return;
		}
		if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.NoSlowDown.MaxTPSCheck")) {
			return;
		}
		if (player.isInsideVehicle()) {
			return;
		}
		if (player.getGameMode().equals(GameMode.CREATIVE)) {
			return;
		}
		if (player.isFlying()) {
			return;
		}
		if (player.getAllowFlight()) {
			return;
		}
		// Releasing a bow shot while sprinting on the ground is flagged. The shot is cancelled,
		// but unlike onMove the player is not sent back to an earlier position.
		if ((player.isOnGround()) && (player.isSprinting()) && (!CheckUtil.hasInvalidBlocksNear(player))) {
			e.setCancelled(true);
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "NoSlowDown", "Shoot sprint");
			if (VLUtil.noSlowdown.containsKey(player.getUniqueId())) {
				VLUtil.noSlowdown.put(player.getUniqueId(), VLUtil.noSlowdown.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.noSlowdown.put(player.getUniqueId(), 1);
			}
			if (VLUtil.noSlowdown.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.NoSlowDown.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}
}
