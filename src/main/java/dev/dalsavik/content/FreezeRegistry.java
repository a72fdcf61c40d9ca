package dev.dalsavik.content;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Global registry of frozen sub-levels: the pose each one is held at, the fixed constraint
 * pinning it, and the block and fluid ticks deferred while it is frozen.
 *
 * Persistence goes through {@link FreezeStaffSavedData}; {@link #restore} merges saved poses
 * back in without overwriting existing entries.
 *
 * All maps are {@link java.util.concurrent.ConcurrentHashMap}s, keyed by sub-level uuid.
 */
public final class FreezeRegistry {

    private FreezeRegistry() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("dalsavik");

    /**
     * The position ({@code posX, posY, posZ}) and orientation quaternion
     * ({@code oriX, oriY, oriZ, oriW}) a frozen sub-level is held at.
     */
    public record FrozenPose(
            double posX, double posY, double posZ,
            double oriX, double oriY, double oriZ, double oriW
    ) {
    }

    /**
     * Sub-level uuid → frozen pose. The source of truth for whether a sub-level is frozen.
     */
    private static final Map<UUID, FrozenPose> FROZEN = new ConcurrentHashMap<>();

    /** Sub-level uuid → the fixed constraint pinning it to its frozen pose. */
    private static final Map<UUID, FixedConstraintHandle> CONSTRAINTS = new ConcurrentHashMap<>();

    /**
     * Sub-level uuid → block positions whose ticks were deferred while it was frozen.
     * Replayed on thaw.
     */
    private static final Map<UUID, Set<BlockPos>> DEFERRED_BLOCK_TICKS = new ConcurrentHashMap<>();

    /** Sub-level uuid → fluid positions whose ticks were deferred while it was frozen.
     * Replayed on thaw. */
    private static final Map<UUID, Set<BlockPos>> DEFERRED_FLUID_TICKS = new ConcurrentHashMap<>();

    // region — read queries
    public static boolean hasAnyFrozen() {
        return !FROZEN.isEmpty();
    }

    public static boolean isFrozen(@Nullable ServerSubLevel subLevel) {
        return subLevel != null && FROZEN.containsKey(subLevel.getUniqueId());
    }

    public static boolean isFrozen(@Nullable final UUID uuid) {
        return uuid != null && FROZEN.containsKey(uuid);
    }

    /** The frozen pose for {@code subLevel}, or {@code null} when it is not frozen. */
    @Nullable
    public static FrozenPose getEntry(@Nullable ServerSubLevel subLevel) {
        return subLevel == null ? null : FROZEN.get(subLevel.getUniqueId());
    }

    /** The frozen pose for {@code uuid}, or {@code null} when it is not frozen. */
    @Nullable
    public static FrozenPose getEntry(@Nullable final UUID uuid) {
        return uuid == null ? null : FROZEN.get(uuid);
    }

    /** Read-only view of every frozen pose. */
    public static Collection<FrozenPose> getAllFrozenPoses() {
        // A live view, so it reflects later freezes and thaws.
        return Collections.unmodifiableCollection(FROZEN.values());
    }

    /** Read-only view of every frozen uuid. */
    public static Set<UUID> getFrozenIds() {
        return Collections.unmodifiableSet(FROZEN.keySet());
    }

    /**
     * Whether {@code uuid} still holds a <em>valid</em> fixed constraint.
     */
    public static boolean hasValidConstraint(final UUID uuid) {
        final FixedConstraintHandle handle = CONSTRAINTS.get(uuid);
        return handle != null && handle.isValid();
    }
    // endregion

    // region — mutations
    /**
     * Records {@code subLevel} as frozen at the given pose, removes any previous constraint
     * and persists the entry via {@link FreezeStaffSavedData}.
     */
    public static void markFrozen(
            final ServerSubLevel subLevel,
            final double posX, final double posY, final double posZ,
            final double oriX, final double oriY, final double oriZ, final double oriW
    ) {
        final UUID uuid = subLevel.getUniqueId();
        // Freezing an already frozen sub-level replaces its pose, which moves the point it is held
        // at.
        FROZEN.put(uuid, new FrozenPose(posX, posY, posZ, oriX, oriY, oriZ, oriW));

        // The old constraint pins the previous pose. With no valid handle left, the next
        // ensureConstraint call builds one at the new pose.
        final var prev = CONSTRAINTS.remove(uuid);
        if (prev != null && prev.isValid()) {
            prev.remove();
        }

        // The same pose goes to the level's saved data, so the freeze survives a reload.
        FreezeStaffSavedData.get(subLevel.getLevel()).markFrozen(uuid, posX, posY, posZ, oriX, oriY, oriZ, oriW);

        LOGGER.info(
                "[freeze] FROZE sub-level {} at ({}, {}, {})",
                uuid,
                String.format("%.1f", posX),
                String.format("%.1f", posY),
                String.format("%.1f", posZ)
        );
    }

    /**
     * Adds a restored pose for {@code uuid}; an existing entry is kept.
     */
    public static void restore(final UUID uuid, final double[] pose) {
        // The array must hold at least 7 values in the order posX, posY, posZ, oriX, oriY, oriZ,
        // oriW, matching FreezeStaffSavedData. An entry already set by markFrozen wins over the
        // saved one.
        FROZEN.putIfAbsent(uuid, new FrozenPose(pose[0], pose[1], pose[2], pose[3], pose[4], pose[5], pose[6]));
    }

    /**
     * Pins a frozen sub-level with a fixed constraint, first resetting its velocity and
     * teleporting it back to its frozen pose.
     *
     * @return {@code false} if the sub-level is not frozen; {@code true} if it already has a
     *         valid constraint or one was added
     */
    public static boolean ensureConstraint(final ServerSubLevel subLevel, final PhysicsPipeline pipeline) {
        final UUID uuid = subLevel.getUniqueId();

        final FrozenPose pose = FROZEN.get(uuid);
        if (pose == null) {
            return false;
        }

        final FixedConstraintHandle existing = CONSTRAINTS.get(uuid);
        // An existing valid constraint short-circuits the call, so a pinned sub-level is not
        // teleported again on every call.
        if (existing != null && existing.isValid()) {
            return true;
        }

        // Velocity is cleared before the teleport so the body does not keep moving away from the
        // frozen pose.
        pipeline.resetVelocity(subLevel);
        pipeline.teleport(
                subLevel,
                new Vector3d(pose.posX(), pose.posY(), pose.posZ()),
                new Quaterniond(pose.oriX(), pose.oriY(), pose.oriZ(), pose.oriW())
        );

        // The pose is read after the teleport, so the constraint is built at the frozen position
        // and orientation.
        final Pose3d logical = subLevel.logicalPose();
        final FixedConstraintHandle handle = pipeline.addConstraint(
                null,
                subLevel,
                new FixedConstraintConfiguration(
                        logical.position(),
                        logical.rotationPoint(),
                        logical.orientation()
                )
        );
        final var prev = CONSTRAINTS.put(uuid, handle);
        // Only a different, still valid handle is removed. The new one is never removed here.
        if (prev != null && prev != handle && prev.isValid()) {
            prev.remove();
        }
        return true;
    }

    /**
     * Drops {@code subLevel} from the registry, removes its fixed constraint, wakes it in
     * {@code pipeline} if given and clears its persisted entry.
     */
    public static void unfreeze(
            final ServerSubLevel subLevel,
            @Nullable final PhysicsPipeline pipeline,
            final String reason
    ) {
        final UUID uuid = subLevel.getUniqueId();

        // This flag only gates the log line. Unfreezing a sub-level that is not frozen still
        // clears its constraint and its saved entry.
        final boolean wasFrozen = FROZEN.remove(uuid) != null;

        final FixedConstraintHandle handle = CONSTRAINTS.remove(uuid);
        if (handle != null && handle.isValid()) {
            handle.remove();
        }

        if (pipeline != null) {
            pipeline.wakeUp(subLevel);
        }

        FreezeStaffSavedData.get(subLevel.getLevel()).markUnfrozen(uuid);

        if (wasFrozen) {
            LOGGER.info("[freeze] UNFROZE sub-level {} (reason={})", uuid, reason);
        }
    }
    // endregion

    // region — deferral-stream

    /**
     * Records a block position of {@code subLevel} to be ticked once it is thawed.
     */
    public static void addDeferredBlockTick(final ServerSubLevel subLevel, final BlockPos pos) {
        // Positions are stored as immutable copies, so a mutable BlockPos reused by the caller
        // cannot change a stored entry. The set removes duplicates.
        DEFERRED_BLOCK_TICKS.computeIfAbsent(subLevel.getUniqueId(), id -> ConcurrentHashMap.newKeySet())
                .add(pos.immutable());
    }

    /** Fluid counterpart of {@link #addDeferredBlockTick}. */
    public static void addDeferredFluidTick(final ServerSubLevel subLevel, final BlockPos pos) {
        DEFERRED_FLUID_TICKS.computeIfAbsent(subLevel.getUniqueId(), id -> ConcurrentHashMap.newKeySet())
                .add(pos.immutable());
    }

    /**
     * Drains and replays the ticks deferred for {@code subLevel}:
     *
     * <ul>
     *   <li><strong>Blocks:</strong> each position that is not air now gets a scheduled tick
     *       and a neighbour update for its block.
     *   <li><strong>Fluids:</strong> each position with a non-empty fluid gets a scheduled tick.
     * </ul>
     */
    public static void replayDeferredTicks(final ServerLevel level, final ServerSubLevel subLevel) {
        final UUID uuid = subLevel.getUniqueId();

        // remove drains the set, so a second replay for the same sub-level does nothing. unfreeze
        // does not drain it.
        final Set<BlockPos> blockPositions = DEFERRED_BLOCK_TICKS.remove(uuid);
        if (blockPositions != null) {
            for (final BlockPos pos : blockPositions) {
                final BlockState state = level.getBlockState(pos);
                // The block may have been removed while the sub-level was frozen, so air positions
                // get no tick.
                if (state.isAir()) {
                    continue;
                }
                // Scheduled 1 tick ahead rather than run immediately.
                level.scheduleTick(pos, state.getBlock(), 1);
                level.updateNeighborsAt(pos, state.getBlock());
            }
        }

        final Set<BlockPos> fluidPositions = DEFERRED_FLUID_TICKS.remove(uuid);
        if (fluidPositions != null) {
            for (final BlockPos pos : fluidPositions) {
                final FluidState fluidState = level.getFluidState(pos);
                if (!fluidState.isEmpty()) {
                    level.scheduleTick(pos, fluidState.getType(), 1);
                }
            }
        }
    }
    // endregion
}
