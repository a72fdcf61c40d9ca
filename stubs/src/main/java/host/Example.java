// Part of the stand-in host: the example start. Loads the mod, builds a small world and lets an operator use the staff and the commands.
package host;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class Example {
    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"));
        ServerLevel level = host.overworld();
        BlockPos[] slab = new BlockPos[9];
        for (int i = 0; i < 9; i++) slab[i] = new BlockPos(i % 3, 0, i / 3);
        var a = host.subLevel(level, new UUID(0, 1), "raft", 0, 70, 0, slab);
        var b = host.subLevel(level, new UUID(0, 2), "barge", 3, 70, 0, slab);
        var c = host.subLevel(level, new UUID(0, 3), "balloon", 3, 75, 0, new BlockPos(0, 0, 0));
        host.subLevel(level, new UUID(0, 4), "far tower", 60, 70, 0, new BlockPos(0, 0, 0), new BlockPos(0, 1, 0));
        host.rope(level, b, c);

        ServerPlayer alex = host.player("Alex", level, new Vec3(0, 70, -4), 4, true);
        host.login(alex);
        host.giveStaff(alex, "dalsavik:dalsavik");
        host.lookAt(alex, new Vec3(0, 70, 0));
        host.rightClick(alex);
        host.renderUntilDrawn("entity_translucent");
        host.command(alex, "/freezestaff status");
        host.command(alex, "/freezestaff list");
        host.command(alex, "/freezestaff nearest");
        host.tick();
        host.save();
        host.rightClick(alex);
        alex.setShiftKeyDown(true);
        host.rightClick(alex);
        alex.setShiftKeyDown(false);
        host.command(alex, "/freezestaff unfreeze");
        host.command(alex, "/freezestaff");
        host.stop();
    }
}
