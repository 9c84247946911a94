/*
 * Watches player moves and PacketSendedEvents for signs of flight, cancelling the move, sending
 * the player back and raising a per-player count in VLUtil.fly that leads to a ban once it passes
 * the configured MaxVLToBan. onMove first returns early for many excluded cases, then tests one
 * else-if chain, so at most one rule fires per move. The verbose and airTicks maps hold per-player
 * counters that must build up across moves before their rules punish.
 */
package pl.torsanex.anticheat.checks.movement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.PacketPlayInAbilities;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class FlyCheck implements Listener
{
	/**
	 * Per-player count of moves that met the rising-in-air rule; it punishes only once the count
	 * exceeds 5, so the sixth qualifying move is the first cancelled.
	 */
	public static Map<UUID, Integer> verbose = new HashMap<>();
	/**
	 * Per-player count of moves that met the air-below rule; punishment starts once it exceeds 8.
	 */
	public static Map<UUID, Integer> airTicks = new HashMap<>();

	@EventHandler
	public void onMove(PlayerMoveEvent e)
	{
		Player player = e.getPlayer();
		// Larger Y minus smaller Y, so never negative: from 64.0 to 64.5 and from 64.5 to 64.0
		// both give 0.5.
		Double y_speed = (e.getFrom().getY() > e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY()) - (e.getFrom().getY() < e.getTo().getY() ? e.getFrom().getY() : e.getTo().getY());
		if(e.isCancelled())
			return;
		if(CheckUtil.hasBypassPermission(player))
			return;
		if(!CheckUtil.isEnabled("Fly"))
			return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Fly.MaxTPSCheck"))
			return;
		if(player.isInsideVehicle())
			return;
		if(player.getGameMode().equals(GameMode.CREATIVE))
			return;
		if(player.isFlying())
			return;
		if(player.getAllowFlight())
			return;
		if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SLIME_BLOCK))
			return;
		if(player.hasPotionEffect(PotionEffectType.JUMP))
			return;
		if(CheckUtil.isPistonNear(e.getFrom().getBlock()))
			return;
		if(CheckUtil.fightingPlayers.contains(player.getUniqueId()))
			return;
		if(CheckUtil.consumingPlayers.contains(player.getUniqueId()))
			return;
		if(CheckUtil.shootedPlayers.contains(player.getUniqueId()))
			return;
		// Velocity rule: falling faster than -1.0 while fall distance is still zero, or the exact
		// velocity -0.0784000015258789 together with a Y change over one block in one move.
		if(((player.getVelocity().getY() < -1.0 && player.getFallDistance() == 0.0) || (player.getVelocity().getY() == -0.0784000015258789 && Math.abs(e.getFrom().getY() - e.getTo().getY()) > 1)))
		{
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Velocity");
			// An absent key starts at 1, otherwise one is added; the test is strictly greater, so
			// with MaxVLToBan 10 the ban comes on the eleventh violation.
			if(VLUtil.fly.containsKey(player.getUniqueId()))
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			else
				VLUtil.fly.put(player.getUniqueId(), 1);
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
			{
				CheckUtil.banPlayer(player);
				return;
			}
		}
		else if((player.isOnGround() && player.getFallDistance() == 0.0 && player.getLocation().clone().add(0, -4, 0).getBlock().getType().equals(Material.AIR) && player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR) && !CheckUtil.hasBlocksNear(player.getLocation()) && player.getLocation().getY() % 1 > 0.0 && y_speed > 0.1) || Math.abs(e.getFrom().getY() - e.getTo().getY()) > 0.5 && player.isOnGround() || Math.abs(e.getFrom().getY() - e.getTo().getY()) > 0.5 && player.getFallDistance() == 0.0)
		{
			// Since && binds before ||, three alternatives reach here: the long ground clause (on
			// ground, no fall distance, air one and four blocks below, no blocks near, a
			// fractional Y such as 64.3 and over 0.1 vertical movement), or over 0.5 vertical
			// movement while on ground, or over 0.5 with zero fall distance.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "onGround spoof");
			if(VLUtil.fly.containsKey(player.getUniqueId()))
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			else
				VLUtil.fly.put(player.getUniqueId(), 1);
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
			{
				CheckUtil.banPlayer(player);
				return;
			}
		}
		else if(y_speed > 0.42 && e.getFrom().getY() < e.getTo().getY() && !CheckUtil.hasInvalidBlocksNear(player))
		{
			// Reached by rising more than 0.42 in one move when CheckUtil.hasInvalidBlocksNear
			// reports false.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Y Speed limit");
			if(VLUtil.fly.containsKey(player.getUniqueId()))
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			else
				VLUtil.fly.put(player.getUniqueId(), 1);
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
			{
				CheckUtil.banPlayer(player);
				return;
			}
		}
		else if(CheckUtil.isInAir(player) && player.getLocation().getY() % 1 > 0.0 && player.getFallDistance() == 0.0 && e.getFrom().getY() < e.getTo().getY())
		{
			// Reached when rising at a fractional height with zero fall distance while
			// CheckUtil.isInAir is true; counted rather than punished at once.
			if(verbose.containsKey(player.getUniqueId()))
				verbose.put(player.getUniqueId(), verbose.get(player.getUniqueId()) + 1);
			else
				verbose.put(player.getUniqueId(), 1);
			if(verbose.get(player.getUniqueId()) > 5)
			{
				e.setCancelled(true);
				player.teleport(e.getFrom());
				CheckUtil.teleportYBack(player);
				CheckUtil.warnOp(player, "Fly", "Block limit");
				if(VLUtil.fly.containsKey(player.getUniqueId()))
					VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
				else
					VLUtil.fly.put(player.getUniqueId(), 1);
				if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
				{
					CheckUtil.banPlayer(player);
					return;
				}
			}
		}
		else if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR) && player.getLocation().getY() % 1 > 0.0)
		{
			// Only rising moves, or falling or level moves while the player reports being on
			// ground, add an air tick.
			if(e.getFrom().getY() < e.getTo().getY() || (e.getFrom().getY() > e.getTo().getY() && player.isOnGround()) || (e.getFrom().getY() == e.getTo().getY() && player.isOnGround()))
			{
				if(airTicks.containsKey(player.getUniqueId()))
					airTicks.put(player.getUniqueId(), airTicks.get(player.getUniqueId()) + 1);
				else
					airTicks.put(player.getUniqueId(), 1);
				if(airTicks.get(player.getUniqueId()) > 8)
				{
					e.setCancelled(true);
					player.teleport(e.getFrom());
					CheckUtil.teleportYBack(player);
					CheckUtil.warnOp(player, "Fly", "Air ticks limit");
					if(VLUtil.fly.containsKey(player.getUniqueId()))
						VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
					else
						VLUtil.fly.put(player.getUniqueId(), 1);
					if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
					{
						CheckUtil.banPlayer(player);
						return;
					}
				}
			}
		}
		else if(e.getTo().getY() - e.getFrom().getY() == -0.125 && e.getTo().clone().subtract(0, 1, 0).getBlock().getType().equals(Material.AIR))
		{
			// Reached by a drop of exactly 0.125 with air below the destination; the equality is
			// exact, so a drop of 0.124 does not match.
			e.setCancelled(true);
			player.teleport(e.getFrom());
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Glide");
			if(VLUtil.fly.containsKey(player.getUniqueId()))
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			else
				VLUtil.fly.put(player.getUniqueId(), 1);
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
			{
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}

	/**
	 * Any PacketPlayInAbilities from a player passing these returns is a violation; unlike onMove
	 * nothing is cancelled and there is no teleport to a from location, only
	 * CheckUtil.teleportYBack.
	 */
	@EventHandler
	public void onPacket(PacketSendedEvent e)
	{
		Player player = e.getPlayer();
		if(CheckUtil.hasBypassPermission(player))
			return;
		if(!CheckUtil.isEnabled("Fly"))
			return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.Fly.MaxTPSCheck"))
			return;
		if(player.isInsideVehicle())
			return;
		if(player.getGameMode().equals(GameMode.CREATIVE))
			return;
		if(player.isFlying())
			return;
		if(player.getAllowFlight())
			return;
		if(e.getPacket() instanceof PacketPlayInAbilities)
		{
			CheckUtil.teleportYBack(player);
			CheckUtil.warnOp(player, "Fly", "Invalid abilities packets");
			if(VLUtil.fly.containsKey(player.getUniqueId()))
				VLUtil.fly.put(player.getUniqueId(), VLUtil.fly.get(player.getUniqueId()) + 1);
			else
				VLUtil.fly.put(player.getUniqueId(), 1);
			if(VLUtil.fly.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.Fly.MaxVLToBan"))
			{
				CheckUtil.banPlayer(player);
				return;
			}
		}
	}
}
