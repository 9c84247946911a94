/*
 * Checks each player move for vertical motion that normal movement would not produce, as an
 * if/else-if chain so that at most one rule acts per move. A hit cancels the event, teleports the
 * player to the move's origin, calls CheckUtil.teleportYBack, alerts through warnOp and adds one
 * to the player's entry in the shared VLUtil.fly map, banning once that count passes
 * Fly.MaxVLToBan. Two rules count qualifying moves in the static verbose and airTicks maps and
 * only act past a threshold. Moves are skipped before any rule for cancelled events, bypass, a
 * disabled check, low TPS, vehicles, creative mode, flight, a slime block or jump effect, nearby
 * pistons and players in CheckUtil's fighting, consuming or shot sets.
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
import org.bukkit.potion.PotionEffectType;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class FlyCheck implements Listener {

	/**
	 * Per-player count of rising airborne moves, read by the block-limit rule.
	 */
	public static Map<UUID, Integer> verbose = new HashMap<>();
	/**
	 * Per-player count of moves over air below the feet, read by the air-ticks rule.
	 */
	public static Map<UUID, Integer> airTicks = new HashMap<>();

	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player player = e.getPlayer();
		// Absolute vertical distance of the move, the larger Y minus the smaller: from 64.0 to
		// 64.5 and from 64.5 to 64.0 both give 0.5.
		Double y_speed = (e.getFrom().getY() > e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY()) - (e.getFrom().getY() < e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY());
		if(e.isCancelled()) return;
		if(CheckUtil.hasBypassPermission(player)) return;
		if(!CheckUtil.isEnabled("Fly")) return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Fly.MaxTPSCheck")) return;
		if(player.isInsideVehicle()) return;
		if(player.getGameMode().equals(GameMode.CREATIVE)) return;
		if(player.isFlying()) return;
		if(player.getAllowFlight()) return;
		if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SLIME_BLOCK)) return;
		if(player.hasPotionEffect(PotionEffectType.JUMP)) return;
		if(CheckUtil.isPistonNear(e.getFrom().getBlock())) return;
		if(CheckUtil.fightingPlayers.contains(player.getUniqueId())) return;
		if(CheckUtil.consumingPlayers.contains(player.getUniqueId())) return;
		if(CheckUtil.shootedPlayers.contains(player.getUniqueId())) return;
		// Since && binds tighter than ||, this is either a downward velocity below -1 with no fall
		// distance, or a velocity equal to that exact constant together with a vertical step of
		// more than one block.
		if(player.getVelocity().getY() < -1 && player.getFallDistance() == 0 || player.getVelocity().getY() == -0.0784000015258789 && Math.abs(e.getFrom().getY() - e.getTo().getY()) > 1){
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Velocity");
			// The first flag stores 1; the ban test uses >, so with MaxVLToBan at 3 the fourth
			// flag bans. Every other rule counts the same way.
			if(VLUtil.fly.containsKey(player.getUniqueId())){
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.fly.put(player.getUniqueId(), 1);
			}
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")){
				CheckUtil.banPlayer(player);
				return;
			}
		} else if(player.isOnGround() && player.getFallDistance() == 0 && player.getLocation().clone().add(0, -4, 0).getBlock().getType().equals(Material.AIR)
					&& player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR)
					&& !CheckUtil.hasBlocksNear(player.getLocation())
					&& player.getLocation().getY() % 1 > 0 && y_speed > 0.1D) {
			// Reached when the client reports being on ground with zero fall distance, yet the
			// block under the feet and the block four below are air, no blocks are near, Y has a
			// fractional part and the step is over 0.1 blocks.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "onGround spoof");
			if (VLUtil.fly.containsKey(player.getUniqueId())) {
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.fly.put(player.getUniqueId(), 1);
			}
			if (VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		} else if(y_speed > 0.42 && e.getFrom().getY() < e.getTo().getY() && !CheckUtil.hasInvalidBlocksNear(player)){
			// Reached when an upward step exceeds 0.42 blocks, for example 64.0 to 64.5 gives 0.5,
			// and CheckUtil finds no invalid blocks near.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Y Speed limit");
			if (VLUtil.fly.containsKey(player.getUniqueId())) {
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.fly.put(player.getUniqueId(), 1);
			}
			if (VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		} else if(CheckUtil.isInAir(player) && player.getLocation().getY() % 1 > 0 && player.getFallDistance() == 0 && e.getFrom().getY() < e.getTo().getY()){
			// Counts rising moves made in the air with a fractional Y and no fall distance;
			// nothing is flagged until the count passes 5.
			if(verbose.containsKey(player.getUniqueId())){
				verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
			} else {
				verbose.put(player.getUniqueId(), 1);
			}
			// The sixth qualifying move flags, and so does each later one while the count stays
			// above 5.
			if(verbose.get(player.getUniqueId()) > 5){
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.teleportYBack(player);
				CheckUtil.warnOp(player, "Fly", "Block limit");
				if (VLUtil.fly.containsKey(player.getUniqueId())) {
					VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.fly.put(player.getUniqueId(), 1);
				}
				if (VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
					return;
				}
			}
		} else if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR) && player.getLocation().getY() % 1 > 0){
			// Counts a move over air when it rises, or when it falls or stays level while the
			// client reports ground; the ninth counted move and each later one flags.
			if(e.getFrom().getY() < e.getTo().getY()
					|| e.getFrom().getY() > e.getTo().getY() && player.isOnGround()
					|| e.getFrom().getY() == e.getTo().getY() && player.isOnGround()){
				if(airTicks.containsKey(player.getUniqueId())){
					airTicks.put(player.getUniqueId(), airTicks.get(player.getUniqueId()) + 1);
				} else {
					airTicks.put(player.getUniqueId(), 1);
				}
				if(airTicks.get(player.getUniqueId()) > 8){
					e.setCancelled(true);
					player.teleport(e.getFrom());
					CheckUtil.teleportYBack(player);
					CheckUtil.warnOp(player, "Fly", "Air ticks limit");
					if (VLUtil.fly.containsKey(player.getUniqueId())) {
						VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
					} else {
						VLUtil.fly.put(player.getUniqueId(), 1);
					}
					if (VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")) {
						CheckUtil.banPlayer(player);
						return;
					}
				}
			}
		} else if(e.getTo().getY() - e.getFrom().getY() == -0.125D && e.getTo().clone().subtract(0, 1, 0).getBlock().getType().equals(Material.AIR)){
			// Reached when Y drops by exactly 0.125 and the block below the destination is air.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Glide");
			if (VLUtil.fly.containsKey(player.getUniqueId())) {
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.fly.put(player.getUniqueId(), 1);
			}
			if (VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}

}
