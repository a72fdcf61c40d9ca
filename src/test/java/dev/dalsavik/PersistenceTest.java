/*
 * Checks that a frozen pose survives a server restart. The test freezes a ship, stops the host and
 * checks the saved JSON. It then runs main in a separate JVM on the same world folder. There the
 * ship is created somewhere else, and one physics tick must move it back to the saved pose, pin it
 * and send its icon. Both runs build the ship through the same helper, so it keeps one fixed UUID.
 */
package dev.dalsavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    /** The world's setup, run again on restart: the same sub-level (same uuid), wherever it is now. */
    static ServerSubLevel ship(Host host, double x, double y) {
        // The fixed UUID is what ties the rebuilt ship to its saved entry.
        return host.subLevel(host.overworld(), new UUID(7, 7), "ship", x, y, 0, new BlockPos(0, 0, 0), new BlockPos(1, 0, 0));
    }

    /** The restarted server: same world folder, the ship has drifted, one physics tick. */
    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args[0]));
        // The ship has drifted to (10, 90). The saved pose must win over this position.
        ship(host, 10, 90);
        host.login(host.player("Op", host.overworld(), new Vec3(0, 70, -3), 4, true));
        // A single tick must be enough to teleport, pin and send the icon.
        host.tick();
    }

    @Test
    void frozenPosesSurviveARestartAndArePinnedBackWhereTheyWere() throws Exception {
        Path game = Files.createTempDirectory("dalsavik");
        TestWorld.host = Host.start(game);
        TestWorld.op = TestWorld.host.player("Op", TestWorld.host.overworld(), new Vec3(0, 70, -3), 4, true);
        TestWorld.host.giveStaff(TestWorld.op, "dalsavik:dalsavik");
        TestWorld.use(TestWorld.op, ship(TestWorld.host, 0.5, 70), false);
        TestWorld.host.stop();
        // The saved file stores the pose in fields such as PosX.
        assertTrue(Files.readString(game.resolve("world/overworld/data/dalsavik_frozen.json")).contains("\"PosX\":0.5"));

        // Prefers the test class path set by surefire and falls back to the JVM's own, so the
        // child JVM can load the same classes.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process restart = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
                PersistenceTest.class.getName(), game.toString()).redirectErrorStream(true).start();
        List<String> out = new String(restart.getInputStream().readAllBytes()).lines().toList();
        // A non-zero exit fails the test and shows the child's output.
        assertEquals(0, restart.waitFor(), String.join("\n", out));
        assertTrue(out.contains("[physics] teleported ship to (0.5, 70.0, 0.0)"), String.join("\n", out));
        assertTrue(out.contains("[physics] pinned ship"));
        assertTrue(out.contains("[net] Op <- StaffFreezePacket[subLevelId=" + new UUID(7, 7) + ", x=0.5, y=70.0, z=0.0, frozen=true]"));
    }
}
