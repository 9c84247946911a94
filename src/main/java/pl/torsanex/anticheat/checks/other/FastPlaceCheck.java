/*
 * Limits block placement per player. Each placement that gets past the bypass, enabled, TPS,
 * flight and creative checks adds one to the player's entry in the static places map. Once that
 * total exceeds 8, each further placement is cancelled and reported to staff, and VLUtil.fastPlace
 * gains one, with a ban past the configured MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see FastPlaceCheck
 * <br>
 * <b>Check for FastPlace - Other Check</b>
 *
 */
public class FastPlaceCheck implements Listener {
	
	/**
	 * Counted placements per player UUID; this class only ever increments it.
	 */
	public static Map<UUID, Integer> places = new HashMap<>();

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		
		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}
		
		if(!CheckUtil.isEnabled("FastPlace")) {
			return;
		}

		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.FastPlace.MaxTPSCheck")) {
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
		
		if(places.containsKey(player.getUniqueId())) {
			places.put(player.getUniqueId(), places.get(player.getUniqueId()) + 1);
		}else {
			places.put(player.getUniqueId(), 1);
		}
		
		// A count of 9 is the first to flag, so the ninth counted placement is the first
		// cancelled, and every one after it is too.
		if(places.get(player.getUniqueId()) > 8) {
			e.setCancelled(true);
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "FastPlace", "Block place limit");
			if(VLUtil.fastPlace.containsKey(player.getUniqueId())) {
				VLUtil.fastPlace.put(player.getUniqueId(), VLUtil.fastPlace.get(player.getUniqueId()) + 1);
			}else {
				VLUtil.fastPlace.put(player.getUniqueId(), 1);
			}
			// The violation count is raised before the comparison, so the ban falls on the flag
			// that first takes it past MaxVLToBan.
			if(VLUtil.fastPlace.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.FastPlace.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
			}
		}
		
	}
}
