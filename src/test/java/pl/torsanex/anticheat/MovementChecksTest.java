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
import org.junit.Test;

public class MovementChecksTest extends PluginTestCase {

    @Test
    public void badPackets() throws Exception {
        start();
        packet(new PacketPlayInFlying(), 24);
        assertWarned("BadPackets", "PacketPlayer spam");
    }

    @Test
    public void fly() throws Exception {
        start();
        packet(new PacketPlayInAbilities(), 1);
        assertWarned("Fly", "Invalid abilities packets");
        move(0, 0.45, 0);
        assertWarned("Fly", "Y Speed limit");
    }

    @Test
    public void inventoryMove() throws Exception {
        start();
        cheater.sprinting = true;
        InventoryClickEvent click = new InventoryClickEvent(cheater, new Inventory(InventoryType.PLAYER), false);
        call(click, 3);
        assertWarned("InventoryMove", "Clicking while sprinting");
        assertTrue(click.isCancelled());
    }

    @Test
    public void jesus() throws Exception {
        start();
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
        cheater.blocking = true;
        move(0.3, 0, 0);
        assertWarned("NoSlowDown", "Blocking while sprinting");
        assertEquals(0.5, cheater.getLocation().getX(), 0.0);
        cheater.blocking = false;
        cheater.sprinting = true;
        EntityShootBowEvent shot = new EntityShootBowEvent(cheater, 1f);
        call(shot);
        assertWarned("NoSlowDown", "Shoot sprint");
        assertTrue(shot.isCancelled());
    }

    @Test
    public void sneak() throws Exception {
        start();
        call(new PlayerToggleSneakEvent(cheater), 20);
        assertWarned("Sneak", "Too fast sneak toggling");
    }

    @Test
    public void speed() throws Exception {
        start();
        move(0.6, 0, 0);
        assertWarned("Speed", "Limit no sprint");
        assertEquals(0.5, cheater.getLocation().getX(), 0.0);
    }

    @Test
    public void step() throws Exception {
        start();
        block(0, 64, -1, Material.STONE);
        move(0, 0.25, 0);
        assertWarned("Step", "Y speed");
        assertEquals(64.0, cheater.getLocation().getY(), 0.0);
    }
}
