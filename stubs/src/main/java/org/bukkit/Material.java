/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): the block and item types in
 * use, with their 1.8 numeric ids.
 */
package org.bukkit;

public enum Material {
    AIR(0, false),
    STONE(1, true),
    WATER(8, false),
    STATIONARY_WATER(9, false),
    LAVA(10, false),
    STATIONARY_LAVA(11, false),
    BED_BLOCK(26, true),
    PISTON_STICKY_BASE(29, true),
    WEB(30, false),
    PISTON_BASE(33, true),
    PISTON_EXTENSION(34, true),
    PISTON_MOVING_PIECE(36, true),
    SNOW(78, false),
    SLIME_BLOCK(165, true),
    DIAMOND_PICKAXE(278, false),
    EGG(344, false),
    BED(355, false);

    private final int id;
    private final boolean solid;

    Material(int id, boolean solid) {
        this.id = id;
        this.solid = solid;
    }

    public int getId() {
        return id;
    }

    public boolean isSolid() {
        return solid;
    }
}
