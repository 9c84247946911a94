/*
 * Flags players whose movement traffic passes fixed counts, through two listeners that share the
 * VLUtil.badPackets violation map and the BadPackets.MaxVLToBan limit. onPacket counts
 * PacketPlayInFlying packets per player in flying and, past 23, pulls the player back with
 * teleportYBack and alerts without cancelling anything. onMove counts move events that change X or
 * Z in moves and, past 35, also cancels the move and teleports the player to its origin. Both skip
 * bypass, a disabled check, low TPS, fighting players, ping above 200, allowed flight, flying and
 * creative mode.
 */
package pl.torsanex.anticheat.checks.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.v1_8_R3.PacketLoginInEncryptionBegin;
import net.minecraft.server.v1_8_R3.PacketLoginInStart;
import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class BadPacketsCheck implements Listener {

	/**
	 * Per-player count of PacketPlayInFlying packets, held in a ConcurrentHashMap while moves uses
	 * a plain HashMap.
	 */
	public static Map<UUID, Integer> flying = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> moves = new HashMap<>();

	@EventHandler
	public void onPacket(PacketSendedEvent e){
		Player player = e.getPlayer();
		if(CheckUtil.hasBypassPermission(player)) return;
		if(!CheckUtil.isEnabled("BadPackets")) return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.BadPackets.MaxTPSCheck")) return;
		if(CheckUtil.fightingPlayers.contains(player.getUniqueId())) return;
		if(CheckUtil.getPing(player) > 200) return;
		if(player.getAllowFlight()) return;
		if(player.isFlying()) return;
		if(player.getGameMode().equals(GameMode.CREATIVE)) return;

		// Login packets leave here; any other packet that is not a PacketPlayInFlying leaves at
		// the next test.
		if(e.getPacket() instanceof PacketLoginInStart || e.getPacket() instanceof PacketLoginInEncryptionBegin){
			return;
		}

		if(!(e.getPacket() instanceof PacketPlayInFlying)) return;

		if(flying.containsKey(player.getUniqueId())){
			flying.put(player.getUniqueId(), flying.get(player.getUniqueId()) + 1);
		} else {
			flying.put(player.getUniqueId(), 1);
		}

		// The 24th counted packet flags, and every later one does too while the count stays above
		// 23.
		if (flying.get(player.getUniqueId()) > 23) {
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "BadPackets", "PacketPlayer spam");
			// The first violation stores 1; the ban test uses >, so a MaxVLToBan of 5 bans on the
			// sixth violation.
			if(VLUtil.badPackets.containsKey(player.getUniqueId())){
				VLUtil.badPackets.put(player.getUniqueId(), VLUtil.badPackets.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.badPackets.put(player.getUniqueId(), 1);
			}
			if(VLUtil.badPackets.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.BadPackets.MaxVLToBan")){
				CheckUtil.banPlayer(player);
				return;
			}
		}

	}

	@EventHandler
	public void onMove(PlayerMoveEvent e){
		Player player = e.getPlayer();
		if(e.isCancelled()) return;
		// Moves that keep both X and Z, such as pure vertical steps or head turns, are not
		// counted.
		if(e.getTo().getX() == e.getFrom().getX() && e.getTo().getZ() == e.getFrom().getZ()) return;
		if(CheckUtil.hasBypassPermission(player)) return;
		if(!CheckUtil.isEnabled("BadPackets")) return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.BadPackets.MaxTPSCheck")) return;
		if(CheckUtil.getPing(player) > 200) return;
		if(CheckUtil.fightingPlayers.contains(player.getUniqueId())) return;
		if(player.getAllowFlight()) return;
		if(player.isFlying()) return;
		if(player.getGameMode().equals(GameMode.CREATIVE)) return;

		if (moves.containsKey(player.getUniqueId())) {
			moves.put(player.getUniqueId(), moves.get(player.getUniqueId()) + 1);
		} else {
			moves.put(player.getUniqueId(), 1);
		}

		// The 36th counted horizontal move flags, and each later one does while the count stays
		// above 35.
		if (moves.get(player.getUniqueId()) > 35) {
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "BadPackets", "Max move packets");
			if(VLUtil.badPackets.containsKey(player.getUniqueId())){
				VLUtil.badPackets.put(player.getUniqueId(), VLUtil.badPackets.get(player.getUniqueId()) + 1);
			} else {
				VLUtil.badPackets.put(player.getUniqueId(), 1);
			}
			if(VLUtil.badPackets.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.BadPackets.MaxVLToBan")){
				CheckUtil.banPlayer(player);
				return;
			}
		}

	}

}
