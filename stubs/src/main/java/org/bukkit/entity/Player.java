/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a connected player. Its state
 * is kept in public fields that the server, or a test acting as one, sets directly.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends HumanEntity {

    private final String name;
    public boolean op;
    public boolean online = true;
    public boolean allowFlight;
    public boolean flying;
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean onGround = true;
    public float fallDistance;
    public Vector velocity = new Vector();
    public boolean sprinting;
    public boolean sneaking;
    public boolean blocking;
    public boolean sleeping;
    public boolean insideVehicle;
    public int fireTicks;
    public ItemStack itemInHand = new ItemStack(Material.AIR);
    public final Set<String> permissions = new HashSet<>();
    public final Set<PotionEffectType> potionEffects = new HashSet<>();
    /** Every chat line sent to this player, oldest first. */
    public final List<String> messages = new ArrayList<>();

    public Player(String name, UUID uniqueId, Location location) {
        super(uniqueId, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** A permission nobody granted is held by ops alone, as the server's default has it. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean isOnline() {
        return online;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public double getEyeHeight() {
        return 1.62;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public boolean isInsideVehicle() {
        return insideVehicle;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.contains(type);
    }

    /** Closing the open inventory tells the listeners, as the server does. */
    public void closeInventory() {
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
    }

    /** The other online players whose position lies within the given distance on each axis. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        Location here = getLocation();
        for (Player other : Bukkit.getOnlinePlayers()) {
            Location there = other.getLocation();
            if (other != this && there.getWorld() == here.getWorld() && Math.abs(there.getX() - here.getX()) <= x
                    && Math.abs(there.getY() - here.getY()) <= y && Math.abs(there.getZ() - here.getZ()) <= z) {
                nearby.add(other);
            }
        }
        return nearby;
    }

    /** True when no solid block stands between this player's eyes and the other's eyes or feet. */
    public boolean hasLineOfSight(Entity other) {
        Location eye = getEyeLocation();
        Location target = other instanceof Player ? ((Player) other).getEyeLocation() : other.getLocation();
        double distance = eye.distance(target);
        Vector step = target.toVector().subtract(eye.toVector());
        return distance == 0 || trace(eye, step.getX() / distance, step.getY() / distance, step.getZ() / distance, distance, true) == null;
    }

    /**
     * The first block along the view that is not air (the transparent set is read as air alone),
     * or the last block in reach when there is none.
     */
    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        Block hit = trace(eye, direction.getX(), direction.getY(), direction.getZ(), maxDistance, false);
        return hit != null ? hit : eye.add(direction.getX() * maxDistance, direction.getY() * maxDistance, direction.getZ() * maxDistance).getBlock();
    }

    private static Block trace(Location start, double dx, double dy, double dz, double distance, boolean solidOnly) {
        for (double d = 0; d <= distance; d += 0.05) {
            Block block = start.clone().add(dx * d, dy * d, dz * d).getBlock();
            if (solidOnly ? block.getType().isSolid() : block.getType() != Material.AIR) {
                return block;
            }
        }
        return null;
    }
}
