/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): one block position of a world.
 */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    /**
     * Only stores the type, whereas the server's block also runs physics updates for neighbours.
     */
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Deprecated
    public int getTypeId() {
        return getType().getId();
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /** The block's minimum corner. */
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.STATIONARY_WATER || type == Material.LAVA || type == Material.STATIONARY_LAVA;
    }
}
