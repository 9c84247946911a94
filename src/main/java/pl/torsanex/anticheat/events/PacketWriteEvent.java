/*
 * Bukkit event holding a player and an untyped packet, built the same way as the sent-packet event
 * but with its own handler list.
 */
package pl.torsanex.anticheat.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PacketWriteEvent extends Event{

	private Player p;
	private static final HandlerList handlers = new HandlerList();
	private Object packet;

	public PacketWriteEvent(Player p, Object packet) {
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
	 * The static lookup Bukkit calls when registering listeners; it shares one list with every
	 * instance through getHandlers.
	 */
	public static HandlerList getHandlerList() {
		return handlers;
	}
}
