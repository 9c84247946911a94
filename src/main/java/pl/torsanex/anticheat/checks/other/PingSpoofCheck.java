/*
 * Reacts to PacketSendedEvent events that carry a PacketPlayInFlying packet; instanceof also
 * matches its subclasses, such as the position-look packet ScaffoldCheck tests for. After the
 * usual skips, each such packet adds one to the player's count in packets. Once that count is
 * above 100 while CheckUtil.getPing reports more than 214, each further packet warns staff and
 * raises VLUtil.pingSpoof, banning past the configured MaxVLToBan. Nothing is cancelled or
 * corrected here; the check only reports.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * 
 * @see PingSpoofCheck
 * <br>
 * <b>Check for PingSpoof - Other Check</b>
 *
 */
public class PingSpoofCheck implements Listener {
	
	/**
	 * Per-player count of flying packets, held in a ConcurrentHashMap whose individual get and put
	 * calls are thread-safe.
	 */
	public static Map<UUID, Integer> packets = new ConcurrentHashMap<>();

	@EventHandler
	public void onPacket(PacketSendedEvent e) {
		Player player = e.getPlayer();
		
		if(CheckUtil.hasBypassPermission(player)) {
			return;
		}
		
		if(!CheckUtil.isEnabled("PingSpoof")) {
			return;
		}

		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.PingSpoof.MaxTPSCheck")) {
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
		
		if(e.getPacket() instanceof PacketPlayInFlying) {
			
			if(packets.containsKey(player.getUniqueId())) {
				packets.put(player.getUniqueId(), packets.get(player.getUniqueId()) + 1);
			}else {
				packets.put(player.getUniqueId(), 1);
			}
			
			// Both conditions must hold: a ping of 250 with 101 counted packets flags, a ping of
			// 250 with 100 does not, and a ping of 214 never does.
			if(CheckUtil.getPing(player) > 214 && packets.get(player.getUniqueId()) > 100) {
				CheckUtil.warnOp(player, "PingSpoof", "Spoofing ping");
				if(VLUtil.pingSpoof.containsKey(player.getUniqueId())) {
					VLUtil.pingSpoof.put(player.getUniqueId(), VLUtil.pingSpoof.get(player.getUniqueId()) + 1);
				}else {
					VLUtil.pingSpoof.put(player.getUniqueId(), 1);
				}
				if(VLUtil.pingSpoof.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.PingSpoof.MaxVLToBan")) {
					CheckUtil.banPlayer(player);
				}				
			}
			
		}
		
	}
}
