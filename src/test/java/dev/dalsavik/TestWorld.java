package dev.dalsavik;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Test helper: one host per test class (each class runs in its own JVM); structures get lanes along x. */
final class TestWorld {
    static Host host;
    /** An operator whose client has the mod and runs in this process; holds the staff. */
    static ServerPlayer op;
    private static double lane;

    private TestWorld() {
    }

    static Host start() throws Exception {
        host = Host.start(Files.createTempDirectory("dalsavik"));
        op = host.player("Op", host.overworld(), new Vec3(0, 70, -3), 4, true);
        host.giveStaff(op, "dalsavik:dalsavik");
        return host;
    }

    /** An x far from every structure built before. */
    static double lane() {
        return lane += 50;
    }

    /** A {@code size} x 1 x {@code size} slab with its centre at (x, y, 0). */
    static ServerSubLevel slab(double x, double y, int size) {
        BlockPos[] blocks = new BlockPos[size * size];
        for (int i = 0; i < blocks.length; i++) blocks[i] = new BlockPos(i % size, 0, i / size);
        return host.subLevel(host.overworld(), UUID.randomUUID(), "slab@" + x, x, y, 0, blocks);
    }

    /** Puts the player 3 blocks north of the structure's centre, looking at it. */
    static void aim(ServerPlayer player, SubLevel target) {
        var c = target.logicalPose().position();
        player.setPos(new Vec3(c.x, c.y - 1.62, c.z - 3));
        host.lookAt(player, new Vec3(c.x, c.y, c.z));
    }

    /** Aims at the target and right-clicks with the held item; returns what was printed. */
    static List<String> use(ServerPlayer player, SubLevel target, boolean sneaking) {
        aim(player, target);
        player.setShiftKeyDown(sneaking);
        return lines(() -> host.rightClick(player));
    }

    /** The lines printed while {@code action} ran. */
    static List<String> lines(Callable<?> action) {
        int from = Out.LINES.size();
        try {
            action.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return List.copyOf(Out.LINES.subList(from, Out.LINES.size()));
    }

    static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    static <T> List<T> received(ServerPlayer player, Class<T> type) {
        return player.connection.received.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
