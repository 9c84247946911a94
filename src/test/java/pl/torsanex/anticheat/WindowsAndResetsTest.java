/*
 * Times the plugin's timed state against server ticks: the hit, eat and shot exemption windows,
 * the inventory mark lifted by closing, counters cleared each second, violation counts cleared
 * each minute, and checks skipped while the measured TPS is below MaxTPSCheck. Each tick count is
 * chosen so that one assertion falls one tick before the state changes and the next falls on the
 * tick it changes.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.junit.Test;

import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

/**
 * CheckUtil's exemption windows, the per-second and per-minute resets, and the TPS guard.
 */
public class WindowsAndResetsTest extends PluginTestCase {

    @Test
    public void anAttackerIsFightingForTwentyTicksThenCorrected() throws Exception {
        start();
        hit(cheater, admin);
        // The cheater sneaks while fighting; once the 20-tick window closes, the player is set
        // back to not sneaking and sprinting.
        cheater.sneaking = true;
        ticks(19);
        assertTrue(CheckUtil.fightingPlayers.contains(cheater.getUniqueId()));
        ticks(1);
        assertFalse(CheckUtil.fightingPlayers.contains(cheater.getUniqueId()));
        assertFalse(cheater.sneaking);
        assertTrue(cheater.sprinting);
    }

    @Test
    public void consumingShotAndInventoryWindows() throws Exception {
        start();
        call(new PlayerItemConsumeEvent(cheater));
        // Projectile damage marks the cheater as shot, while fall damage to the op leaves the op
        // unmarked.
        call(new EntityDamageEvent(cheater, DamageCause.PROJECTILE));
        call(new EntityDamageEvent(admin, DamageCause.FALL));
        call(new InventoryClickEvent(cheater, new Inventory(InventoryType.PLAYER), false));
        assertFalse(CheckUtil.shootedPlayers.contains(admin.getUniqueId()));
        // Eating and the shot start together: the eating mark ends at tick 40 (39 + 1), and the
        // shot mark at tick 60 (40 + 19 + 1).
        ticks(39);
        assertTrue(CheckUtil.consumingPlayers.contains(cheater.getUniqueId()));
        ticks(1);
        assertFalse(CheckUtil.consumingPlayers.contains(cheater.getUniqueId()));
        ticks(19);
        assertTrue(CheckUtil.shootedPlayers.contains(cheater.getUniqueId()));
        ticks(1);
        assertFalse(CheckUtil.shootedPlayers.contains(cheater.getUniqueId()));
        // The inventory mark has no timeout, and only the close event clears it.
        assertTrue(CheckUtil.inventoryPlayers.contains(cheater.getUniqueId()));
        call(new InventoryCloseEvent(cheater));
        assertFalse(CheckUtil.inventoryPlayers.contains(cheater.getUniqueId()));
    }

    @Test
    public void countersAreEmptiedEveryTwentyTicks() throws Exception {
        start();
        PlayerInteractEvent click = new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null);
        // Sixteen clicks, then a seventeenth at tick 19, all fall in one second and give one
        // warning; after tick 20 the count starts again from zero.
        call(click, 16);
        ticks(19);
        call(click);
        assertEquals(1, admin.messages.size());
        ticks(1);
        call(click);
        assertEquals(1, admin.messages.size());
    }

    @Test
    public void violationsAreEmptiedEveryMinute() throws Exception {
        start();
        // Seventeen clicks give one FastClick VL. It is still there after 1199 ticks and gone at
        // 1200, one minute at 20 ticks per second.
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null), 17);
        ticks(1199);
        assertEquals(1, (int) VLUtil.fastClick.get(cheater.getUniqueId()));
        ticks(1);
        assertNull(VLUtil.fastClick.get(cheater.getUniqueId()));
    }

    @Test
    public void checksSkipWhileTheServerRunsBelowMaxTPSCheck() throws Exception {
        start();
        assertEquals(20.0, TPSUtil.getTPS(), 0.0);
        // Ticks 100 ms apart let about ten ticks fit into the first full second of real time, so
        // the measured TPS falls to about half of 20.
        for (int i = 0; i < 13; i++) {
            server.tick();
            Thread.sleep(100);
        }
        assertTrue("TPS " + TPSUtil.getTPS(), TPSUtil.getTPS() < 18.0);
        // Two eats that would flag FastEat give no warning while the TPS is low.
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertTrue(admin.messages.isEmpty());
    }
}
