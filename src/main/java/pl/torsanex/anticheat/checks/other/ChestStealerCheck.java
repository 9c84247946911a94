/*
 * Counts clicks each player makes in chest-type inventories, after skipping bypass holders, a
 * disabled check, low TPS, flight and creative mode. Once a player's count passes 5, every further
 * shift-click is a violation: the click is cancelled, the inventory closed, staff warned, and the
 * player's entry in VLUtil.chestStealer raised by one, with a ban once it exceeds the configured
 * MaxVLToBan. This listener only ever increases the count in the public static clicks map.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see ChestStealerCheck
 * <br>
 * <b>Check for Chest Stealers - Other Check</b>
 *
 */
public class ChestStealerCheck implements Listener {
	
	/**
	 * Per-player chest click totals keyed by UUID, public and static so the same map is shared by
	 * every use of this class.
	 */
	public static Map<UUID, Integer> clicks = new HashMap<>();

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(e.getInventory().getType().equals(InventoryType.CHEST)) {
			// The cast requires the clicker to be a Player; any other HumanEntity would throw
			// ClassCastException.
			Player player = (Player) e.getWhoClicked();
			if(CheckUtil.hasBypassPermission(player)) {
				return;
			}
			
			if(!CheckUtil.isEnabled("ChestStealer")) {
				return;
			}

			if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.ChestStealer.MaxTPSCheck")) {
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

			// Every click that gets past the early returns is counted, shift-click or not, but
			// only shift-clicks can be flagged.
			if(clicks.containsKey(player.getUniqueId())) {
				clicks.put(player.getUniqueId(), clicks.get(player.getUniqueId()) + 1);
			}else {
				clicks.put(player.getUniqueId(), 1);
			}
			// Strictly greater than 5, so the sixth counted click is the first that can flag, and
			// only if it is a shift-click.
			if(clicks.get(player.getUniqueId()) > 5) {
				if(e.isShiftClick()) {
					e.setCancelled(true);
					player.closeInventory();
					CheckUtil.correctPlayer(player);
					CheckUtil.warnOp(player, "ChestStealer", "More than 5 clicks in one second");
					if(VLUtil.chestStealer.containsKey(player.getUniqueId())) {
						VLUtil.chestStealer.put(player.getUniqueId(), VLUtil.chestStealer.get(player.getUniqueId()) + 1);
					}else {
						VLUtil.chestStealer.put(player.getUniqueId(), 1);
					}
					if(VLUtil.chestStealer.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.ChestStealer.MaxVLToBan")) {
						CheckUtil.banPlayer(player);
					}
				}
			}
		}
	}
}
