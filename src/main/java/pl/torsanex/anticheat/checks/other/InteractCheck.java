/*
 * Compares the block a player clicks with the block they are actually looking at. Place and break
 * events only mark the player's UUID in placingPlayers or breakingPlayers. A later right-click or
 * left-click block interact consumes that mark and uses getTargetBlock to test whether the sighted
 * block's type matches the clicked block's type, flagging on a mismatch. Plain left clicks instead
 * feed a per-player interacts counter that flags past 40. Every flag adds one to VLUtil.interact
 * and bans past the configured MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see InteractCheck
 * <br>
 * <b>Check for Interact - Other Check</b>
 *
 */
public class InteractCheck implements Listener {

	/**
	 * UUIDs marked by onPlace; contains and remove on this List are linear scans, and the guard in
	 * onPlace keeps each UUID in it at most once.
	 */
	public static List<UUID> placingPlayers = new ArrayList<>();
	public static List<UUID> breakingPlayers = new ArrayList<>();
	/**
	 * Per-player count of left-click block interacts that fall through to the last branch.
	 */
	public static Map<UUID, Integer> interacts = new HashMap<>();
	
	/**
	 * Marks are set before any permission or enabled check, so bypass holders get marked too.
	 */
	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		if(!placingPlayers.contains(player.getUniqueId())) {
			placingPlayers.add(player.getUniqueId());
		}
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		Player player = e.getPlayer();
		if(!breakingPlayers.contains(player.getUniqueId())) {
			breakingPlayers.add(player.getUniqueId());
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player player = e.getPlayer();
		
		if(e.isCancelled()) {
			return;
		}
		
		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}
		
		if(!CheckUtil.isEnabled("Interact")) {
			return;
		}

		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Interact.MaxTPSCheck")) {
			return;
		}
		
		// Skips when the player looks straight down, with pitch exactly 90.
		if(player.getLocation().getPitch() == 90) {
			return;
		}
		
		// Only clicked blocks with air directly above them are checked.
		if(!e.getClickedBlock().getLocation().clone().add(0, 1, 0).getBlock().getType().equals(Material.AIR)) {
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

		// Right click with a pending placement mark: the first non-air block in the player's line
		// of sight within 100 blocks (a null transparent set treats only air as see-through) must
		// have the same type as the clicked block.
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && placingPlayers.contains(player.getUniqueId())) {
			if(!player.getTargetBlock((HashSet<Byte>) null, 100).getType().equals(e.getClickedBlock().getType())) {
				placingPlayers.remove(player.getUniqueId());
				e.setCancelled(true);
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Interact", "Not looking at placed block");
				
				// All three branches share this one VLUtil.interact count, so flags of different
				// kinds add toward the same MaxVLToBan limit.
				if(VLUtil.interact.containsKey(player.getUniqueId())) {
					VLUtil.interact.put(player.getUniqueId(), VLUtil.interact.get(player.getUniqueId()) + 1);
				}else {
					VLUtil.interact.put(player.getUniqueId(), 1);
				}
				if(VLUtil.interact.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Interact.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
				}
			}
			// The mark is removed whether or not this flagged, so each placement mark is checked
			// against one interact.
			placingPlayers.remove(player.getUniqueId());
		}else if((e.getAction().equals(Action.LEFT_CLICK_BLOCK) && breakingPlayers.contains(player.getUniqueId()))
				|| (e.getAction().equals(Action.LEFT_CLICK_BLOCK) && e.getClickedBlock().getType().equals(Material.BED))
				|| (e.getClickedBlock().getType().equals(Material.BED_BLOCK))
				|| (e.getClickedBlock().getType().equals(Material.EGG))) {
			// Reached for left clicks after a break mark, left clicks on BED, and any action on
			// BED_BLOCK or EGG, and it uses the same line-of-sight type comparison.
			if(!player.getTargetBlock((HashSet<Byte>) null, 100).getType().equals(e.getClickedBlock().getType())) {
				breakingPlayers.remove(player.getUniqueId());
				e.setCancelled(true);
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Interact", "Not looking at breaked block");
				
				if(VLUtil.interact.containsKey(player.getUniqueId())) {
					VLUtil.interact.put(player.getUniqueId(), VLUtil.interact.get(player.getUniqueId()) + 1);
				}else {
					VLUtil.interact.put(player.getUniqueId(), 1);
				}
				if(VLUtil.interact.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Interact.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
				}
			}
			// The break mark is cleared after the comparison in every case.
			breakingPlayers.remove(player.getUniqueId());
		}else if(e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			if(interacts.containsKey(player.getUniqueId())) {
				interacts.put(player.getUniqueId(), interacts.get(player.getUniqueId()) + 1);
			}else {
				interacts.put(player.getUniqueId(), 1);
			}
			
			// Strictly above 40, so the 41st counted plain left click is the first cancelled.
			if(interacts.get(player.getUniqueId()) > 40) {
				e.setCancelled(true);
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Interact", "Too many interacts");
				
				if(VLUtil.interact.containsKey(player.getUniqueId())) {
					VLUtil.interact.put(player.getUniqueId(), VLUtil.interact.get(player.getUniqueId()) + 1);
				}else {
					VLUtil.interact.put(player.getUniqueId(), 1);
				}
				if(VLUtil.interact.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Interact.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
				}
			}
		}
		
	}
}
