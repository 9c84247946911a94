/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): one server with one world. It
 * loads a plug-in by its plugin.yml, runs the scheduler tick by tick, lets players join, move and
 * quit, and runs console commands by recording them. It lives in the package whose last part
 * names the server version, as the real server does.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<CraftPlayer> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    /** Every command the console ran, oldest first. */
    public final List<String> commands = new ArrayList<>();

    /** Starts a server whose plug-ins keep their data in the given folder; it becomes Bukkit's. */
    public CraftServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /**
     * Loads the plug-in in a jar or classes folder: reads its plugin.yml, creates its main class,
     * gives it the data folder named after it and enables it.
     */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        Map<?, ?> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, name));
        plugins.add(plugin);
        log("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Runs one tick: the scheduled tasks now due. */
    public void tick() {
        scheduler.tick();
    }

    /**
     * Runs the given number of ticks at the normal rate of 20 a second: each tick starts 50 ms
     * after the one before it, sleeping only for what is left of those 50 ms.
     */
    public void run(int ticks) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < ticks; i++) {
            tick();
            next += 50_000_000L;
            long left = next - System.nanoTime();
            if (left > 0) {
                Thread.sleep(left / 1_000_000L);
            }
        }
    }

    /** A player joins at the world's spawn with a connection of its own. */
    public CraftPlayer join(String name, boolean op) {
        CraftPlayer player = new CraftPlayer(name, UUID.randomUUID(), new Location(world, 0.5, 64, 0.5));
        player.op = op;
        players.add(player);
        log(name + " joined the game" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player leaves; then the connection's pending tasks run, as its event loop would. */
    public void quit(CraftPlayer player) {
        log(player.getName() + " left the game");
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.online = false;
        player.getHandle().playerConnection.networkManager.channel.runPendingTasks();
    }

    /**
     * A move the client reports. The listeners see the player still at the start; the move is
     * applied unless one of them cancels it, and then the player stays where they left it.
     */
    public void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to.clone());
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            player.teleport(event.getTo());
        }
    }

    /** Disables the plug-ins. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            log("Disabling " + plugin.getDataFolder().getName());
            plugin.onDisable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<CraftPlayer> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    /** The stand-in knows no commands: it logs and records each one. */
    public boolean dispatchCommand(ConsoleCommandSender sender, String command) {
        log(sender.getName() + " issued server command: /" + command);
        commands.add(command);
        return true;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public int broadcastMessage(String message) {
        for (Player player : players) {
            player.sendMessage(message);
        }
        log(message);
        return players.size();
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    private static void log(String message) {
        System.out.println("[Server] " + message);
    }
}
