/*
 * Keeps one count map per detection name; clearVL starts the periodic reset and should be called
 * once, since each call schedules another repeating task.
 */
package pl.torsanex.anticheat.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

import pl.torsanex.anticheat.Main;

/**
 * Per-check violation counts keyed by player UUID, shared statically, with every map emptied
 * together once a minute. The maps that packet handlers write, on the Netty thread, are concurrent.
 */
public class VLUtil {

	/**
	 * A key absent from a map means no count recorded for that player since the last reset.
	 */
	public static Map<UUID, Integer> killaura = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> fastClick = new HashMap<>();
	public static Map<UUID, Integer> noKnockback = new HashMap<>();
	public static Map<UUID, Integer> fastEat = new HashMap<>();
	public static Map<UUID, Integer> reach = new HashMap<>();
	public static Map<UUID, Integer> regen = new HashMap<>();
	public static Map<UUID, Integer> fastBow = new HashMap<>();
	public static Map<UUID, Integer> criticals = new HashMap<>();
	public static Map<UUID, Integer> speed = new HashMap<>();
	public static Map<UUID, Integer> badPackets = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> fly = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> inventoryMove = new HashMap<>();
	public static Map<UUID, Integer> jesus = new HashMap<>();
	public static Map<UUID, Integer> step = new HashMap<>();
	public static Map<UUID, Integer> sneak = new HashMap<>();
	public static Map<UUID, Integer> noSlowdown = new HashMap<>();
	public static Map<UUID, Integer> interact = new HashMap<>();
	public static Map<UUID, Integer> scaffold = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> fastPlace = new HashMap<>();
	public static Map<UUID, Integer> chestStealer = new HashMap<>();
	public static Map<UUID, Integer> pingSpoof = new ConcurrentHashMap<>();
	public static Map<UUID, Integer> actionRepeater = new HashMap<>();

	/**
	 * Period is in ticks: delay 0 runs the first clear at once, and 60*20 = 1200 ticks is one
	 * minute at 20 ticks per second.
	 */
	public static void clearVL(){
		// The synchronous scheduler runs the body on the main server thread, so the plain HashMap
		// fields are cleared on that thread.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
			
			@Override
			public void run() {
				// Maps are cleared one after another, not as one step, so another thread can add a
				// count to a map already cleared in this pass.
				killaura.clear();
				fastClick.clear();
				noKnockback.clear();
				fastEat.clear();
				reach.clear();
				regen.clear();
				fastBow.clear();
				criticals.clear();
				speed.clear();
				badPackets.clear();
				fly.clear();
				inventoryMove.clear();
				jesus.clear();
				step.clear();
				sneak.clear();
				noSlowdown.clear();
				interact.clear();
				scaffold.clear();
				fastPlace.clear();
				chestStealer.clear();
				pingSpoof.clear();
				actionRepeater.clear();
			}
		}, 0, 60*20);
	}
}
