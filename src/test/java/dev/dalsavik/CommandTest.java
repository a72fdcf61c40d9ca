/*
 * Command checks against a fixed set of frozen state built once for the whole class. a and its
 * touching neighbour are frozen and pinned. f is frozen, but its pipeline constraint is dropped
 * afterwards. One nether structure is frozen and then unloaded. That gives 4 frozen, 3 loaded and
 * 2 pinned, which the status and list commands must report. Any test that freezes more, such as
 * the unfreeze test, has to release what it froze so these counts stay true.
 */
package dev.dalsavik;

import static dev.dalsavik.TestWorld.host;
import static dev.dalsavik.TestWorld.lane;
import static dev.dalsavik.TestWorld.lines;
import static dev.dalsavik.TestWorld.op;
import static dev.dalsavik.TestWorld.printed;
import static dev.dalsavik.TestWorld.slab;
import static dev.dalsavik.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsavik.content.FreezeRegistry;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Frozen here: a and b (pinned), f (its pin lost), and one nether piece that is unloaded. */
class CommandTest {
    static ServerSubLevel a, f;
    static UUID unloaded;

    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
        a = slab(lane(), 70, 3);
        // Sits 3 blocks on from a, so the two 3-wide slabs touch and a's freeze cascades onto it.
        // Its reference is not kept.
        slab(a.logicalPose().position().x + 3, 70, 3);
        use(op, a, false);
        f = slab(lane(), 70, 3);
        use(op, f, false);
        // Dropping constraints directly removes f's pin while leaving it in the registry, which
        // gives the not-pinned case.
        SubLevelPhysicsSystem.get(host.overworld()).getPipeline().dropConstraints(f);
        ServerPlayer nether = host.player("Nether", host.nether(), new Vec3(0, 70, -3), 4, true);
        host.giveStaff(nether, "dalsavik:dalsavik");
        ServerSubLevel n = host.subLevel(host.nether(), UUID.randomUUID(), "n", 0, 70, 0, new BlockPos(0, 0, 0));
        use(nether, n, false);
        // UNLOADED keeps the entry frozen, so it is counted as frozen but not loaded.
        host.remove(n, SubLevelRemovalReason.UNLOADED);
        unloaded = n.getUniqueId();
    }

    @Test
    void statusCountsFrozenLoadedAndPinned() {
        assertTrue(printed(lines(() -> host.command(op, "/freezestaff status")), "[FreezeStaff] frozen: 4  loaded: 3  pinned: 2"));
        // The bare command prints the same status as the status subcommand.
        assertTrue(printed(lines(() -> host.command(op, "/freezestaff")), "frozen: 4  loaded: 3  pinned: 2"));
    }

    @Test
    void listShowsEachFrozenId() {
        List<String> out = lines(() -> host.command(op, "/freezestaff list"));
        // Coordinates are printed truncated to whole blocks.
        assertTrue(printed(out, a.getUniqueId() + " — \"" + a.getName() + "\" @ minecraft:overworld (" + (int) a.logicalPose().position().x + ", 70, 0)"));
        assertTrue(printed(out, f.getUniqueId() + " — \"" + f.getName() + "\" @ minecraft:overworld"));
        assertTrue(printed(out, "[NOT PINNED]"));
        assertTrue(printed(out, unloaded + " — unloaded"));
        assertTrue(printed(out, "[FreezeStaff] 4 frozen sub-level(s)"));
    }

    @Test
    void nearestPicksTheClosestInTheCallersDimensionOrFails() {
        op.setPos(new Vec3(a.logicalPose().position().x - 3, 74, 0));
        // Standing 3 blocks back and 4 up from a's position, the distance is √(9+16), which is
        // 5.0.
        assertTrue(printed(lines(() -> host.command(op, "/freezestaff nearest")), "nearest: \"" + a.getName() + "\" 5.0m away"));
        ServerPlayer nether = host.player("Nether2", host.nether(), new Vec3(0, 70, 0), 2, true);
        // The only nether entry is unloaded, so this caller's dimension has nothing loaded to
        // pick.
        assertTrue(printed(lines(() -> host.command(nether, "/freezestaff nearest")), "failed: No frozen structure loaded in this dimension"));
    }

    @Test
    void unfreezeReleasesTheNearestWithItsGroupOrAlone() {
        double x = lane();
        ServerSubLevel g1 = slab(x, 70, 3), g2 = slab(x + 3, 70, 3);
        use(op, g1, false);
        // single releases only the nearest structure, even though g2 touches it.
        assertTrue(printed(lines(() -> host.command(op, "/freezestaff unfreeze single")), "released \"" + g1.getName() + "\""));
        assertFalse(FreezeRegistry.isFrozen(g1));
        assertTrue(FreezeRegistry.isFrozen(g2));
        use(op, g1, false);
        // Without single, the release follows the group, and the message counts g2 as one
        // connected.
        assertTrue(printed(lines(() -> host.command(op, "/freezestaff unfreeze")), "(+1 connected)"));
        assertFalse(FreezeRegistry.isFrozen(g2));
    }

    @Test
    void commandsNeedPermissionLevelTwo() {
        ServerPlayer guest = host.player("Guest", host.overworld(), new Vec3(0, 70, 0), 1, true);
        // Permission level 1 is refused, and the command returns -1.
        assertEquals(-1, host.command(guest, "/freezestaff status"));
        // At level 2 the command runs, and status returns 4, the frozen count set up in start.
        assertEquals(4, host.command(host.player("Mod", host.overworld(), new Vec3(0, 70, 0), 2, true), "/freezestaff status"));
    }
}
