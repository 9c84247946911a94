/*
 * Checks each movement rule by feeding the cheater's moves, packets and toggles through
 * PluginTestCase and asserting the op's warning line. Where a check is expected to undo a move or
 * cancel an event, the test also asserts that the position stayed put or that the event was
 * cancelled. Each move is an offset from the cheater's current place, so it builds on the previous
 * one unless the test teleports the cheater back.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.minecraft.server.v1_8_R3.PacketPlayInAbilities;
import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.Test;

public class MovementChecksTest extends PluginTestCase {

    @Test
    public void badPackets() throws Exception {
        start();
        // Twenty-four flying packets with no tick between them give PacketPlayer spam.
        packet(new PacketPlayInFlying(), 24);
        assertWarned("BadPackets", "PacketPlayer spam");
    }

    @Test
    public void badPacketsMaxMovePackets() throws Exception {
        start();
        // Thirty-five moves pass without a warning; the thirty-sixth is over the move packet limit
        // and is pulled back, leaving X where it was before it.
        for (int i = 0; i < 35; i++) {
            move(0.1, 0, 0);
        }
        assertTrue(admin.messages.isEmpty());
        Location before = cheater.getLocation();
        move(0.1, 0, 0);
        assertWarned("BadPackets", "Max move packets");
        assertEquals(before.getX(), cheater.getLocation().getX(), 0.0);
    }

    @Test
    public void fly() throws Exception {
        start();
        // One abilities packet is enough to flag, and a 0.45 rise in a single move is over the Y
        // speed limit.
        packet(new PacketPlayInAbilities(), 1);
        assertWarned("Fly", "Invalid abilities packets");
        move(0, 0.45, 0);
        assertWarned("Fly", "Y Speed limit");
    }

    @Test
    public void flyMoveRules() throws Exception {
        start();
        // A downward velocity of 1.5 flags Velocity even on a flat move.
        cheater.velocity = new Vector(0, -1.5, 0);
        move(0.1, 0, 0);
        assertWarned("Fly", "Velocity");
        cheater.velocity = new Vector();
        cheater.teleport(new Location(world, 0.5, 64, 0.5));
        // A 0.6 drop from block height gives onGround spoof.
        move(0, -0.6, 0);
        assertWarned("Fly", "onGround spoof");

        cheater.onGround = false;
        cheater.teleport(new Location(world, 0.5, 64.5, 0.5));
        // Off the ground at 64.5, six rises of 0.05 each flag Block limit.
        for (int i = 0; i < 6; i++) {
            move(0, 0.05, 0);
        }
        assertWarned("Fly", "Block limit");

        cheater.onGround = true;
        cheater.teleport(new Location(world, 0.5, 64.5, 0.5));
        // Nine flat moves half a block above the floor exceed the air ticks limit, even with
        // onGround true.
        for (int i = 0; i < 9; i++) {
            move(0.1, 0, 0);
        }
        assertWarned("Fly", "Air ticks limit");

        cheater.teleport(new Location(world, 0.5, 64, 0.5));
        // A slow 0.125 fall is flagged as Glide.
        move(0, -0.125, 0);
        assertWarned("Fly", "Glide");
    }

    @Test
    public void inventoryMove() throws Exception {
        start();
        cheater.sprinting = true;
        // Three clicks in the own inventory while sprinting flag, and the click event ends up
        // cancelled.
        InventoryClickEvent click = new InventoryClickEvent(cheater, new Inventory(InventoryType.PLAYER), false);
        call(click, 3);
        assertWarned("InventoryMove", "Clicking while sprinting");
        assertTrue(click.isCancelled());
    }

    @Test
    public void jesus() throws Exception {
        start();
        // Two layers of still water lie under x 0 to 2. At 63.9, just below the water's top at 64,
        // four level moves of 0.2 count as walking on water.
        for (int x = 0; x < 3; x++) {
            block(x, 62, 0, Material.STATIONARY_WATER);
            block(x, 63, 0, Material.STATIONARY_WATER);
        }
        cheater.teleport(new Location(world, 0.5, 63.9, 0.5));
        for (int i = 0; i < 4; i++) {
            move(0.2, 0, 0);
        }
        assertWarned("Jesus", "Walking on water");
    }

    @Test
    public void noSlowDown() throws Exception {
        start();
        // Blocking during a 0.3 move flags, and the cheater is set back to x 0.5.
        cheater.blocking = true;
        move(0.3, 0, 0);
        assertWarned("NoSlowDown", "Blocking while sprinting");
        assertEquals(0.5, cheater.getLocation().getX(), 0.0);
        cheater.blocking = false;
        cheater.sprinting = true;
        // Shooting while sprinting flags and cancels the shot.
        EntityShootBowEvent shot = new EntityShootBowEvent(cheater, 1f);
        call(shot);
        assertWarned("NoSlowDown", "Shoot sprint");
        assertTrue(shot.isCancelled());
        cheater.sprinting = false;
        cheater.teleport(new Location(world, 0.5, 64, 0.5));
        // A cobweb fills the cheater's own block, and a 0.15 move through it is over the web
        // speed.
        block(0, 64, 0, Material.WEB);
        move(0.15, 0, 0);
        assertWarned("NoSlowDown", "Web speed");
    }

    @Test
    public void sneak() throws Exception {
        start();
        // Twenty toggles with no tick between them are too fast.
        call(new PlayerToggleSneakEvent(cheater), 20);
        assertWarned("Sneak", "Too fast sneak toggling");
    }

    @Test
    public void speed() throws Exception {
        start();
        // A 0.6 move without sprint is over the limit and is undone.
        move(0.6, 0, 0);
        assertWarned("Speed", "Limit no sprint");
        assertEquals(0.5, cheater.getLocation().getX(), 0.0);
    }

    @Test
    public void walkAlongZAwayFromSpawn() throws Exception {
        start();
        // Away from spawn, a move along -z lands exactly 0.2 further. A 0.1 move while blocking
        // draws no warning, and 0.6 flags just as it does at spawn.
        cheater.teleport(new Location(world, 70.5, 64, -10.5));
        block(70, 63, -11, Material.STONE);
        move(0, 0, -0.2);
        assertEquals(-10.7, cheater.getLocation().getZ(), 1e-9);
        cheater.blocking = true;
        move(0, 0, -0.1);
        assertTrue(admin.messages.toString(), admin.messages.isEmpty());
        cheater.blocking = false;
        move(0, 0, -0.6);
        assertWarned("Speed", "Limit no sprint");
    }

    @Test
    public void speedRules() throws Exception {
        start();
        cheater.sprinting = true;
        move(0.7, 0, 0);
        assertWarned("Speed", "Limit sprint");
        cheater.sneaking = true;
        move(0.1, 0, 0);
        assertWarned("Speed", "Sprinting while sneaking");
        cheater.sneaking = false;
        cheater.sprinting = false;
        // A move of 0.45 without sprint is flagged as BunnyHop, though it is below the 0.6 that
        // trips the plain limit.
        move(0.45, 0, 0);
        assertWarned("Speed", "BunnyHop no sprint");
        cheater.sprinting = true;
        // Sprinting over stone with a fall distance of 0.05, a 0.2 move gives BunnyHop sprint.
        cheater.fallDistance = 0.05f;
        block(0, 63, 0, Material.STONE);
        move(0.2, 0, 0);
        assertWarned("Speed", "BunnyHop sprint");
        cheater.fallDistance = 0;
        // Even with jump boost, a 0.5 rise is too high, and a 0.3 rise with 0.1 sideways starts
        // the jump too fast.
        cheater.potionEffects.add(PotionEffectType.JUMP);
        move(0, 0.5, 0);
        assertWarned("Speed", "Too high jump distance");
        move(0.1, 0.3, 0.1);
        assertWarned("Speed", "Too high jump start speed");
    }

    @Test
    public void step() throws Exception {
        start();
        // Stone stands beside the cheater at z -1. A 0.25 rise flags Y speed and is undone,
        // leaving y at 64.
        block(0, 64, -1, Material.STONE);
        move(0, 0.25, 0);
        assertWarned("Step", "Y speed");
        assertEquals(64.0, cheater.getLocation().getY(), 0.0);
    }
}
