/*
 * Drives each combat check through PluginTestCase. Every test starts a fresh server, places the op
 * where the rule needs a target, fires the hit, swing, shot, click, eat or heal events or packets
 * for the cheater, and asserts the op's warning line for that check and description. The cheater
 * starts at the world's spawn and the op far away, so distances below are counted from x 0.5, y
 * 64, z 0.5. Several tests chain rules, so each later step runs with the state the earlier steps
 * left.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.Vector;
import org.junit.Test;

import pl.torsanex.anticheat.util.VLUtil;

public class CombatChecksTest extends PluginTestCase {

    @Test
    public void criticals() throws Exception {
        start();
        // The cheater hits while reporting no ground contact, with stone under the op two blocks
        // away; this combination is expected to be flagged as Packet.
        cheater.onGround = false;
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        block(2, 63, 0, Material.STONE);
        hit(cheater, admin);
        assertWarned("Criticals", "Packet");
    }

    @Test
    public void criticalsMiniHopAndInvalidFallDistance() throws Exception {
        start();
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        block(2, 63, 0, Material.STONE);
        cheater.teleport(new Location(world, 0.5, 64.5, 0.5));
        // Half a block above the floor with a fall distance of 0.05, the hit counts as a tiny hop;
        // a fall distance of 0.5 on the next flat move no longer matches the height and gives
        // Invalid fall distance.
        cheater.fallDistance = 0.05f;
        hit(cheater, admin);
        assertWarned("Criticals", "MiniHop");
        cheater.fallDistance = 0.5f;
        move(0.1, 0, 0);
        assertWarned("Criticals", "Invalid fall distance");
    }

    @Test
    public void fastBow() throws Exception {
        start();
        // Two shots with no tick between them fall in one second, so the second is the one over
        // the limit.
        call(new EntityShootBowEvent(cheater, 1f), 2);
        assertWarned("FastBow", "More than 1 shoot per sec");
    }

    @Test
    public void fastClick() throws Exception {
        start();
        // Sixteen left clicks within one second leave no warning; the seventeenth crosses the
        // swing limit.
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null), 16);
        assertTrue(admin.messages.isEmpty());
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null));
        assertWarned("FastClick", "Swing limit");
    }

    @Test
    public void fastEat() throws Exception {
        start();
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertWarned("FastEat", "More than 1 eat per sec");
    }

    @Test
    public void killAura() throws Exception {
        start();
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        // A hit with no swing animation before it flags InvalidSwing; after a swing, the same hit
        // still flags, now as InvalidPitch.
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidSwing");
        call(new PlayerAnimationEvent(cheater));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidPitch");
    }

    @Test
    public void killAuraHitRules() throws Exception {
        start();
        admin.teleport(new Location(world, 3.5, 64, 0.5));
        // The stone at head height stands between the cheater and the op three blocks away, so the
        // hit passes through a block.
        block(2, 65, 0, Material.STONE);
        hit(cheater, admin);
        assertWarned("KillAura", "ImpossibleFight");
        block(2, 65, 0, Material.AIR);
        call(new PlayerAnimationEvent(cheater));
        // Pitch -30 looks up at an op standing level in front, which gives InvalidRotation.
        cheater.teleport(new Location(world, 0.5, 64, 0.5, 0f, -30f));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidRotation");
        cheater.teleport(new Location(world, 0.5, 64, 0.5, 0f, 10f));
        // Hitting with the own inventory open flags InventoryHit.
        call(new InventoryClickEvent(cheater, new Inventory(InventoryType.PLAYER), false));
        hit(cheater, admin);
        assertWarned("KillAura", "InventoryHit");
        assertEquals(3, (int) VLUtil.killaura.get(cheater.getUniqueId()));

        // Far from the world's origin, where the second rotation rule is out of play: looking up
        // at a target a block higher in front is no InvalidRotation, hitting one behind is.
        cheater.closeInventory();
        admin.messages.clear();
        // The op is one block higher and two blocks ahead along +z, which yaw 0 faces, so pitch
        // -30 is no InvalidRotation here, though the hit still flags InvalidPitch.
        cheater.teleport(new Location(world, 10000.5, 64, 0.5, 0f, -30f));
        admin.teleport(new Location(world, 10000.5, 65, 2.5));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidPitch");
        // An op at -z stands behind a player facing +z.
        admin.teleport(new Location(world, 10000.5, 64, -1.5));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidRotation");
    }

    @Test
    public void killAuraLookPacketsAndHeuristicsWhileFighting() throws Exception {
        start();
        // The hit marks the cheater as fighting, and a lone look packet while fighting flags
        // Packet.
        hit(cheater, admin);
        packet(new PacketPlayInFlying.PacketPlayInLook(), 1);
        assertWarned("KillAura", "Packet");
        // Four looks with the pitch rising by a steady 6 (6, 12, 18, 24) trip the pitch heuristic.
        for (int pitch = 6; pitch <= 24; pitch += 6) {
            move(0, 0, 0, 0f, pitch);
        }
        assertWarned("KillAura", "Heuristics (Pitch)");
        // Seven moves with the yaw held still are no yaw heuristic; seven turns by a steady 0.5
        // each are.
        for (int i = 0; i < 7; i++) {
            move(0.1, 0, 0);
        }
        assertFalse(admin.messages.contains(warning("KillAura", "Heuristics (Yaw)")));
        for (int i = 1; i <= 7; i++) {
            move(0, 0, 0, i * 0.5f, 24f);
        }
        assertWarned("KillAura", "Heuristics (Yaw)");
    }

    @Test
    public void noKnockBack() throws Exception {
        start();
        // The velocity is read a tick after the hit, once the knockback is applied: walking at
        // 0.1 toward the attacker and then pushed back is no flag.
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        cheater.velocity = new Vector(0.1, 0, 0);
        hit(admin, cheater);
        // The knockback is set to -0.4, away from the op, before the tick in which the check reads
        // it.
        cheater.velocity = new Vector(-0.4, 0, 0);
        ticks(1);
        assertTrue(admin.messages.isEmpty());
        // Walking on at 0.1 toward an attacker on the other side, with no knockback taken, is.
        admin.teleport(new Location(world, -1.5, 64, 0.5));
        cheater.velocity = new Vector(-0.1, 0, 0);
        hit(admin, cheater);
        ticks(1);
        assertWarned("NoKnockBack", "Invalid XZ velocity");
    }

    @Test
    public void reach() throws Exception {
        start();
        // The op five blocks away along x is beyond the allowed damage distance.
        admin.teleport(new Location(world, 5.5, 64, 0.5));
        hit(cheater, admin);
        assertWarned("Reach", "Too high damage distance");
    }

    @Test
    public void reachForPlacingAndBreaking() throws Exception {
        start();
        // The stone at x 7 is 6.5 blocks from the cheater, too far both to place it and to break
        // it.
        call(new BlockPlaceEvent(block(7, 64, 0, Material.STONE), cheater));
        assertWarned("Reach", "Too high place distance");
        call(new BlockBreakEvent(world.getBlockAt(7, 64, 0), cheater));
        assertWarned("Reach", "Too high break distance");
    }

    @Test
    public void regen() throws Exception {
        start();
        // Two heals with no tick between them fall in one second.
        call(new EntityRegainHealthEvent(cheater), 2);
        assertWarned("Regen", "More than 1 heal per sec");
    }
}
