/*
 * Checks that the common config file decides what a freeze cascades to. write produces a three-key
 * TOML file. The host is started on that file's game folder, and the spec is reloaded in place for
 * the second case.
 */
package dev.dalsavik;

import static dev.dalsavik.TestWorld.host;
import static dev.dalsavik.TestWorld.lane;
import static dev.dalsavik.TestWorld.op;
import static dev.dalsavik.TestWorld.slab;
import static dev.dalsavik.TestWorld.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalsavik.content.FreezeRegistry;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ConfigTest {
    private static void write(Path config, boolean nearby, double margin, boolean rope) throws Exception {
        Files.createDirectories(config.getParent());
        Files.writeString(config, "freezeNearbySubmodules = " + nearby + "\nnearbyFreezeMargin = " + margin + "\nfreezeRopeConnectedSubmodules = " + rope + "\n");
    }

    @Test
    void theConfigFileSwitchesWhatTheCascadeTakes() throws Exception {
        Path config = Files.createTempDirectory("dalsavik").resolve("config/dalsavik-common.toml");
        // Nearby cascade off, margin 99.0, rope cascade on.
        write(config, false, 99.0, true);
        // The host reads config/dalsavik-common.toml under its game folder; start it on that folder.
        TestWorld.host = Host.start(config.getParent().getParent());
        TestWorld.op = host.player("Op", host.overworld(), new Vec3(0, 70, -3), 4, true);
        host.giveStaff(op, "dalsavik:dalsavik");
        // The 99.0 written to the file is read back as the default 0.05.
        assertEquals(0.05, FreezeStaffConfig.NEARBY_FREEZE_MARGIN.get());
        double x = lane();
        ServerSubLevel a = slab(x, 70, 3), touching = slab(x + 3, 70, 3), roped = slab(x, 75, 1);
        host.rope(host.overworld(), a, roped);
        use(op, a, false);
        assertFalse(FreezeRegistry.isFrozen(touching));
        assertTrue(FreezeRegistry.isFrozen(roped));

        // Second case: nearby cascade on with a margin of 2.0, rope cascade off.
        write(config, true, 2.0, false);
        FreezeStaffConfig.SPEC.load(config);
        x = lane();
        a = slab(x, 70, 3);
        // The slab at x+4.5 leaves a 1.5-block gap to a's 3-wide slab. Since 1.5 is under the 2.0
        // margin, the gap counts as touching.
        ServerSubLevel gap = slab(x + 4.5, 70, 3);
        roped = slab(x, 75, 1);
        host.rope(host.overworld(), a, roped);
        use(op, a, false);
        assertTrue(FreezeRegistry.isFrozen(gap));
        assertFalse(FreezeRegistry.isFrozen(roped));
    }
}
