/*
 * Covers the checks on repeated turning, chest and place speed, block interaction, ping and
 * scaffolding. Each test fires events or packets for the cheater, asserts the op's warning, and
 * where the check cancels, asserts that the event is cancelled.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertTrue;

import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.Inventory;
import org.junit.Test;

public class OtherChecksTest extends PluginTestCase {

    @Test
    public void actionRepeater() throws Exception {
        start();
        // Yaw 10, then 0, then 10 again: going back to an angle already held within the second
        // flags repeating yaw.
        move(0, 0, 0, 10f, 0f);
        move(0, 0, 0, 0f, 0f);
        move(0, 0, 0, 10f, 0f);
        assertWarned("ActionRepeater", "Repeating yaw packets");
        // With yaw held at 10, the pitch alternates 10, 0, 10, 0, 10.
        for (int i = 0; i < 5; i++) {
            move(0, 0, 0, 10f, i % 2 == 0 ? 10f : 0f);
        }
        assertWarned("ActionRepeater", "Repeating pitch packets");

        // The stored angles and counts last one second: turning away from the first angle again
        // a second later is no repeat.
        start();
        move(0, 0, 0, 10f, 0f);
        // Twenty ticks clear the stored yaw before the turn back.
        ticks(20);
        move(0, 0, 0, 0f, 0f);
        move(0, 0, 0, 10f, 0f);
        assertTrue(admin.messages.isEmpty());
    }

    @Test
    public void chestStealer() throws Exception {
        start();
        InventoryClickEvent click = new InventoryClickEvent(cheater, new Inventory(InventoryType.CHEST), true);
        // Six shift-clicks in a chest within one second are one over five; the event is cancelled.
        call(click, 6);
        assertWarned("ChestStealer", "More than 5 clicks in one second");
        assertTrue(click.isCancelled());
    }

    @Test
    public void fastPlace() throws Exception {
        start();
        BlockPlaceEvent place = new BlockPlaceEvent(block(1, 64, 0, Material.STONE), cheater);
        // Nine places within one second flag, and the place is cancelled.
        call(place, 9);
        assertWarned("FastPlace", "Block place limit");
        assertTrue(place.isCancelled());
    }

    @Test
    public void interact() throws Exception {
        start();
        // A place at 1,64,0 is followed by a right-click on the stone at 0,63,2, which is not the
        // placed block.
        call(new BlockPlaceEvent(block(1, 64, 0, Material.STONE), cheater));
        call(new PlayerInteractEvent(cheater, Action.RIGHT_CLICK_BLOCK, block(0, 63, 2, Material.STONE)));
        assertWarned("Interact", "Not looking at placed block");
    }

    @Test
    public void interactBreakingAndTooManyInteracts() throws Exception {
        start();
        Block stone = block(0, 63, 2, Material.STONE);
        call(new BlockBreakEvent(block(1, 64, 0, Material.STONE), cheater));
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_BLOCK, stone));
        assertWarned("Interact", "Not looking at breaked block");
        admin.messages.clear();
        // Forty more clicks on the same stone pass within the second; the next one is over the
        // limit.
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_BLOCK, stone), 40);
        assertTrue(admin.messages.isEmpty());
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_BLOCK, stone));
        assertWarned("Interact", "Too many interacts");
    }

    @Test
    public void pingSpoof() throws Exception {
        start();
        // At ping 250, 101 flying packets with no tick between them flag a spoofed ping.
        cheater.getHandle().ping = 250;
        packet(new PacketPlayInFlying(), 101);
        assertWarned("PingSpoof", "Spoofing ping");
    }

    @Test
    public void scaffold() throws Exception {
        start();
        // Looking down at pitch 80, a place followed by a position-look packet flags Invalid
        // pitch.
        cheater.teleport(new Location(world, 0.5, 64, 0.5, 0f, 80f));
        call(new BlockPlaceEvent(block(0, 63, 0, Material.STONE), cheater));
        packet(new PacketPlayInFlying.PacketPlayInPositionLook(), 1);
        assertWarned("Scaffold", "Invalid pitch");
        // A hotbar switch followed by four places gives Switching while placing.
        call(new PlayerItemHeldEvent(cheater));
        call(new BlockPlaceEvent(block(1, 63, 0, Material.STONE), cheater), 4);
        assertWarned("Scaffold", "Switching while placing");
    }
}
