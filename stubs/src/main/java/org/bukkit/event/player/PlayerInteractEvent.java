/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a player clicked, into the air
 * or on a block.
 */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent {

    private final Action action;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, Block clickedBlock) {
        super(player);
        this.action = action;
        this.clickedBlock = clickedBlock;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    /** A click with no block to use reads as cancelled, as the server reports it. */
    @Override
    public boolean isCancelled() {
        return clickedBlock == null || super.isCancelled();
    }
}
