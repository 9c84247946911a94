/*
 * Flags implausible horizontal speed and jump height on each player move by comparing the move's
 * per-axis distance and vertical change against fixed limits. onMove first measures the move, then
 * returns early on any of a series of exemptions, then walks an else-if chain in which the first
 * matching condition ends the chain. A flagged move is cancelled, the player is teleported back to
 * the start point, and CheckUtil.correctPlayer and CheckUtil.warnOp are called. Each flag raises a
 * shared per-UUID count in VLUtil.speed, and the configured MaxVLToBan threshold decides when
 * CheckUtil.banPlayer runs.
 */
package pl.torsanex.anticheat.checks.movement;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/*
 * Advanced AntiCheat SpeedCheck
 * 
 * Bukkit Event Listener
 * 
 * Checks for players speed
 *	 when using no sprint
 *   when using sprint
 *   when sprinting when sneaking
 *   using bunny hop
 *   using too high jump
 *   using too high start jump speed
 */
public class SpeedCheck implements Listener {
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		// Horizontal distance per axis as larger minus smaller coordinate, never negative. From Z
		// 5.0 to 5.4 gives 0.4.
		Double x_speed = (e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX());
		// Same measure along Z. Vertical change is not part of these values and is tested only by
		// the two jump branches at the end of the chain.
		Double z_speed = (e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ());
		// Holds the larger of the two axis distances, so xz_speed > t is true exactly when x_speed
		// > t or z_speed > t. From 0.3 on X and 0.5 on Z it gives 0.5.
		Double xz_speed = (e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) > (e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) ? ((e.getFrom().getX() > e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX()) - (e.getFrom().getX() < e.getTo().getX() ? e.getFrom().getX() : e.getTo().getX())) : ((e.getFrom().getZ() > e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()) - (e.getFrom().getZ() < e.getTo().getZ() ? e.getFrom().getZ() : e.getTo().getZ()));
		// A move already cancelled by another listener is left alone, so it never adds to the
		// violation count.
		if (e.isCancelled()) {
			return;
		}
		if (CheckUtil.hasBypassPermission(player)) {
			return;
		}
		// The toggle is looked up by the name "Speed", the same label this check passes to warnOp.
		if (!CheckUtil.isEnabled("Speed")) {
			return;
		}
		// Under server lag the check is skipped. With MaxTPSCheck 18, a measured 17.5 TPS returns
		// here.
		if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Speed.MaxTPSCheck")) {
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
		// Having flight allowed exempts the player even while they are not flying.
		if (player.getAllowFlight()) {
			return;
		}
		// These exemptions skip moves where a slime block below, a Speed effect, a nearby piston,
		// or membership in CheckUtil's fighting, consuming or shot sets explains extra movement.
		// Standing in water or lava also skips the check.
		if (player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SLIME_BLOCK)) {
			return;
		}
		if (player.hasPotionEffect(PotionEffectType.SPEED)) {
			return;
		}
		// Piston proximity is tested at the move's starting block, while the slime and liquid
		// tests use the player's current location.
		if (CheckUtil.isPistonNear(e.getFrom().getBlock())) {
			return;
		}
		if (CheckUtil.fightingPlayers.contains(player.getUniqueId())) {
			return;
		}
		if (CheckUtil.consumingPlayers.contains(player.getUniqueId())) {
			return;
		}
		if (CheckUtil.shootedPlayers.contains(player.getUniqueId())) {
			return;
		}
		// Only the block at the player's own location is tested, so liquid in the block below
		// alone does not exempt the move.
		if (player.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER)) {
			return;
		}
		if (player.getLocation().getBlock().getType().equals(Material.WATER)) {
			return;
		}
		if (player.getLocation().getBlock().getType().equals(Material.STATIONARY_LAVA)) {
			return;
		}
		if (player.getLocation().getBlock().getType().equals(Material.LAVA)) {
			return;
		}
		// In this else-if chain only the first matching branch runs. Because the non-sprint limit
		// of 0.51 is tested first, the later no-sprint hop branch can only see speeds above 0.4
		// and up to 0.51.
		if (((x_speed > 0.51) && (!player.isSprinting())) || ((z_speed > 0.51) && (!player.isSprinting())) || ((xz_speed > 0.51) && (!player.isSprinting()))) {
			// The move is cancelled and also reversed by teleporting to where it began.
			// CheckUtil.correctPlayer then runs on that restored position.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Speed", "Limit no sprint");
			// A player with no entry yet starts at 1. Otherwise the stored count rises by one, and
			// the count is kept from one move to the next.
			if (VLUtil.speed.containsKey(player.getUniqueId())) {
				VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.speed.put(player.getUniqueId(), 1);
			}
			// Every Speed branch shares this per-UUID count. Exceeding MaxVLToBan bans the player:
			// with 3, the fourth violation bans.
			if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		} else if (((x_speed > 0.62) && (player.isSprinting())) || ((z_speed > 0.62) && (player.isSprinting())) || ((xz_speed > 0.62) && (player.isSprinting()))) {
			// All four cells two blocks up must be air, covering the player's column and the
			// neighbours toward +X, +Z and both.
			if ((player.getLocation().clone().add(0, 2, 0).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(1, 2, 0).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(0, 2, 1).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(1, 2, 1).getBlock().getType().equals(Material.AIR))) {
				// Only flagged when the headroom is open. Under a low ceiling a sprint over 0.62
				// still matches this branch, so it ends the chain unflagged and no later branch
				// runs.
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Speed", "Limit sprint");
				if (VLUtil.speed.containsKey(player.getUniqueId())) {
					VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.speed.put(player.getUniqueId(), 1);
				}
				if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
					return;
				}
			}
		} else if (((x_speed > 0.2) && (player.isSneaking())) || ((z_speed > 0.2) && (player.isSneaking())) || ((xz_speed > 0.2) && (player.isSneaking())) || ((player.isSneaking()) && (player.isSprinting()))) {
			// Sneak violations count only on the ground, so a sneaking move of 0.3 in mid-air
			// matches this branch and passes. Because the branch matched, the chain also stops,
			// and that move never reaches the bunny-hop or jump tests.
			if (player.isOnGround()) {
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Speed", "Sprinting while sneaking");
				if (VLUtil.speed.containsKey(player.getUniqueId())) {
					VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.speed.put(player.getUniqueId(), 1);
				}
				if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
					return;
				}
			}
		} else if (((x_speed > 0.4) && (player.getFallDistance() < 0.1) && (!player.isSprinting())) || ((z_speed > 0.4) && (player.getFallDistance() < 0.1) && (!player.isSprinting())) || ((xz_speed > 0.4) && (player.getFallDistance() < 0.1) && (!player.isSprinting()))) {
			// Reached only by non-sprinting, non-sneaking moves between 0.4 and 0.51 on an axis,
			// with a fall distance below 0.1. Sneaking moves over 0.2 were already taken by the
			// branch above.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Speed", "BunnyHop no sprint");
			if (VLUtil.speed.containsKey(player.getUniqueId())) {
				VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.speed.put(player.getUniqueId(), 1);
			}
			if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		} else if (((x_speed > 0.1) && (player.getFallDistance() < 0.0784) && (player.getFallDistance() > 0.0) && (player.isSprinting())) || ((z_speed > 0.1) && (player.getFallDistance() < 0.0784) && (player.getFallDistance() > 0.0) && (player.isSprinting())) || ((xz_speed > 0.1) && (player.getFallDistance() < 0.0784) && (player.getFallDistance() > 0.0) && (player.isSprinting()))) {
			// The move is flagged only over solid, non-liquid ground with no nearby blocks, water
			// or lava.
			if ((!CheckUtil.hasBlocksNear(player.getLocation())) && (!CheckUtil.hasWaterNear(player)) && (!CheckUtil.hasLavaNear(player)) && (player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isSolid()) && (!player.getLocation().getBlock().getRelative(BlockFace.DOWN).isLiquid())) {
				// Fall distance must lie strictly between 0 and 0.0784, and the speed must be
				// above 0.1 but at most 0.62. For example, a fall distance of 0.05 with 0.15 on X
				// is flagged, while a fall distance of 0.0 is not.
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Speed", "BunnyHop sprint");
				if (VLUtil.speed.containsKey(player.getUniqueId())) {
					VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.speed.put(player.getUniqueId(), 1);
				}
				if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
					return;
				}
			}
		} else if ((Math.abs(e.getFrom().getY() - e.getTo().getY()) > 0.41999998688697815) && (e.getTo().getY() > e.getFrom().getY()) && (!CheckUtil.hasInvalidBlocksNear(player))) {
			// An upward step larger than 0.41999998688697815 in a single move is flagged unless
			// CheckUtil reports invalid blocks nearby. Rising from Y 64.0 to 64.5 gives 0.5 and is
			// flagged.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Speed", "Too high jump distance");
			if (VLUtil.speed.containsKey(player.getUniqueId())) {
				VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.speed.put(player.getUniqueId(), 1);
			}
			if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		} else if ((player.isOnGround()) && (Math.abs(e.getFrom().getY() - e.getTo().getY()) < 0.41999998688697815) && (Math.abs(e.getFrom().getY() - e.getTo().getY()) != 0) && (e.getTo().getY() > e.getFrom().getY()) && (!CheckUtil.hasBlocksNear(player.getLocation())) && (x_speed > 0 && (z_speed > 0)) && (player.getLocation().clone().add(0, 2, 0).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(1, 2, 0).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(0, 2, 1).getBlock().getType().equals(Material.AIR)) && (player.getLocation().clone().add(1, 2, 1).getBlock().getType().equals(Material.AIR))) {
			// Flags an on-ground move that rises by a nonzero amount below the jump limit while
			// moving on both X and Z, with no nearby blocks and open headroom. From Y 64.0 to 64.3
			// with 0.05 on each axis it is flagged. A rise of exactly 0.41999998688697815 matches
			// neither jump branch, because both comparisons are strict.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Speed", "Too high jump start speed");
			if (VLUtil.speed.containsKey(player.getUniqueId())) {
				VLUtil.speed.put(player.getUniqueId(), VLUtil.speed.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.speed.put(player.getUniqueId(), 1);
			}
			// The same threshold applies as in every other branch. With MaxVLToBan 3, the fourth
			// Speed violation of any kind bans the player.
			if (VLUtil.speed.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Speed.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}
}
