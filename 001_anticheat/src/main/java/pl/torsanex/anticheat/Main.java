/*
 * Entry point of the anti-cheat plugin. On enable it saves the default config and registers itself
 * and CheckUtil as listeners. It then registers each check listener whose name CheckUtil.isEnabled
 * accepts, and finally clears VL and one-second state and starts TPS checking. Each player's netty
 * pipeline gets a duplex handler, named after the player, that turns every inbound message into a
 * PacketSendedEvent and every outbound message into a PacketWriteEvent. Handlers are added on join
 * and on enable, and removed on quit and on disable, always looked up by the player's name.
 */
package pl.torsanex.anticheat;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import pl.torsanex.anticheat.checks.combat.CriticalsCheck;
import pl.torsanex.anticheat.checks.combat.FastBowCheck;
import pl.torsanex.anticheat.checks.combat.FastClickCheck;
import pl.torsanex.anticheat.checks.combat.FastEatCheck;
import pl.torsanex.anticheat.checks.combat.KillAuraCheck;
import pl.torsanex.anticheat.checks.combat.NoKnockBackCheck;
import pl.torsanex.anticheat.checks.combat.ReachCheck;
import pl.torsanex.anticheat.checks.combat.RegenCheck;
import pl.torsanex.anticheat.checks.movement.BadPacketsCheck;
import pl.torsanex.anticheat.checks.movement.FlyCheck;
import pl.torsanex.anticheat.checks.movement.InventoryMoveCheck;
import pl.torsanex.anticheat.checks.movement.JesusCheck;
import pl.torsanex.anticheat.checks.movement.NoSlowDownCheck;
import pl.torsanex.anticheat.checks.movement.SneakCheck;
import pl.torsanex.anticheat.checks.movement.SpeedCheck;
import pl.torsanex.anticheat.checks.movement.StepCheck;
import pl.torsanex.anticheat.checks.other.ChestStealerCheck;
import pl.torsanex.anticheat.checks.other.FastPlaceCheck;
import pl.torsanex.anticheat.checks.other.InteractCheck;
import pl.torsanex.anticheat.checks.other.PingSpoofCheck;
import pl.torsanex.anticheat.checks.other.ScaffoldCheck;
import pl.torsanex.anticheat.events.PacketSendedEvent;
import pl.torsanex.anticheat.events.PacketWriteEvent;
import pl.torsanex.anticheat.util.CheckUtil;
import pl.torsanex.anticheat.util.TPSUtil;
import pl.torsanex.anticheat.util.VLUtil;

public class Main extends JavaPlugin implements Listener {

    /**
     * Static handle that the checks use to reach the config; it stays null until onEnable has run,
     * so getInstance must not be called before then.
     */
    private static Main instance;

    /**
     * Counts the check listeners registered in onEnable; it is used only for the startup log line.
     */
    int checks = 0;

    @Override
    public void onEnable() {
        System.out.println("XorAntiCheat - Plugin by ExampleDev! (Enabling!)");

        // Set before anything else, because the registered checks call
        // Main.getInstance().getConfig() from their handlers.
        setInstance(this);

        // Writes the bundled config only when none exists yet; the isEnabled lookups and the
        // per-check thresholds below all read from it.
        saveDefaultConfig();

        Bukkit.getPluginManager().registerEvents(this, this);
        // Players already online, as after a reload, get a handler too. It is added on the
        // channel's event loop, after any removal that onDisable queued there.
        for (Player player : Bukkit.getOnlinePlayers()) {
            ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel.eventLoop().execute(() -> injectPlayer(player));
        }
        Bukkit.getPluginManager().registerEvents(new CheckUtil(), this);

        // Each block follows one pattern: test the config flag, register a new listener instance,
        // and bump checks. A disabled check is never registered, yet every handler still re-tests
        // isEnabled itself. A new check needs its own block here.
        if (CheckUtil.isEnabled("Criticals")) {
            Bukkit.getPluginManager().registerEvents(new CriticalsCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("FastBow")) {
            Bukkit.getPluginManager().registerEvents(new FastBowCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("FastClick")) {
            Bukkit.getPluginManager().registerEvents(new FastClickCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("FastEat")) {
            Bukkit.getPluginManager().registerEvents(new FastEatCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("KillAura")) {
            Bukkit.getPluginManager().registerEvents(new KillAuraCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("NoKnockBack")) {
            Bukkit.getPluginManager().registerEvents(new NoKnockBackCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Reach")) {
            Bukkit.getPluginManager().registerEvents(new ReachCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Regen")) {
            Bukkit.getPluginManager().registerEvents(new RegenCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("BadPackets")) {
            Bukkit.getPluginManager().registerEvents(new BadPacketsCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Fly")) {
            Bukkit.getPluginManager().registerEvents(new FlyCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("InventoryMove")) {
            Bukkit.getPluginManager().registerEvents(new InventoryMoveCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Jesus")) {
            Bukkit.getPluginManager().registerEvents(new JesusCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("NoSlowDown")) {
            Bukkit.getPluginManager().registerEvents(new NoSlowDownCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Sneak")) {
            Bukkit.getPluginManager().registerEvents(new SneakCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Speed")) {
            Bukkit.getPluginManager().registerEvents(new SpeedCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Step")) {
            Bukkit.getPluginManager().registerEvents(new StepCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("ChestStealer")) {
            Bukkit.getPluginManager().registerEvents(new ChestStealerCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("FastPlace")) {
            Bukkit.getPluginManager().registerEvents(new FastPlaceCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Interact")) {
            Bukkit.getPluginManager().registerEvents(new InteractCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("PingSpoof")) {
            Bukkit.getPluginManager().registerEvents(new PingSpoofCheck(), this);
            checks++;
        }
        if (CheckUtil.isEnabled("Scaffold")) {
            Bukkit.getPluginManager().registerEvents(new ScaffoldCheck(), this);
            checks++;
        }

        // With, for example, 21 checks enabled, this banner prints "Loaded 21 checks!".
        System.out.println("------ [XorAntiCheat] ------");
        System.out.println("");
        System.out.println("Loaded " + checks + " checks!");
        System.out.println("");
        System.out.println("------ [XorAntiCheat] ------");

        // These three static resets run only after all listeners are registered.
        VLUtil.clearVL();
        CheckUtil.clearAllOneSec();
        TPSUtil.startTPSChecking();
    }

    @Override
    public void onDisable() {
        System.out.println("XorAntiCheat - Plugin by ExampleDev! (Disabling!)");
        // Each online player's handler is taken out, so none fires events for the disabled plugin.
        for (Player player : Bukkit.getOnlinePlayers()) {
            removePlayer(player);
        }
    }

    public static Main getInstance() {
        return instance;
    }

    public static void setInstance(Main instance) {
        Main.instance = instance;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // Unlike the loop in onEnable, this adds the handler directly from the event thread; a
        // later removePlayer finds it by the same player name.
        injectPlayer(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        // Removal is queued on the channel's event loop, not done inline on the calling thread.
        removePlayer(player);
    }

    /**
     * The name passed to remove must match the one injectPlayer used in addBefore. The Callable's
     * result is returned in a future that nothing reads, so any exception thrown inside it, such
     * as when no handler has that name, lands there unseen.
     */
    private void removePlayer(final Player player) {
        Channel channel = ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove(player.getName());
            return null;
        });
    }

    // Adds a handler to the player's netty pipeline that fires events for incoming and outgoing packets
    private void injectPlayer(Player player) {
        // Both overrides fire a Bukkit event and then pass the message on unchanged, so other
        // handlers see the same traffic. They run on the netty I/O thread, so listeners of these
        // events are called off the main server thread.
        ChannelDuplexHandler channelDuplexHandler = new ChannelDuplexHandler() {
            @Override
            public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) throws Exception {
                // The event is fired before super passes the message on, so its listeners see each
                // inbound packet before "packet_handler" does.
                Bukkit.getPluginManager().callEvent(new PacketSendedEvent(player, packet));
                super.channelRead(channelHandlerContext, packet);
            }

            @Override
            public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) throws Exception {
                // The event is fired before the write goes on toward the socket; the promise is
                // passed through untouched.
                Bukkit.getPluginManager().callEvent(new PacketWriteEvent(player, packet));
                super.write(channelHandlerContext, packet, channelPromise);
            }
        };

        Channel channel = ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
        ChannelPipeline pipeline = channel.pipeline();
        // Placed nearer the head than "packet_handler", so inbound reads reach this handler first,
        // and outbound writes issued from there pass through it on their way out. Netty rejects a
        // duplicate name, so a second inject under the same player name fails here.
        pipeline.addBefore("packet_handler", player.getName(), channelDuplexHandler);
    }

}
