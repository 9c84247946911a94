/*
 * Checks the plugin's start and stop and its packet hook. Enabling writes the default config,
 * registers each enabled check and logs, and disabling logs too. A handler named after the player
 * sits in the player's channel just before packet_handler. It raises an event for each packet read
 * or written and passes the packet on, until the player quits.
 */
package pl.torsanex.anticheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_8_R3.PacketPlayInAbilities;
import net.minecraft.server.v1_8_R3.PacketPlayInFlying;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.Test;

import io.netty.channel.embedded.EmbeddedChannel;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.events.PacketWriteEvent;

public class StartTest extends PluginTestCase {

    @Test
    public void enablesWritesTheDefaultConfigRegistersEveryCheckAndDisables() throws Exception {
        // The console output goes to System.out, so a buffer takes its place while the server
        // starts and stops, and the finally block restores it even if the start fails.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            start();
            server.stop();
        } finally {
            System.setOut(console);
        }
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        // The shipped config enables 22 checks.
        assertEquals(22, plugin.checks);
        assertTrue(out.toString(), out.toString().contains("XorAntiCheat - Plugin by Vantor! (Enabling!)"));
        assertTrue(out.toString(), out.toString().contains("Loaded 22 checks!"));
        assertTrue(out.toString(), out.toString().contains("XorAntiCheat - Plugin by Vantor! (Disabling!)"));
    }

    @Test
    public void aDisabledCheckIsNotRegistered() throws Exception {
        // Turning Fly off leaves 21 checks, and the abilities packet that flags Fly now passes
        // without a warning.
        start("Config.Settings.Fly.Enabled", false);
        assertEquals(21, plugin.checks);
        packet(new PacketPlayInAbilities(), 1);
        assertTrue(admin.messages.isEmpty());
    }

    @Test
    public void packetsBothWaysFireEventsAndPassOnUntilThePlayerQuits() throws Exception {
        start();
        final List<Event> events = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onSended(PacketSendedEvent e) {
                events.add(e);
            }

            @EventHandler
            public void onWrite(PacketWriteEvent e) {
                events.add(e);
            }
        }, plugin);
        EmbeddedChannel channel = cheater.getHandle().playerConnection.networkManager.channel;
        List<String> names = channel.pipeline().names();
        assertEquals(names.indexOf("packet_handler") - 1, names.indexOf("Cheater"));

        Object sent = new PacketPlayInFlying();
        // Any outbound object fires the write event, not only a packet.
        Object written = new Object();
        channel.writeInbound(sent);
        channel.writeOutbound(written);
        assertEquals(2, events.size());
        assertSame(cheater, ((PacketSendedEvent) events.get(0)).getPlayer());
        assertSame(sent, ((PacketSendedEvent) events.get(0)).getPacket());
        assertSame(written, ((PacketWriteEvent) events.get(1)).getPacket());
        // Both objects come out of the channel unchanged after their events.
        assertSame(sent, channel.readInbound());
        assertSame(written, channel.readOutbound());

        // Quitting takes the player's handler out of the pipeline.
        server.quit(cheater);
        assertFalse(channel.pipeline().names().contains("Cheater"));
    }
}
