/*
 * Counts how many times each player toggles sneak and cancels every toggle once that count passes
 * 19. Each cancelled toggle is corrected and warned about, and it adds one to the player's
 * violations in VLUtil.sneak, which leads to a ban past the configured maximum. The same guards as
 * the movement checks apply: bypass permission, check disabled, low TPS, vehicle, creative mode
 * and flight.
 */
package pl.torsanex.anticheat.checks.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/*
 * Advanced AntiCheat SneakCheck
 * 
 * Bukkit Event Listener
 * 
 * Checks for too fast sneak toggling
 */
public class SneakCheck implements Listener {
	/**
	 * Sneak toggles counted per player UUID. It is public and static, so it is shared by every
	 * instance and open to other classes. This class only ever increments it.
	 */
	public static Map<UUID, Integer> toggles = new HashMap<UUID, Integer>();
	
	@EventHandler
	public void onToggleSneak(PlayerToggleSneakEvent e) {
		Player player = e.getPlayer();
		if (e.isCancelled()) {
			return;
		}
		if (CheckUtil.hasBypassPermission(player)) {
			return;
		}
		if (!CheckUtil.isEnabled("Sneak")) {
			return;
		}
		if (TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Sneak.MaxTPSCheck")) {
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
		// Counting happens only after all the guards, so toggles made while flying or in creative
		// are never counted.
		if (toggles.containsKey(player.getUniqueId())) {
			toggles.put(player.getUniqueId(), toggles.get(player.getUniqueId()) + 1);
		} else {
			toggles.put(player.getUniqueId(), 1);
		}
		// The twentieth counted toggle is the first one cancelled, and every later counted toggle
		// adds another violation.
		if (toggles.get(player.getUniqueId()) > 19) {
			e.setCancelled(true);
			CheckUtil.correctPlayer(player);
			CheckUtil.warnOp(player, "Sneak", "Too fast sneak toggling");
			if (VLUtil.sneak.containsKey(player.getUniqueId())) {
				VLUtil.sneak.put(player.getUniqueId(), VLUtil.sneak.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.sneak.put(player.getUniqueId(), 1);
			}
			if (VLUtil.sneak.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Sneak.MaxVLToBan")) {
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}
}
