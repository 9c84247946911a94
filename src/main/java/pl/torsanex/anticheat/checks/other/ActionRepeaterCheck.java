/*
 * Flags players whose rotation changes noticeably in a move while their current yaw or pitch still
 * equals the value stored for them earlier, raising VLUtil.actionRepeater and banning once it
 * passes MaxVLToBan. Yaw and pitch are tested one after the other, each with its own counter, and
 * neither test cancels the move.
 */
package pl.torsanex.anticheat.checks.other;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class ActionRepeaterCheck implements Listener
{
	/**
	 * Yaw and pitch stored as doubles the first time in each second that a player passes the early
	 * returns. CheckUtil.clearAllOneSec empties these maps and the counts every second.
	 */
	public static Map<UUID, Double> yaw = new HashMap<>();
	public static Map<UUID, Double> pitch = new HashMap<>();
	public static Map<UUID, Integer> verboseYaw = new HashMap<>();
	public static Map<UUID, Integer> verbosePitch = new HashMap<>();

	@EventHandler
	public void onMove(PlayerMoveEvent e)
	{
		Player player = e.getPlayer();

		if(CheckUtil.hasBypassPermission(player))
			return;
		if(!CheckUtil.isEnabled("ActionRepeater"))
			return;
		if(TPSUtil.getTPS() < Main.getInstance().getConfig().getDouble("Config.Settings.ActionRepeater.MaxTPSCheck"))
			return;
		if(player.getAllowFlight())
			return;
		if(player.isFlying())
			return;
		if(player.getGameMode().equals(GameMode.CREATIVE))
			return;
		// Stored only when absent, so the first value seen stays the reference that later moves
		// compare against.
		if(!yaw.containsKey(player.getUniqueId()))
			yaw.put(player.getUniqueId(), (double)player.getLocation().getYaw());
		if(!pitch.containsKey(player.getUniqueId()))
			pitch.put(player.getUniqueId(), (double)player.getLocation().getPitch());
		// The yaw change, wrapped by CheckUtil.rotate180, made absolute and rounded by
		// CheckUtil.roundX, must exceed 2; then the current float yaw, widened to double, must
		// exactly equal the stored one.
		if(CheckUtil.roundX(Math.abs(CheckUtil.rotate180(e.getFrom().getYaw() - e.getTo().getYaw()))) > 2)
		{
			if(player.getLocation().getYaw() == yaw.get(player.getUniqueId()))
			{
				if(verboseYaw.containsKey(player.getUniqueId()))
					verboseYaw.put(player.getUniqueId(), verboseYaw.get(player.getUniqueId()) + 1);
				else
					verboseYaw.put(player.getUniqueId(), 1);
				// Strictly greater than 1, so the second match warns and counts.
				if(verboseYaw.get(player.getUniqueId()) > 1)
				{
					CheckUtil.warnOp(player, "ActionRepeater", "Repeating yaw packets");
					if(VLUtil.actionRepeater.containsKey(player.getUniqueId()))
						VLUtil.actionRepeater.put(player.getUniqueId(), VLUtil.actionRepeater.get(player.getUniqueId()) + 1);
					else
						VLUtil.actionRepeater.put(player.getUniqueId(), 1);
					if(VLUtil.actionRepeater.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.ActionRepeater.MaxVLToBan"))
					{
						CheckUtil.banPlayer(player);
						// Returning after a ban skips the pitch test for this move.
						return;
					}
				}
			}
		}
		// Pitch uses a lower threshold of 0.5 but needs more than 2 matches below, so the third
		// match is the first to warn.
		if(CheckUtil.roundX(Math.abs(CheckUtil.rotate180(e.getFrom().getPitch() - e.getTo().getPitch()))) > 0.5)
		{
			if(player.getLocation().getPitch() == pitch.get(player.getUniqueId()))
			{
				if(verbosePitch.containsKey(player.getUniqueId()))
					verbosePitch.put(player.getUniqueId(), verbosePitch.get(player.getUniqueId()) + 1);
				else
					verbosePitch.put(player.getUniqueId(), 1);
				if(verbosePitch.get(player.getUniqueId()) > 2)
				{
					CheckUtil.warnOp(player, "ActionRepeater", "Repeating pitch packets");
					if(VLUtil.actionRepeater.containsKey(player.getUniqueId()))
						VLUtil.actionRepeater.put(player.getUniqueId(), VLUtil.actionRepeater.get(player.getUniqueId()) + 1);
					else
						VLUtil.actionRepeater.put(player.getUniqueId(), 1);
					if(VLUtil.actionRepeater.get(player.getUniqueId()) > Main.getInstance().getConfig().getInt("Config.Settings.ActionRepeater.MaxVLToBan"))
					{
						CheckUtil.banPlayer(player);
						return;
					}
				}
			}
		}
	 }
}
