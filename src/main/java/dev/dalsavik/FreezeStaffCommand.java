/*
 * Registers the operator-only /freezestaff command, whose subcommands read the ids in
 * FreezeRegistry and resolve them to loaded server sub-levels. Running the bare command shows the
 * status. Status and list search every server level, while nearest and unfreeze only search the
 * sender's own dimension and pick the closest piece by logical pose position. Unfreeze releases
 * that piece through FreezeActions and, unless "single" is given, the neighbours that
 * FreezeCascade collects. Each handler returns a count as its command result, and 0 on failure.
 */
package dev.dalsavik;

import com.mojang.brigadier.context.CommandContext;

import dev.dalsavik.content.FreezeActions;
import dev.dalsavik.content.FreezeCascade;
import dev.dalsavik.content.FreezeRegistry;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Operator commands for inspecting and undoing freezes.
 *
 * <pre>
 * /freezestaff status
 * /freezestaff list
 * /freezestaff nearest
 * /freezestaff unfreeze
 * /freezestaff unfreeze single
 * </pre>
 */
@EventBusSubscriber(modid = FreezeStaffMod.MOD_ID, bus = EventBusSubscriber.Bus.GAME)
public final class FreezeStaffCommand {
    /**
     * Only static methods are used, so no instance is ever made.
     */
    private FreezeStaffCommand() {}
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so every subcommand needs permission
        // level 2.
        event.getDispatcher().register(
            Commands.literal("freezestaff")
                .requires(src -> src.hasPermission(2))
                .executes(FreezeStaffCommand::status)
                .then(Commands.literal("status").executes(FreezeStaffCommand::status))
                .then(Commands.literal("list").executes(FreezeStaffCommand::list))
                .then(Commands.literal("nearest").executes(FreezeStaffCommand::nearest))
                .then(Commands.literal("unfreeze")
                    .executes(ctx -> unfreezeNearest(ctx, false))
                    .then(Commands.literal("single").executes(ctx -> unfreezeNearest(ctx, true)))));
    }
    /**
     * Resolves a frozen id to its loaded sub-level, but only in the server level that owns it.
     * Returns null when the piece is not currently loaded.
     */
    private static ServerSubLevel resolveLoaded(CommandSourceStack src, UUID uuid) {
        // Returns the first match in getAllLevels order. The s.getLevel() == level check skips a
        // sub-level that a container reports while it belongs to a different level, so each piece
        // is only found through its owning level.
        for (ServerLevel level : src.getServer().getAllLevels()) {
            var container = SubLevelContainer.getContainer(level);
            if (container == null) continue;
            var subLevel = container.getSubLevel(uuid);
            if (subLevel instanceof ServerSubLevel s && s.getLevel() == level) return s;
        }
        return null;
    }
    /**
     * Scans every frozen id linearly and compares squared distances, which avoids a square root
     * per piece. The strict less-than keeps the first piece met on ties; for example, from (0, 64,
     * 0), pieces at (3, 64, 4) and (0, 64, -5) both give 25, so the one iterated first wins.
     */
    @Nullable
    private static ServerSubLevel resolveNearest(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        var container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        Vec3 origin = src.getPosition();
        ServerSubLevel best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (UUID uuid : FreezeRegistry.getFrozenIds()) {
            var subLevel = container.getSubLevel(uuid);
            if (!(subLevel instanceof ServerSubLevel sub)) continue;
            // Skip removed pieces and pieces belonging to another level.
            if (sub.isRemoved() || sub.getLevel() != level) continue;
            Vector3d position = sub.logicalPose().position();
            double dx = position.x() - origin.x;
            double dy = position.y() - origin.y;
            double dz = position.z() - origin.z;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = sub;
            }
        }
        return best;
    }
    /**
     * Distance is the straight-line length from the origin. For example, origin (0, 0, 0) and an
     * unnamed piece at (3, 4, 0) give "<unnamed>" 5.0m away at (3, 4, 0). The coordinates are
     * rounded to whole numbers, and " [NOT PINNED]" is appended when the registry reports no valid
     * constraint.
     */
    private static Component describe(ServerSubLevel sub, Vec3 origin) {
        Vector3d position = sub.logicalPose().position();
        double distance = Math.sqrt(Math.pow(position.x() - origin.x, 2.0)
            + Math.pow(position.y() - origin.y, 2.0)
            + Math.pow(position.z() - origin.z, 2.0));
        String name = sub.getName() != null ? sub.getName() : "<unnamed>";
        return Component.literal(String.format("\"%s\" %.1fm away at (%.0f, %.0f, %.0f)%s",
            name, distance, position.x(), position.y(), position.z(),
            FreezeRegistry.hasValidConstraint(sub.getUniqueId()) ? "" : " [NOT PINNED]"));
    }
    /**
     * Prints a description line plus the piece's UUID in grey, so an operator can match it against
     * list output.
     */
    private static int nearest(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerSubLevel sub = resolveNearest(src);
        if (sub == null) {
            src.sendFailure(Component.literal("No frozen structure loaded in this dimension"));
            return 0;
        }
        Component line = describe(sub, src.getPosition());
        src.sendSuccess(() -> Component.literal("[FreezeStaff] nearest: ")
            .withStyle(ChatFormatting.AQUA)
            .append(line.copy().withStyle(ChatFormatting.WHITE)), false);
        src.sendSuccess(() -> Component
            .literal("  " + sub.getUniqueId())
            .withStyle(ChatFormatting.DARK_GRAY), false);
        return 1;
    }
    private static int unfreezeNearest(CommandContext<CommandSourceStack> ctx, boolean single) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();
        ServerSubLevel sub = resolveNearest(src);
        if (sub == null) {
            src.sendFailure(Component.literal("No frozen structure loaded in this dimension"));
            return 0;
        }
        // Both lookups happen before anything is released, so a missing piece or physics system
        // leaves every freeze untouched.
        SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
        if (physics == null) {
            src.sendFailure(Component.literal("Physics system unavailable in this dimension"));
            return 0;
        }
        PhysicsPipeline pipeline = physics.getPipeline();
        // The description is built before the release, so the message shows the piece's name and
        // position as they were while it was frozen.
        Component line = describe(sub, src.getPosition());
        FreezeActions.release(level, sub, pipeline, "command");
        int released = 1;
        if (!single) {
            // Neighbours come from FreezeCascade.collect with FreezeRegistry::isFrozen as the
            // filter, and each release adds one. For example, a piece with two connected frozen
            // neighbours gives released = 3, the message "(+2 connected)" and a result of 3.
            for (ServerSubLevel neighbour : FreezeCascade.collect(level, sub, FreezeRegistry::isFrozen)) {
                FreezeActions.release(level, neighbour, pipeline, "command");
                released++;
            }
        }
        int count = released;
        // Passing true for allowLogging also broadcasts the release to other operators, unlike the
        // read-only subcommands.
        src.sendSuccess(() -> Component.literal("[FreezeStaff] released ").withStyle(ChatFormatting.AQUA)
            .append(line.copy().withStyle(ChatFormatting.WHITE))
            .append(Component.literal(count > 1 ? " (+" + (count - 1) + " connected)" : "")
                .withStyle(ChatFormatting.GRAY)), true);
        return count;
    }
    /**
     * Total counts every registered id, loaded counts those that resolve in some level, and pinned
     * counts only loaded ones with a valid constraint, so unloaded ids never add to pinned. The
     * command result is the total.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        int total = 0;
        int loaded = 0;
        int pinned = 0;
        for (UUID uuid : FreezeRegistry.getFrozenIds()) {
            total++;
            ServerSubLevel s = resolveLoaded(src, uuid);
            if (s == null) continue;
            loaded++;
            if (FreezeRegistry.hasValidConstraint(uuid)) pinned++;
        }
        // Effectively final copies are needed because the message is built in a lambda.
        int fTotal = total, fLoaded = loaded, fPinned = pinned;
        src.sendSuccess(() -> Component.literal("[FreezeStaff] ").withStyle(ChatFormatting.AQUA)
            .append(Component.literal("frozen: " + fTotal + "  loaded: " + fLoaded + "  pinned: " + fPinned)
                .withStyle(ChatFormatting.WHITE)), false);
        return fTotal;
    }
    /**
     * Prints one line per registered id, as either "unloaded" or the name, dimension, rounded
     * position and pin flag, then a summary line. The command result is the number of ids.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        int total = 0;
        for (UUID uuid : FreezeRegistry.getFrozenIds()) {
            total++;
            ServerSubLevel s = resolveLoaded(src, uuid);
            final String line = s == null
                ? uuid + " — unloaded"
                : String.format("%s — \"%s\" @ %s (%.0f, %.0f, %.0f)%s",
                    uuid,
                    s.getName() != null ? s.getName() : "<unnamed>",
                    s.getLevel().dimension().location(),
                    s.logicalPose().position().x(),
                    s.logicalPose().position().y(),
                    s.logicalPose().position().z(),
                    FreezeRegistry.hasValidConstraint(uuid) ? "" : " [NOT PINNED]");
            src.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.GRAY), false);
        }
        int fTotal = total;
        src.sendSuccess(() -> Component.literal("[FreezeStaff] " + fTotal + " frozen sub-level(s)")
            .withStyle(ChatFormatting.AQUA), false);
        return fTotal;
    }
}
