package pl.torsanex.anticheat;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in from its plugin.yml into the stand-in server, as the start does, and acts as
 * the server for two players: an op, who receives the warnings, standing far away, and a cheater
 * at the world's spawn in an empty world.
 */
public abstract class PluginTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected CraftServer server;
    protected Main plugin;
    protected World world;
    protected CraftPlayer admin;
    protected CraftPlayer cheater;

    /**
     * Starts the server with the shipped config.yml, changed at the given path and value pairs
     * (such as "Config.WarnOp", false) as an admin would edit it before the start.
     */
    @SuppressWarnings("unchecked")
    protected void start(Object... settings) throws Exception {
        File plugins = folder.newFolder();
        if (settings.length > 0) {
            Map<String, Object> config = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
            for (int i = 0; i < settings.length; i += 2) {
                Map<String, Object> section = config;
                String[] keys = ((String) settings[i]).split("\\.");
                for (int k = 0; k < keys.length - 1; k++) {
                    section = (Map<String, Object>) section.get(keys[k]);
                }
                section.put(keys[keys.length - 1], settings[i + 1]);
            }
            File dataFolder = new File(plugins, "XorAntiCheat");
            dataFolder.mkdirs();
            try (Writer out = new FileWriter(new File(dataFolder, "config.yml"))) {
                new Yaml().dump(config, out);
            }
        }
        server = new CraftServer(plugins);
        plugin = (Main) server.loadPlugin(new File("target/classes"));
        world = server.getWorld("world");
        admin = server.join("Admin", true);
        admin.teleport(new Location(world, 50.5, 64, 50.5));
        cheater = server.join("Cheater", false);
        // The repeating resets run first on the first tick; the tests start after it.
        ticks(1);
    }

    protected void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    protected void call(Event event, int times) {
        for (int i = 0; i < times; i++) {
            call(event);
        }
    }

    protected void ticks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** A packet the cheater's client sends, through the cheater's channel. */
    protected void packet(Object packet, int times) {
        for (int i = 0; i < times; i++) {
            cheater.getHandle().playerConnection.networkManager.channel.writeInbound(packet);
        }
    }

    /** The cheater moves by the given offsets, turned to the given yaw and pitch. */
    protected void move(double x, double y, double z, float yaw, float pitch) {
        Location at = cheater.getLocation();
        server.move(cheater, new Location(world, at.getX() + x, at.getY() + y, at.getZ() + z, yaw, pitch));
    }

    protected void move(double x, double y, double z) {
        Location at = cheater.getLocation();
        move(x, y, z, at.getYaw(), at.getPitch());
    }

    protected Block block(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    protected void hit(Player damager, Player target) {
        call(new EntityDamageByEntityEvent(damager, target, DamageCause.ENTITY_ATTACK));
    }

    /** The line the op receives for a flag of the cheater, in the shipped WarnOpFormat. */
    protected static String warning(String hack, String description) {
        return "\u00A78[\u00A7cXorAntiCheat\u00A78] \u00A77Cheater \u00A7cmay use \u00A77" + hack + " \u00A78(\u00A77" + description + "\u00A78)";
    }

    protected void assertWarned(String hack, String description) {
        assertTrue(admin.messages.toString(), admin.messages.contains(warning(hack, description)));
    }
}
