/*
 * Looks for two scaffold patterns through state shared by three handlers. onHeld marks any player
 * who changes held slot in switchingPlayers, and onPlace then counts placements by marked players
 * in verbose, cancelling and flagging past 3. onPlace also records the pitch at a player's
 * placement. On the next position-look packet, onPacket compares the current pitch with that value
 * rounded to a whole number and flags when they are equal. Both flags feed VLUtil.scaffold and ban
 * past the configured MaxVLToBan.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see ScaffoldCheck
 * <br>
 * <b>Check for Scaffold - Other Check</b>
 *
 */
public class ScaffoldCheck implements Listener {
	
	/**
	 * UUIDs waiting for their pitch comparison; onPacket removes each entry when it consumes it.
	 */
	public static List<UUID> placingPlayers = new ArrayList<>();
	/**
	 * Pitch recorded at placement, widened to double, paired with the placingPlayers entry for the
	 * same UUID.
	 */
	public static HashMap<UUID, Double> pitch = new HashMap<>();
	/**
	 * Players who have changed held item; this class only ever adds to it.
	 */
	public static List<UUID> switchingPlayers = new ArrayList<>();
	public static Map<UUID, Integer> verbose = new HashMap<>();

	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		// Recording happens before any skip, and only when there is neither a pending mark nor a
		// stored pitch, so the first placement sets the reference until onPacket consumes it.
		if(!placingPlayers.contains(player.getUniqueId()) && !pitch.containsKey(player.getUniqueId())) {
			placingPlayers.add(player.getUniqueId());
			pitch.put(player.getUniqueId(), (double) player.getLocation().getPitch());
		}

		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}

		if(!CheckUtil.isEnabled("Scaffold")) {
			return;
		}

		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Scaffold.MaxTPSCheck")) {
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
		
		if(switchingPlayers.contains(player.getUniqueId())) {
			
			if(verbose.containsKey(player.getUniqueId())) {
				verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
			}else {
				verbose.put(player.getUniqueId(), 1);
			}
			
			// verbose counts placements made after a switch mark; the fourth such placement (count
			// 4, above 3) is the first cancelled.
			if(verbose.get(player.getUniqueId()) > 3) {
				e.setCancelled(true);
				CheckUtil.correctPlayer(player);
				CheckUtil.warnOp(player, "Scaffold", "Switching while placing");
				
				if(VLUtil.scaffold.containsKey(player.getUniqueId())) {
					VLUtil.scaffold.put(player.getUniqueId(), VLUtil.scaffold.get(player.getUniqueId()) + 1);
				}else {
					VLUtil.scaffold.put(player.getUniqueId(), 1);
				}
				if(VLUtil.scaffold.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Scaffold.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
				}
			}
		}
		
	}

	@EventHandler
	public void onHeld(PlayerItemHeldEvent e) {
		Player player = e.getPlayer();
		if(!switchingPlayers.contains(player.getUniqueId())) {
			switchingPlayers.add(player.getUniqueId());
		}
	}

	@EventHandler
	public void onPacket(PacketSendedEvent e) {
		Player player = e.getPlayer();
		
		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}
		
		if(!CheckUtil.isEnabled("Scaffold")) {
			return;
		}
		
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Scaffold.MaxTPSCheck")) {
			return;
		}
		
		// Returns before any mark is consumed, so while the player looks straight down a pending
		// comparison waits for a later packet.
		if(player.getLocation().getPitch() == 90) {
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
		
		if(e.getPacket() instanceof PacketPlayInFlying.PacketPlayInPositionLook) {
			if(placingPlayers.contains(player.getUniqueId())) {
				placingPlayers.remove(player.getUniqueId());
				// Math.round of the stored double gives a long, and the float pitch is compared
				// against it. So only a current pitch that is exactly the whole number nearest the
				// stored one flags: stored 45.3 rounds to 45, a current 45.0 flags and a current
				// 45.3 does not.
				if(player.getLocation().getPitch() == Math.round(pitch.get(player.getUniqueId()))) {
					pitch.remove(player.getUniqueId());
					CheckUtil.correctPlayer(player);
					CheckUtil.warnOp(player, "Scaffold", "Invalid pitch");
					
					if(VLUtil.scaffold.containsKey(player.getUniqueId())) {
						VLUtil.scaffold.put(player.getUniqueId(), VLUtil.scaffold.get(player.getUniqueId()) + 1);
					}else {
						VLUtil.scaffold.put(player.getUniqueId(), 1);
					}
					if(VLUtil.scaffold.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Scaffold.MaxVLToBan")) {
						CheckUtil.banPlayer(player);
					}
				}
				// The stored pitch is cleared whether or not it flagged, so onPlace can record a
				// new one.
				pitch.remove(player.getUniqueId());
			}
		}
	}
}
