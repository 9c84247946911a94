/*
 * Bootstraps the plugin and exposes raw network traffic as Bukkit events. onEnable stores the
 * instance and writes the default config. It then registers itself, CheckUtil and a listener for
 * each check the config enables, resets violation counts and the per-second lists, and starts TPS
 * tracking. Each player gets a Netty handler named after them, placed before the server's
 * "packet_handler". It fires PacketSendedEvent for each packet read from the client and
 * PacketWriteEvent for each packet written to it, then passes the packet on unchanged. Handlers
 * are added on join or enable and removed by name on quit or disable, with the removal queued on
 * the channel's event loop.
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
import pl.torsanex.anticheat.checks.other.ActionRepeaterCheck;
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

/**
 * Plugin entry point. It is also a listener that adds a handler to each player's Netty pipeline on
 * join, or at enable, and takes it out again on quit, or at disable.
 */
public class Main extends JavaPlugin implements Listener {

    /**
     * Instancja plugin'a.
     */
    private static Main instance;
    /**
     * Ilość modułów.
     */
    int checks = 0;

    /**
     * Metoda aktywująca plugin.
     */
    public void onEnable() {
        /**
         * Wyświetlamy w konsoli wiadomość o enablowaniu.
         */
        System.out.println("XorAntiCheat - Plugin by Vantor! (Enabling!)");

        /**
         * Ustawiamy instancje.
         */
        setInstance(this);

        /**
         * Tworzymy config.
         */
        saveDefaultConfig();

        /**
         * Rejestrujemy eventy.
         */
        Bukkit.getPluginManager().registerEvents(this, this);

        // Players already online, as after a reload, get a handler too. It is added on the
        // channel's event loop, after any removal that onDisable queued there.
        for(Player player : Bukkit.getOnlinePlayers()) {

            ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel.eventLoop().execute(() -> injectPlayer(player));

        }

        /**
         * Rejestrujemy checki.
         */
        Bukkit.getPluginManager().registerEvents(new CheckUtil(), this);

        // Each check below is registered only if CheckUtil.isEnabled returns true for its name,
        // and checks rises by one per registration, so with all 22 names enabled the console
        // reports 22. The instance is set and the default config written above, before these
        // lookups; KillAuraCheck reads its settings through Main.getInstance(), so it depends on
        // that order.
        if(CheckUtil.isEnabled("Criticals")) {

            Bukkit.getPluginManager().registerEvents(new CriticalsCheck(), this);
            // checks is only used for the console message below.
            checks++;

        }

        if(CheckUtil.isEnabled("FastBow")) {

            Bukkit.getPluginManager().registerEvents(new FastBowCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("FastClick")) {

            Bukkit.getPluginManager().registerEvents(new FastClickCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("FastEat")) {

            Bukkit.getPluginManager().registerEvents(new FastEatCheck(), this);
            checks++;

        }

        // KillAuraCheck also tests this same name again inside each of its handlers, on every
        // event.
        if(CheckUtil.isEnabled("KillAura")) {

            Bukkit.getPluginManager().registerEvents(new KillAuraCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("NoKnockBack")) {

            Bukkit.getPluginManager().registerEvents(new NoKnockBackCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Reach")) {

            Bukkit.getPluginManager().registerEvents(new ReachCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Regen")) {

            Bukkit.getPluginManager().registerEvents(new RegenCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("BadPackets")) {

            Bukkit.getPluginManager().registerEvents(new BadPacketsCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Fly")) {

            Bukkit.getPluginManager().registerEvents(new FlyCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("InventoryMove")) {

            Bukkit.getPluginManager().registerEvents(new InventoryMoveCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Jesus")) {

            Bukkit.getPluginManager().registerEvents(new JesusCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("NoSlowDown")) {

            Bukkit.getPluginManager().registerEvents(new NoSlowDownCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Sneak")) {

            Bukkit.getPluginManager().registerEvents(new SneakCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Speed")) {

            Bukkit.getPluginManager().registerEvents(new SpeedCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Step")) {

            Bukkit.getPluginManager().registerEvents(new StepCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("ActionRepeater")) {

            Bukkit.getPluginManager().registerEvents(new ActionRepeaterCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("ChestStealer")) {

            Bukkit.getPluginManager().registerEvents(new ChestStealerCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("FastPlace")) {

            Bukkit.getPluginManager().registerEvents(new FastPlaceCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Interact")) {

            Bukkit.getPluginManager().registerEvents(new InteractCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("PingSpoof")) {

            Bukkit.getPluginManager().registerEvents(new PingSpoofCheck(), this);
            checks++;

        }

        if(CheckUtil.isEnabled("Scaffold")) {

            Bukkit.getPluginManager().registerEvents(new ScaffoldCheck(), this);
            checks++;

        }

        // checks is an instance field starting at 0, so the number covers only registrations made
        // in this call.
        System.out.println("------ [XorAntiCheat] ------");
        System.out.println("");
        System.out.println("Loaded " + checks + " checks!");
        System.out.println("");
        System.out.println("------ [XorAntiCheat] ------");

        /**
         * Czyścimy ilość warningów.
         */
        VLUtil.clearVL();

        /**
         * Czyścimy listy warningów ze sprawdzeń co sekundę.
         */
        CheckUtil.clearAllOneSec();

        /**
         * Rozpoczynamy sprawdzanie TPSów serwera.
         */
        TPSUtil.startTPSChecking();
    }

    /**
     * Metoda odpowiedzialna za deactivowanie plugin'a.
     */
    public void onDisable() {
        System.out.println("XorAntiCheat - Plugin by Vantor! (Disabling!)");

        // Each online player's handler is taken out, so none fires events for the disabled plugin.
        for(Player player : Bukkit.getOnlinePlayers()) {

            // removePlayer only queues the removal on each channel's event loop, so onDisable can
            // return before the handlers are gone.
            removePlayer(player);

        }
    }

    /**
     * Metoda zwracająca instancje pluginu.
     * @return Instancja plugin'a.
     */
    public static Main getInstance() {
        // Null until onEnable has called setInstance.
        return instance;
    }

    /**
     * Metoda ustawiająca instancje.
     * @param instance Instancja plugin'a.
     */
    public static void setInstance(Main instance) {
        Main.instance = instance;
    }

    /**
     * Each joining player gets a packet handler; onEnable gives one to those already online.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        Player player = e.getPlayer();

        // Called on the main thread while the join event fires. Netty's pipeline methods are
        // thread-safe, so the handler can be added from here without going through the event loop.
        injectPlayer(player);

    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {

        Player player = e.getPlayer();

        // The handler is found by the player's name, so it must match the name injectPlayer used
        // when adding it.
        removePlayer(player);

    }

    /**
     * Targets only the handler this class added, by the player's name.
     */
    private void removePlayer(Player player) {

        // data pipeline that links server and client
        Channel channel = ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;

        // submit returns a future that is never awaited. If no handler with this name is in the
        // pipeline, Netty's remove(String) throws NoSuchElementException, which ends up in that
        // future rather than reaching the caller.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove(player.getName());
            // Returning null makes the lambda a Callable, so this call resolves to
            // submit(Callable).
            return null;
        });

    }

    /**
     * Builds a handler bound to this player and adds it under the player's name. Netty rejects a
     * second handler with the same name with IllegalArgumentException, so injecting a player twice
     * without a removal in between fails.
     */
    private void injectPlayer(Player player) {

        ChannelDuplexHandler channelDuplexHandler = new ChannelDuplexHandler() {
            @Override
            public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) throws Exception {
                // Inbound packets from the client. Listeners are called from this Netty thread
                // before the packet is passed on toward packet_handler.
                Bukkit.getPluginManager().callEvent(new PacketSendedEvent(player, packet));
                super.channelRead(channelHandlerContext, packet);
            }

            @Override
            public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) throws Exception {
                // Outbound packets are reported the same way before the write continues toward the
                // head of the pipeline.
                Bukkit.getPluginManager().callEvent(new PacketWriteEvent(player, packet));
                super.write(channelHandlerContext, packet, channelPromise);
            }
        };

        // data pipeline that links server and client
        ChannelPipeline pipeline = ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel.pipeline();

        // Placed before packet_handler, so inbound reads reach this handler first, and writes
        // issued from packet_handler pass through it on their way out.
        pipeline.addBefore("packet_handler", player.getName(), channelDuplexHandler);
    }

}
