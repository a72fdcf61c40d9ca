/*
 * Checks that frozen state is kept up and cleaned up over time. It covers restoring a lost pin,
 * the difference between unloading and removing a structure, the icon sync a joining player
 * receives, and the block lock enforced on the server. icons counts the StaffFreezePacket payloads
 * op has received for one structure with a given frozen flag.
 */
package dev.dalsavik;

import static dev.dalsavik.TestWorld.host;
import static dev.dalsavik.TestWorld.lane;
import static dev.dalsavik.TestWorld.lines;
import static dev.dalsavik.TestWorld.op;
import static dev.dalsavik.TestWorld.printed;
import static dev.dalsavik.TestWorld.received;
import static dev.dalsavik.TestWorld.slab;
import static dev.dalsavik.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsavik.content.FreezeRegistry;
import dev.dalsavik.network.ClearFreezeIconsPacket;
import dev.dalsavik.network.StaffFreezePacket;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KeepingTest {
    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
        // The first physics tick hydrates the level and starts watching its removals.
        host.tick();
    }

    private static int icons(ServerSubLevel sub, boolean frozen) {
        // Counts across every packet op has received, so tests must use structures of their own to
        // keep counts separate.
        return (int) received(op, StaffFreezePacket.class).stream().filter(p -> p.subLevelId().equals(sub.getUniqueId()) && p.frozen() == frozen).count();
    }

    @Test
    void aLostPinIsRestoredOnTheNextTickWithOneIcon() {
        ServerSubLevel a = slab(lane(), 70, 3);
        use(op, a, false);
        PhysicsPipeline pipeline = SubLevelPhysicsSystem.get(host.overworld()).getPipeline();
        // The pin is dropped behind the registry's back. The next tick must detect this and pin
        // the structure again.
        pipeline.dropConstraints(a);
        host.tick();
        assertTrue(pipeline.isPinned(a));
        host.tick();
        // One icon comes from the freeze and one from the re-pin.
        assertEquals(2, icons(a, true));
    }

    @Test
    void removalUnfreezesOnlyWhenTheSubLevelIsGoneForGood() {
        double x = lane();
        // Spaced 10 apart so the 1-wide slabs don't touch and neither freeze cascades into the
        // other.
        ServerSubLevel removed = slab(x, 70, 1), unloaded = slab(x + 10, 70, 1);
        use(op, removed, false);
        use(op, unloaded, false);
        host.remove(removed, SubLevelRemovalReason.REMOVED);
        host.remove(unloaded, SubLevelRemovalReason.UNLOADED);
        // REMOVED means the structure is gone for good, so it is unfrozen and one thaw icon goes
        // out.
        assertFalse(FreezeRegistry.isFrozen(removed));
        assertEquals(1, icons(removed, false));
        // UNLOADED keeps the registry entry and sends no thaw icon.
        assertTrue(FreezeRegistry.isFrozen(unloaded));
        assertEquals(0, icons(unloaded, false));
    }

    @Test
    void aJoiningPlayerGetsAClearThenEveryFrozenIconAndOneWithoutTheModGetsNothing() {
        use(op, slab(lane(), 70, 1), false);
        ServerPlayer guest = host.player("Guest", host.overworld(), new Vec3(0, 70, 0), 0, true);
        host.login(guest);
        // The clear must be the very first payload, so that stale icons go before the current ones
        // arrive.
        assertInstanceOf(ClearFreezeIconsPacket.class, guest.connection.received.get(0));
        // One icon payload per frozen id.
        assertEquals(FreezeRegistry.getFrozenIds().size(), received(guest, StaffFreezePacket.class).size());
        ServerPlayer vanilla = host.player("Vanilla", host.overworld(), new Vec3(0, 70, 0), 0, false);
        assertTrue(printed(lines(() -> { host.login(vanilla); return null; }), "[host] Vanilla joined"));
        // Vanilla's connection lacks the channel, so sendIfPresent skips every payload and only
        // the join line is printed.
        assertTrue(vanilla.connection.received.isEmpty());
    }

    @Test
    void blocksOfAFrozenSubLevelAreLockedAndOthersAreNot() {
        double x = lane();
        ServerSubLevel frozen = slab(x, 70, 3), free = slab(x + 20, 70, 3);
        use(op, frozen, false);
        BlockPos block = host.plotPos(frozen, 1, 0, 1), freeBlock = host.plotPos(free, 1, 0, 1), ground = new BlockPos((int) x, 70, 2);
        host.overworld().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        // The eye height puts the look ray onto the frozen slab's near edge, so the right click
        // hits plot block (1, 0, 0).
        ServerPlayer builder = host.player("Builder", host.overworld(), new Vec3(x, 68.38, -3), 0, false);
        host.lookAt(builder, new Vec3(x, 70, 0));
        List<String> out = lines(() -> host.rightClick(builder));
        assertTrue(printed(out, "right-click on block " + host.plotPos(frozen, 1, 0, 0) + " cancelled"));
        assertTrue(printed(out, "[Builder] action bar: This structure is frozen"));
        out = lines(() -> host.leftClick(builder, block));
        assertTrue(printed(out, "This structure is frozen"));
        assertFalse(host.leftClick(builder, block));
        assertTrue(host.leftClick(builder, freeBlock));
        out = lines(() -> host.breakBlock(builder, block));
        // The refused break is answered with a block update restoring stone on the builder's
        // client.
        assertTrue(printed(out, "[net] Builder <- block update " + block + " = minecraft:stone"));
        assertFalse(host.overworld().getBlockState(block).isAir());
        // Placing against a frozen block is refused as well.
        assertFalse(host.place(builder, block.above(), Blocks.STONE.defaultBlockState()));
        assertTrue(host.breakBlock(builder, freeBlock));
        assertTrue(host.place(builder, freeBlock, Blocks.STONE.defaultBlockState()));
        // The blast centre sits over the frozen slab, yet only the stone placed on the ground at z
        // 2 is destroyed.
        List<BlockPos> destroyed = host.explode(host.overworld(), new Vec3(x, 70.5, 0.5), 3);
        assertEquals(List.of(ground), destroyed);
        assertFalse(host.overworld().getBlockState(block).isAir());
    }
}
