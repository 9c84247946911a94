/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a world of blocks, all air
 * until set.
 */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final Difficulty difficulty = Difficulty.NORMAL;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The type stored at a block position; blocks never set are air. */
    public Material getTypeAt(int x, int y, int z) {
        Material type = blocks.get(x + "," + y + "," + z);
        return type == null ? Material.AIR : type;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }
}
