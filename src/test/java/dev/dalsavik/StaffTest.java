/*
 * Exercises the staff itself. A plain use freezes or thaws the clicked structure with everything
 * touching or roped to it. A sneaking use acts on the clicked structure alone, or starts the
 * reveal when nothing is hit. The tests also cover the touch margin, where the thaw cascade stops,
 * and the deferred ticks replayed on thaw. group builds a fresh three-piece cluster in its own
 * lane.
 */
package dev.dalsavik;

import static dev.dalsavik.TestWorld.host;
import static dev.dalsavik.TestWorld.lane;
import static dev.dalsavik.TestWorld.op;
import static dev.dalsavik.TestWorld.printed;
import static dev.dalsavik.TestWorld.received;
import static dev.dalsavik.TestWorld.slab;
import static dev.dalsavik.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsavik.content.FreezeRegistry;
import dev.dalsavik.content.FreezeStaffSavedData;
import dev.dalsavik.network.RevealFrozenPacket;
import dev.dalsavik.network.StaffFreezePacket;
import dev.dalsavik.register.ModDataComponents;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StaffTest {
    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
        host.tick();
        // The freeze test expects a last-use tick of 2, which these two ticks set up.
        host.tick();
    }

    private static PhysicsPipeline pipeline() {
        return SubLevelPhysicsSystem.get(host.overworld()).getPipeline();
    }

    /** a and b touch; c floats above b, tied to it by a rope. */
    private static List<ServerSubLevel> group() {
        double x = lane();
        // Slabs 3 wide placed 3 apart touch. c, above b at y 75, touches nothing and is reached
        // only through the rope.
        ServerSubLevel a = slab(x, 70, 3), b = slab(x + 3, 70, 3), c = slab(x + 3, 75, 1);
        host.rope(host.overworld(), b, c);
        return List.of(a, b, c);
    }

    @Test
    void freezeTakesTouchingAndRopedNeighboursPinsSavesAndShowsIcons() {
        List<ServerSubLevel> group = group();
        int icons = received(op, StaffFreezePacket.class).size();
        List<String> out = use(op, group.get(0), false);
        for (ServerSubLevel sub : group) {
            assertTrue(FreezeRegistry.isFrozen(sub));
            assertTrue(pipeline().isPinned(sub));
            assertNotNull(FreezeStaffSavedData.get(host.overworld()).getPose(sub.getUniqueId()));
        }
        // One icon per frozen structure, three in all.
        assertEquals(3, received(op, StaffFreezePacket.class).size() - icons);
        assertTrue(printed(out, "[Op] action bar: Structure frozen with 2 connected"));
        assertTrue(printed(out, "dalsavik:item.dalsavik.freeze at"));
        // The freeze also sends a burst of 28 end-rod particles.
        assertTrue(printed(out, "end_rod x28"));
        assertEquals(2L, op.getMainHandItem().get(ModDataComponents.LAST_USE_TICK.get()));
    }

    @Test
    void thawReleasesTheFrozenGroup() {
        List<ServerSubLevel> group = group();
        use(op, group.get(0), false);
        // A second plain use on the same structure thaws the whole group.
        List<String> out = use(op, group.get(0), false);
        for (ServerSubLevel sub : group) {
            assertFalse(FreezeRegistry.isFrozen(sub));
            assertFalse(pipeline().isPinned(sub));
            assertNull(FreezeStaffSavedData.get(host.overworld()).getPose(sub.getUniqueId()));
            assertTrue(printed(out, "woke " + sub));
        }
        List<StaffFreezePacket> icons = received(op, StaffFreezePacket.class);
        // The latest icon received must be a thaw.
        assertFalse(icons.get(icons.size() - 1).frozen());
        assertTrue(printed(out, "action bar: Structure unfrozen with 2 connected"));
        assertTrue(printed(out, "dalsavik:item.dalsavik.unfreeze at"));
    }

    @Test
    void sneakingFreezesAndThawsOnlyTheClickedOne() {
        List<ServerSubLevel> group = group();
        assertTrue(printed(use(op, group.get(0), true), "action bar: Structure frozen"));
        assertTrue(FreezeRegistry.isFrozen(group.get(0)));
        assertFalse(FreezeRegistry.isFrozen(group.get(1)));
        // A plain use on b freezes b and whatever it cascades to. a is already frozen.
        use(op, group.get(1), false);
        // The sneaking use thaws a alone and leaves b frozen.
        use(op, group.get(0), true);
        assertFalse(FreezeRegistry.isFrozen(group.get(0)));
        assertTrue(FreezeRegistry.isFrozen(group.get(1)));
    }

    @Test
    void sneakUseOnNothingRevealsAndAPlainMissDoesNothing() {
        op.setPos(new Vec3(lane(), 70, 0));
        host.lookAt(op, op.getEyePosition().add(0, 100, 0));
        int reveals = received(op, RevealFrozenPacket.class).size();
        op.setShiftKeyDown(false);
        List<String> miss = TestWorld.lines(() -> host.rightClick(op));
        // A non-sneaking miss passes and prints nothing else.
        assertEquals(List.of("[host] Op right-click: PASS"), miss);
        op.setShiftKeyDown(true);
        List<String> out = TestWorld.lines(() -> host.rightClick(op));
        assertTrue(printed(out, "right-click: " + InteractionResult.SUCCESS));
        assertEquals(1, received(op, RevealFrozenPacket.class).size() - reveals);
        // The reveal plays the freeze sound at the player's own block.
        assertTrue(printed(out, "freeze at " + op.blockPosition() + " volume 0.3 pitch 1.7"));
    }

    @Test
    void touchCountsWithinTheMarginAndTheChainIsTransitive() {
        double x = lane();
        // near leaves a 0.04 gap, within the 0.05 margin. beyond touches near, with a 6.04 − 3.04
        // = 3 spacing, but is 3.04 from a. apart leaves a 0.1 gap, outside the margin.
        ServerSubLevel a = slab(x, 70, 3), near = slab(x + 3.04, 70, 3), beyond = slab(x + 6.04, 70, 3), apart = slab(x - 3.1, 70, 3);
        use(op, a, false);
        assertTrue(FreezeRegistry.isFrozen(near));
        // beyond is reached only through near, so the cascade is transitive.
        assertTrue(FreezeRegistry.isFrozen(beyond));
        assertFalse(FreezeRegistry.isFrozen(apart));
    }

    @Test
    void thawCascadeStopsAtAnUnfrozenNeighbour() {
        double x = lane();
        ServerSubLevel a = slab(x, 70, 3), b = slab(x + 3, 70, 3), c = slab(x + 6, 70, 3);
        use(op, a, false);
        // Thawing b alone splits the chain between a and c.
        use(op, b, true);
        use(op, a, false);
        assertFalse(FreezeRegistry.isFrozen(a));
        // The thaw spreads only through frozen neighbours, so it stops at the thawed b.
        assertTrue(FreezeRegistry.isFrozen(c));
    }

    @Test
    void deferredTicksAreReplayedOnThawExceptOnAirAndEmptyFluid() {
        ServerSubLevel a = slab(lane(), 70, 3);
        use(op, a, false);
        // Plot offsets: stone at the slab's corner, air five blocks above it, and water placed
        // inside at (1, 1, 1).
        BlockPos stone = host.plotPos(a, 0, 0, 0), air = host.plotPos(a, 0, 5, 0), water = host.plotPos(a, 1, 1, 1);
        host.overworld().setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        FreezeRegistry.addDeferredBlockTick(a, stone);
        FreezeRegistry.addDeferredBlockTick(a, air);
        FreezeRegistry.addDeferredFluidTick(a, water);
        // A fluid tick on stone has no fluid to run, and the block tick on air has no block to
        // run. Neither appears in the replay output.
        FreezeRegistry.addDeferredFluidTick(a, stone);
        List<String> out = use(op, a, false);
        // The stone block tick is replayed as a tick one step out followed by a neighbour update.
        // The water fluid tick is replayed last.
        assertEquals(List.of("[tick] minecraft:stone at " + stone + " in 1", "[neighbours] minecraft:stone at " + stone,
                "[tick] fluid minecraft:water at " + water + " in 1"),
                out.stream().filter(l -> l.startsWith("[tick]") || l.startsWith("[neighbours]")).toList());
    }
}
