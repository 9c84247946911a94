/*
 * Tracks short-lived player states for anti-cheat checks and provides shared helpers for them.
 * Event handlers add a player's UUID to a static list when the player attacks, finishes eating,
 * takes certain damage or clicks an inventory. For the first three, a delayed task later removes
 * the entry and calls correctPlayer; the inventory entry lasts until the inventory closes. Static
 * helpers read the plugin config to warn staff, punish players and test bypass and module
 * switches, and clearAllOneSec empties every listed check's collections once per second. The
 * remaining methods probe nearby blocks and normalise angles and decimals.
 */
package pl.torsanex.anticheat.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;

import pl.torsanex.anticheat.Main;
import pl.torsanex.anticheat.checks.combat.FastBowCheck;
import pl.torsanex.anticheat.checks.combat.FastClickCheck;
import pl.torsanex.anticheat.checks.combat.FastEatCheck;
import pl.torsanex.anticheat.checks.combat.KillAuraCheck;
import pl.torsanex.anticheat.checks.combat.RegenCheck;
import pl.torsanex.anticheat.checks.movement.BadPacketsCheck;
import pl.torsanex.anticheat.checks.movement.FlyCheck;
import pl.torsanex.anticheat.checks.movement.InventoryMoveCheck;
import pl.torsanex.anticheat.checks.movement.JesusCheck;
import pl.torsanex.anticheat.checks.movement.SneakCheck;
import pl.torsanex.anticheat.checks.other.ActionRepeaterCheck;
import pl.torsanex.anticheat.checks.other.ChestStealerCheck;
import pl.torsanex.anticheat.checks.other.FastPlaceCheck;
import pl.torsanex.anticheat.checks.other.InteractCheck;
import pl.torsanex.anticheat.checks.other.PingSpoofCheck;
import pl.torsanex.anticheat.checks.other.ScaffoldCheck;

/**
 * The handlers keep the static lists up to date only once an instance is registered as a listener;
 * the static helpers work without an instance.
 */
public class CheckUtil implements Listener {

    /**
     * UUIDs of players who dealt damage directly within the last 20 ticks, maintained by onDamage.
     * The field is public and static, so other classes can read and change it directly.
     */
    public static List<UUID> fightingPlayers = new ArrayList<UUID>();

    /**
     * UUIDs of players who finished consuming an item within the last 40 ticks, maintained by
     * onConsume.
     */
    public static List<UUID> consumingPlayers = new ArrayList<UUID>();

    /**
     * UUIDs of players hurt by an explosion, projectile or entity attack within the last 60 ticks,
     * maintained by onBowDamage.
     */
    public static List<UUID> shootedPlayers = new ArrayList<UUID>();

    /**
     * UUIDs of players who clicked in an inventory that has not yet closed, added by onClick and
     * removed by onClose.
     */
    public static List<UUID> inventoryPlayers = new ArrayList<UUID>();

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        // An arrow hit has the projectile entity as its damager, so that hit is ignored here; only
        // direct player damage starts the window.
        if (!(e.getDamager() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getDamager();
        // The contains guard keeps one entry and one pending task per player, and further hits
        // neither extend the window nor stack tasks. Example: hits at tick 0 and tick 10 give a
        // single removal at tick 20.
        if (!fightingPlayers.contains(player.getUniqueId())) {
            fightingPlayers.add(player.getUniqueId());
            // The delay is in server ticks: 20 is one second at the normal rate of 20 ticks per
            // second.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                public void run() {
                    // Checked again because the public list may have lost the entry in the
                    // meantime; in that case correctPlayer is not called.
                    if (fightingPlayers.contains(player.getUniqueId())) {
                        fightingPlayers.remove(player.getUniqueId());
                        correctPlayer(player);
                    }
                }
            }, 20L);
        }
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent e) {
        final Player player = e.getPlayer();
        // Uses the same single-entry pattern as onDamage, with a 40-tick window that starts when
        // the item is finished.
        if (!consumingPlayers.contains(player.getUniqueId())) {
            consumingPlayers.add(player.getUniqueId());
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                public void run() {
                    if (consumingPlayers.contains(player.getUniqueId())) {
                        consumingPlayers.remove(player.getUniqueId());
                        correctPlayer(player);
                    }
                }
            }, 40L);
        }
    }

    @EventHandler
    public void onBowDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player)) {
            return;
        }
        final Player player = (Player)e.getEntity();
        // Only these three causes open the window. Fall, fire and other damage leave the list
        // unchanged. The window lasts 60 ticks, three seconds.
        if (e.getCause().equals(EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) || e.getCause().equals(EntityDamageEvent.DamageCause.PROJECTILE) || e.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK)) {
            if (!shootedPlayers.contains(player.getUniqueId())) {
                shootedPlayers.add(player.getUniqueId());
                Bukkit.getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                    public void run() {
                        if (shootedPlayers.contains(player.getUniqueId())) {
                            shootedPlayers.remove(player.getUniqueId());
                            correctPlayer(player);
                        }
                    }
                }, 60L);
            }
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        final Player player = (Player)e.getWhoClicked();
        // The entry is added on the first click and has no timer. Only onClose removes it, so the
        // player stays listed for as long as the inventory is open.
        if (!inventoryPlayers.contains(player.getUniqueId())) {
            inventoryPlayers.add(player.getUniqueId());
            return;
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        final Player player = (Player)e.getPlayer();
        // Closing an inventory without any earlier click finds no entry and does nothing.
        if (inventoryPlayers.contains(player.getUniqueId())) {
            inventoryPlayers.remove(player.getUniqueId());
            return;
        }
    }

    /**
     * Sends one formatted line to every online player who is op or holds the permission named in
     * Config.WarnOpPremission.
     * Nothing is sent when Config.WarnOp is false.
     */
    public static void warnOp(Player hacker, String hack, String description) {
        if (Main.getInstance().getConfig().getBoolean("Config.WarnOp")) {
            for (Player all : Bukkit.getOnlinePlayers()) {
                // The permission node is read from the config on each pass. Ops receive the line
                // whether or not they hold the node.
                if (all.isOp() || all.hasPermission(Main.getInstance().getConfig().getString("Config.WarnOpPremission"))) {
                    // The {HACKER}, {HACK} and {DESCRIPTION} placeholders are replaced first, and
                    // then the whole line goes through ServerUtil.fixColor.
                    all.sendMessage(ServerUtil.fixColor(Main.getInstance().getConfig().getString("Config.WarnOpFormat").replace("{HACKER}", hacker.getName()).replace("{HACK}", hack).replace("{DESCRIPTION}", description)));
                }
            }
        }
    }

    /**
     * Hands the punishment to a task that runs on the server's main thread on a later tick, so the
     * caller returns before anything happens. The player is punished only if still online and
     * getPing is below Config.MaxPingToBan. Example: with a limit of 300, ping 120 dispatches the
     * command and ping 350 does nothing. Because getPing returns 404 on failure, that value is
     * what gets compared to the limit when reflection fails.
     */
    public static void banPlayer(final Player player) {
        Bukkit.getScheduler().runTask(Main.getInstance(), new Runnable() {
            public void run() {
                if (player.isOnline() && getPing(player) < Main.getInstance().getConfig().getInt("Config.MaxPingToBan")) {
                    // Config.PunishCommand gets {HACKER} replaced by the player name and runs as
                    // the console sender, so the player's own permissions do not affect it.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), ServerUtil.fixColor(Main.getInstance().getConfig().getString("Config.PunishCommand").replace("{HACKER}", player.getName())));
                    // The broadcast is optional and is sent only after the command has been
                    // dispatched.
                    if (Main.getInstance().getConfig().getBoolean("Config.PunishBroadcastEnabled")) {
                        Bukkit.broadcastMessage(ServerUtil.fixColor(Main.getInstance().getConfig().getString("Config.PunishBroadcast").replace("{HACKER}", player.getName())));
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the player holds the node named in Config.BypassPermission and the
     * Config.IsBypass switch is on; either condition alone gives false.
     */
    public static boolean hasBypassPermission(Player player) {
        if (player.hasPermission(Main.getInstance().getConfig().getString("Config.BypassPermission")) && Main.getInstance().getConfig().getBoolean("Config.IsBypass")) {
            return true;
        }
        return false;
    }

    /**
     * Builds the key from the module name as given; for example "Fly" reads
     * Config.Settings.Fly.Enabled.
     */
    public static boolean isEnabled(String module) {
        if (Main.getInstance().getConfig().getBoolean("Config.Settings." + module + ".Enabled")) {
            return true;
        }
        return false;
    }

    // Reads the NMS "ping" field through reflection; 404 when it cannot be read.
    public static int getPing(Player player) {
        try {
            // The server class sits in a package that starts with "org.bukkit.craftbukkit.", which
            // is exactly 23 characters, so the substring is the package segment after that prefix.
            String version = Bukkit.getServer().getClass().getPackage().getName().substring(23);
            Class CPClass = Class.forName("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer");
            // getHandle returns the underlying player object, whose field named ping is then read.
            // getDeclaredField looks only on that exact class, and any failure in the chain ends
            // in the catch.
            Object handle = CPClass.getMethod("getHandle").invoke(player);
            return (Integer) handle.getClass().getDeclaredField("ping").get(handle);
        }
        catch (Exception e) {
            return 404;
        }
    }

    /**
     * Starts a repeating task with no initial delay and a 20-tick period that empties each listed
     * collection, so counts gathered in them cover at most about one second. Every call to this
     * method starts another independent task.
     */
    public static void clearAllOneSec() {
        Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
            public void run() {
                KillAuraCheck.lookPackets.clear();
                KillAuraCheck.pitch.clear();
                KillAuraCheck.verboseHeuristicsPitch.clear();
                KillAuraCheck.verboseHeuristicsYaw.clear();
                FastClickCheck.swingCps.clear();
                FastEatCheck.eats.clear();
                RegenCheck.heals.clear();
                FastBowCheck.shoots.clear();
                BadPacketsCheck.flying.clear();
                BadPacketsCheck.moves.clear();
                FlyCheck.verbose.clear();
                FlyCheck.airTicks.clear();
                InventoryMoveCheck.verbose.clear();
                JesusCheck.verbose.clear();
                SneakCheck.toggles.clear();
                InteractCheck.interacts.clear();
                FastPlaceCheck.places.clear();
                ChestStealerCheck.clicks.clear();
                PingSpoofCheck.packets.clear();
                ScaffoldCheck.switchingPlayers.clear();
                ScaffoldCheck.verbose.clear();
                ActionRepeaterCheck.yaw.clear();
                ActionRepeaterCheck.pitch.clear();
                ActionRepeaterCheck.verboseYaw.clear();
                ActionRepeaterCheck.verbosePitch.clear();
            }
        }, 0L, 20L);
    }

    /**
     * Tests the eight horizontal neighbours at the height of the location's block and returns on
     * the first solid one. The block itself and the blocks above and below are not examined.
     */
    public static boolean hasBlocksNear(Location location) {
        for (Block blocks : getBlockFaces(location.getBlock())) {
            if (blocks.getType().isSolid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of the eight compass neighbours in the order N, NE, NW, S, SE, SW, E, W,
     * all at the same height as the given block.
     */
    public static ArrayList<Block> getBlockFaces(Block block) {
        ArrayList<Block> blockList = new ArrayList<Block>();
        blockList.add(block.getRelative(BlockFace.NORTH));
        blockList.add(block.getRelative(BlockFace.NORTH_EAST));
        blockList.add(block.getRelative(BlockFace.NORTH_WEST));
        blockList.add(block.getRelative(BlockFace.SOUTH));
        blockList.add(block.getRelative(BlockFace.SOUTH_EAST));
        blockList.add(block.getRelative(BlockFace.SOUTH_WEST));
        blockList.add(block.getRelative(BlockFace.EAST));
        blockList.add(block.getRelative(BlockFace.WEST));
        return blockList;
    }

    /**
     * Tests only the given block's own type against the four piston materials; its neighbours are
     * not inspected.
     */
    public static boolean isPistonNear(Block block) {
        if (block.getType().equals(Material.PISTON_MOVING_PIECE) || block.getType().equals(Material.PISTON_EXTENSION) || block.getType().equals(Material.PISTON_BASE) || block.getType().equals(Material.PISTON_STICKY_BASE)) {
            return true;
        }
        return false;
    }

    /**
     * Moves the player two blocks straight down. It does so only when the block under the feet is
     * air and the block two above the location is air; otherwise it returns without teleporting.
     */
    public static void teleportYBack(Player player) {
        if (!player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR)) {
            return;
        }
        if (!player.getLocation().clone().add(0.0, 2.0, 0.0).getBlock().getType().equals(Material.AIR)) {
            return;
        }
        // The world is looked up again by name. The four-argument Location has yaw and pitch of
        // zero, so the player's view direction is not carried over. Example: a player at y 70.4 is
        // sent to y 68.4.
        player.teleport(new Location(Bukkit.getWorld(player.getWorld().getName()), player.getLocation().getX(), player.getLocation().getY() - 2.0, player.getLocation().getZ()));
    }

    public static void teleportWaterBack(Player player) {
        // Drops the player one block only when the block directly under the feet is flowing or
        // still water or lava. Example: y 63.0 becomes 62.0.
        if (player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_LAVA)) {
            player.teleport(new Location(Bukkit.getWorld(player.getWorld().getName()), player.getLocation().getX(), player.getLocation().getY() - 1.0, player.getLocation().getZ()));
        }
    }

    /**
     * Turns sprint off if it is on and clears sneaking, then turns sprint on because it is now
     * off. In every case the player ends up sprinting and not sneaking.
     */
    public static void correctPlayer(Player player) {
        if (player.isSprinting()) {
            player.setSprinting(false);
        }
        if (player.isSneaking()) {
            player.setSneaking(false);
        }
        if (!player.isSprinting()) {
            player.setSprinting(true);
        }
    }

    /**
     * Returns true only when every sampled block is AIR and no solid block lies among the eight
     * neighbours checked through hasBlocksNear. The samples cover the feet block, the blocks
     * directly above and below it, points along diagonals toward +x+z from three below to three
     * above, a few points toward -x-z, and the column two to four blocks below. Any non-air
     * sample, even a non-solid block, gives false. Example: standing at y 64 over stone at y 60
     * fails the (0, -4, 0) probe.
     */
    public static boolean isInAir(Player player) {
        boolean airTest1 = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.AIR);
        boolean airTest2 = player.getLocation().getBlock().getRelative(BlockFace.UP).getType().equals(Material.AIR);
        boolean airTest3 = player.getLocation().clone().add(0.0, 0.0, 0.0).getBlock().getType().equals(Material.AIR);
        boolean airTest4 = player.getLocation().clone().add(1.0, 1.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest5 = player.getLocation().clone().add(2.0, 2.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest6 = player.getLocation().clone().add(3.0, 3.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest7 = player.getLocation().clone().add(-1.0, -1.0, -1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest8 = player.getLocation().clone().add(-2.0, -2.0, -2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest9 = player.getLocation().clone().add(-2.0, -2.0, -2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest10 = player.getLocation().clone().add(1.0, -1.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest11 = player.getLocation().clone().add(2.0, -1.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest12 = player.getLocation().clone().add(3.0, -1.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest13 = player.getLocation().clone().add(1.0, -2.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest14 = player.getLocation().clone().add(2.0, -2.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest15 = player.getLocation().clone().add(3.0, -2.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest16 = player.getLocation().clone().add(1.0, -3.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest17 = player.getLocation().clone().add(2.0, -3.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest18 = player.getLocation().clone().add(3.0, -3.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest19 = player.getLocation().clone().add(1.0, 1.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest20 = player.getLocation().clone().add(2.0, 1.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest21 = player.getLocation().clone().add(3.0, 1.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest22 = player.getLocation().clone().add(1.0, 2.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest23 = player.getLocation().clone().add(2.0, 2.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest24 = player.getLocation().clone().add(3.0, 2.0, 3.0).getBlock().getType().equals(Material.AIR);
        boolean airTest25 = player.getLocation().clone().add(1.0, 3.0, 1.0).getBlock().getType().equals(Material.AIR);
        boolean airTest26 = player.getLocation().clone().add(2.0, 3.0, 2.0).getBlock().getType().equals(Material.AIR);
        boolean airTest27 = player.getLocation().clone().add(3.0, 3.0, 3.0).getBlock().getType().equals(Material.AIR);
        // All 27 stored probes are evaluated before this test runs, so those lookups always
        // happen. Only the later inline probes benefit from && short-circuiting.
        if (airTest1 && airTest2 && airTest3 && airTest4 && airTest5 && airTest6 && airTest7 && airTest8 && airTest9 && airTest10 && airTest11 && airTest12 && airTest13 && airTest14 && airTest15 && airTest16 && airTest17 && airTest18 && airTest19 && airTest20 && airTest21 && airTest22 && airTest23 && airTest24 && airTest25 && airTest26 && airTest27 && !CheckUtil.hasBlocksNear(player.getLocation()) && player.getLocation().clone().add(0.0, -4.0, 0.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(0.0, -2.0, 0.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(0.0, -3.0, 0.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(0.0, 2.0, 0.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(1.0, -1.0, 0.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(0.0, -1.0, 1.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(2.0, -1.0, 2.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(1.0, 0.0, 1.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(2.0, 0.0, 2.0).getBlock().getType().equals(Material.AIR) && player.getLocation().clone().add(1.0, 1.0, 1.0).getBlock().getType().equals(Material.AIR)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the feet block, the block below and a ring of faces at feet height for flowing or
     * still water. Faces such as NORTH_NORTH_EAST step two blocks along one axis, so the ring
     * reaches beyond the direct neighbours. The three ifs only split one long condition: any match
     * returns true. The block above the feet is never checked.
     */
    public static boolean hasWaterNear(Player player) {
        if (player.getLocation().getBlock().getRelative(BlockFace.NORTH).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_WEST).getType().equals(Material.STATIONARY_WATER)) {
            return true;
        }
        if (player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST_NORTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST_NORTH_EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST_SOUTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.EAST_SOUTH_EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_EAST).getType().equals(Material.STATIONARY_WATER)) {
            return true;
        }
        if (player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_EAST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_EAST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST_NORTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST_NORTH_WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST_SOUTH_WEST).getType().equals(Material.WATER) || player.getLocation().getBlock().getRelative(BlockFace.WEST_SOUTH_WEST).getType().equals(Material.STATIONARY_WATER) || player.getLocation().getBlock().getType().equals(Material.WATER) || player.getLocation().getBlock().getType().equals(Material.STATIONARY_WATER)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same probe pattern as hasWaterNear but matches flowing or still lava instead.
     */
    public static boolean hasLavaNear(Player player) {
        if (player.getLocation().getBlock().getRelative(BlockFace.NORTH).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_NORTH_WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.NORTH_WEST).getType().equals(Material.STATIONARY_LAVA)) {
            return true;
        }
        if (player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST_NORTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST_NORTH_EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST_SOUTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.EAST_SOUTH_EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_EAST).getType().equals(Material.STATIONARY_LAVA)) {
            return true;
        }
        if (player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_EAST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_EAST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_SOUTH_WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.SOUTH_WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST_NORTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST_NORTH_WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST_SOUTH_WEST).getType().equals(Material.LAVA) || player.getLocation().getBlock().getRelative(BlockFace.WEST_SOUTH_WEST).getType().equals(Material.STATIONARY_LAVA) || player.getLocation().getBlock().getType().equals(Material.LAVA) || player.getLocation().getBlock().getType().equals(Material.STATIONARY_LAVA)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the numeric type id of each of the eight neighbours from getBlockFaces against
     * sixteen fixed ids. The feet block and the blocks above and below are not tested.
     */
    public static boolean hasInvalidBlocksNear(Player player) {
        for (Block blocks : getBlockFaces(player.getLocation().getBlock())) {
            if (blocks.getTypeId() == 44 || blocks.getTypeId() == 126 || blocks.getTypeId() == 182 || blocks.getTypeId() == 53 || blocks.getTypeId() == 67 || blocks.getTypeId() == 108 || blocks.getTypeId() == 109 || blocks.getTypeId() == 114 || blocks.getTypeId() == 128 || blocks.getTypeId() == 134 || blocks.getTypeId() == 135 || blocks.getTypeId() == 136 || blocks.getTypeId() == 156 || blocks.getTypeId() == 163 || blocks.getTypeId() == 164 || blocks.getTypeId() == 180) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the negated angle, in degrees, between the player's eye height y and the horizontal
     * distance of the player's x,z from the world origin. It uses absolute world coordinates, not
     * a target position. Example: x 3 and z 4 give a horizontal distance of 5; with y plus eye
     * height equal to 5, atan2 gives 45 degrees, returned as -45.
     */
    public static double getRotations(Player player) {
        return -Math.atan2(player.getLocation().getY() + player.getEyeHeight(), Math.sqrt(player.getLocation().getX() * player.getLocation().getX() + player.getLocation().getZ() * player.getLocation().getZ())) * 180.0 / Math.PI;
    }

    /**
     * Wraps an angle into the range [-180, 180). Java's % keeps the sign of the dividend, so both
     * adjustments are needed. Examples: 190 gives -170, -190 stays -190 after the remainder and
     * then becomes 170, and 540 becomes 180 and then -180.
     */
    public static float rotate180(float angle) {
        angle = (float)(angle % 360.0);
        if (angle >= 180.0f) {
            angle = (float)(angle - 360.0);
        }
        if (angle < -180.0f) {
            angle = (float)(angle + 360.0);
        }
        return angle;
    }

    public static double roundX(double value) {
        // new BigDecimal(double) keeps the exact binary value, so a number that prints ending in 5
        // can round down. Otherwise this rounds half up to five decimals; for example, 0.123456
        // becomes 0.12346.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(5, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
