/*
 * Flags inventory clicks made while the player is sprinting on the ground: each such click adds
 * one to the player's verbose count, and from the third on the click is cancelled, the inventory
 * closed, CheckUtil.correctPlayer applied, an alert sent and VLUtil.inventoryMove raised, with a
 * ban once it passes InventoryMove.MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class InventoryMoveCheck implements Listener {

	/**
	 * Per-player count of clicks made while sprinting on ground.
	 */
	public static Map<UUID, Integer> verbose = new HashMap<>();

	@EventHandler
	public void onClick(InventoryClickEvent e){
		Player player = (Player) e.getWhoClicked();
		if(e.isCancelled()) return;
		if(CheckUtil.hasBypassPermission(player)) return;
		if(!CheckUtil.isEnabled("InventoryMove")) return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.InventoryMove.MaxTPSCheck")) return;
		if(player.getAllowFlight()) return;
		if(player.isFlying()) return;
		if(player.getGameMode().equals(GameMode.CREATIVE)) return;

		if(player.isSprinting() && player.isOnGround()){
			if(verbose.containsKey(player.getUniqueId())){
				verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
			}else {
				verbose.put(player.getUniqueId(), 1);
			}
			// The test is > 2, so the first two such clicks pass and the third flags.
			if(verbose.get(player.getUniqueId()) > 2){
				e.setCancelled(true);
				player.closeInventory();
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "InventoryMove", "Clicking while sprinting");
				if(VLUtil.inventoryMove.containsKey(player.getUniqueId())){
					VLUtil.inventoryMove.put(player.getUniqueId(), VLUtil.inventoryMove.get(player.getUniqueId()) + 1);
				} else {
					VLUtil.inventoryMove.put(player.getUniqueId(), 1);
				}
				if(VLUtil.inventoryMove.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.InventoryMove.MaxVLToBan")){
					CheckUtil.banPlayer(player);
					return;
				}
			}
		}

	}

}
