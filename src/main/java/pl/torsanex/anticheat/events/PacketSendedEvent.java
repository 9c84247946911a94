/*
 * Bukkit event that pairs a player with a raw packet object, left untyped so listeners must cast
 * it to the packet class they expect.
 */
package pl.torsanex.anticheat.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PacketSendedEvent extends Event{

	private Player p;
	private static final HandlerList handlers = new HandlerList();
	private Object packet;

	public PacketSendedEvent(Player p, Object packet) {
		this.p = p;
		this.packet = packet;
	}

	public Player getPlayer(){
		return p;
	}

	public Object getPacket(){
		return packet;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	/**
	 * Bukkit finds this static method by reflection to register listeners, so it must return the
	 * same list as getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
