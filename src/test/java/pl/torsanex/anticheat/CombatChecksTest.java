package pl.torsanex.anticheat;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.util.Vector;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class CombatChecksTest extends PluginTestCase {

    @Test
    public void criticals() throws Exception {
        start();
        cheater.onGround = false;
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        block(2, 63, 0, Material.STONE);
        hit(cheater, admin);
        assertWarned("Criticals", "Packet");
    }

    @Test
    public void fastBow() throws Exception {
        start();
        call(new EntityShootBowEvent(cheater, 1f), 2);
        assertWarned("FastBow", "More than 1 shoot per sec");
    }

    @Test
    public void fastClick() throws Exception {
        start();
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null), 16);
        assertTrue(admin.messages.isEmpty());
        call(new PlayerInteractEvent(cheater, Action.LEFT_CLICK_AIR, null));
        assertWarned("FastClick", "Swing limit");
    }

    @Test
    public void fastEat() throws Exception {
        start();
        call(new PlayerItemConsumeEvent(cheater), 2);
        assertWarned("FastEat", "More than 1 eat per sec");
    }

    @Test
    public void killAura() throws Exception {
        start();
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidSwing");
        call(new PlayerAnimationEvent(cheater));
        hit(cheater, admin);
        assertWarned("KillAura", "InvalidPitch");
    }

    @Test
    public void noKnockBack() throws Exception {
        start();
        admin.teleport(new Location(world, 2.5, 64, 0.5));
        cheater.velocity = new Vector(0.1, 0, 0);
        hit(admin, cheater);
        assertWarned("NoKnockBack", "Invalid XZ velocity");
    }

    @Test
    public void reach() throws Exception {
        start();
        admin.teleport(new Location(world, 5.5, 64, 0.5));
        hit(cheater, admin);
        assertWarned("Reach", "Too high damage distance");
    }

    @Test
    public void regen() throws Exception {
        start();
        call(new EntityRegainHealthEvent(cheater), 2);
        assertWarned("Regen", "More than 1 heal per sec");
    }
}
