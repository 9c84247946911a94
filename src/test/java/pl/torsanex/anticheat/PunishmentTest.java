/*
 * Follows flags from the violation count to the warning and the ban. Warnings reach ops and
 * players with the warn permission at once. The ban command and its broadcast run on the next
 * tick, and only once the count is above MaxVLToBan, the ping is under MaxPingToBan and the player
 * is still online.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.junit.Test;

import pl.torsanex.anticheat.util.VLUtil;

/**
 * Warnings and punishment, through FastEat: its second eat in a second flags, and the shipped
 * MaxVLToBan is 2.
 */
public class PunishmentTest extends PluginTestCase {

    private static final String BROADCAST = "\u00A7cCheater \u00A77was banned by \u00A7cXorAntiCheat";

    @Test
    public void flagsWarnOpsAndPunishOnlyAboveMaxVLToBan() throws Exception {
        start();
        CraftPlayer staff = server.join("Staff", false);
        staff.permissions.add("xoranticheat.warn");
        // Three eats give two flags, each warned to the op and the staff but not the cheater; a VL
        // of 2 is not above the maximum, so no command runs.
        call(new PlayerItemConsumeEvent(cheater), 3);
        ticks(1);
        assertEquals(Arrays.asList(warning("FastEat", "More than 1 eat per sec"), warning("FastEat", "More than 1 eat per sec")), admin.messages);
        assertEquals(admin.messages, staff.messages);
        assertTrue(cheater.messages.isEmpty());
        assertTrue(server.commands.isEmpty());

        // A fourth eat raises the VL to 3, and the ban waits for the next tick.
        call(new PlayerItemConsumeEvent(cheater));
        assertTrue(server.commands.isEmpty());
        ticks(1);
        assertEquals(Collections.singletonList("ban Cheater Cheating"), server.commands);
        // The op holds the three warnings at indexes 0 to 2, and the broadcast follows at index 3.
        assertEquals(BROADCAST, admin.messages.get(3));
        assertEquals(Collections.singletonList(BROADCAST), cheater.messages);
    }

    @Test
    public void noWarningWhenWarnOpIsFalse() throws Exception {
        // With WarnOp off, no warning is sent, but the flag is still counted.
        start("Config.WarnOp", false);
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertTrue(admin.messages.isEmpty());
        assertEquals(1, (int) VLUtil.fastEat.get(cheater.getUniqueId()));
    }

    @Test
    public void aBypassingPlayerIsNotCheckedWhileIsBypassIsTrue() throws Exception {
        start();
        cheater.permissions.add("xoranticheat.bypass");
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertTrue(admin.messages.isEmpty());

        // With IsBypass false, the bypass permission no longer exempts the player.
        start("Config.IsBypass", false);
        cheater.permissions.add("xoranticheat.bypass");
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertWarned("FastEat", "More than 1 eat per sec");
    }

    @Test
    public void noPunishmentAtMaxPingToBanOrOnceThePlayerLeft() throws Exception {
        start();
        // At ping 300, four eats push the VL over the maximum, yet no ban follows.
        cheater.getHandle().ping = 300;
        call(new PlayerItemConsumeEvent(cheater), 4);
        ticks(1);
        assertTrue(server.commands.isEmpty());

        cheater.getHandle().ping = 299;
        // At ping 299 another flag lands, but the cheater quits before the tick.
        call(new PlayerItemConsumeEvent(cheater));
        server.quit(cheater);
        ticks(1);
        assertTrue(server.commands.isEmpty());
    }
}
