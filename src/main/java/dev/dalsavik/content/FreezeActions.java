package dev.dalsavik.content;

import dev.dalsavik.network.FreezeNetwork;
import dev.dalsavik.network.StaffFreezePacket;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Freezing and thawing one sub-level: the registry entry, its pin, its deferred ticks and the
 * icon update for the clients tracking it.
 */
public final class FreezeActions {

    private FreezeActions() {
    }

    /** Records the current logical pose, pins the sub-level there and shows its icon. */
    public static void freeze(final ServerLevel level, final ServerSubLevel subLevel, final PhysicsPipeline pipeline) {
        final Vector3d pos = new Vector3d(subLevel.logicalPose().position());
        final Quaterniond ori = new Quaterniond(subLevel.logicalPose().orientation());
        FreezeRegistry.markFrozen(subLevel, pos.x, pos.y, pos.z, ori.x, ori.y, ori.z, ori.w);
        FreezeRegistry.ensureConstraint(subLevel, pipeline);
        FreezeNetwork.sendToTrackingChunk(level, new ChunkPos(BlockPos.containing(pos.x, pos.y, pos.z)),
                new StaffFreezePacket(subLevel.getUniqueId(), pos.x, pos.y, pos.z, true));
    }

    /**
     * Unfreezes the sub-level, replays the ticks deferred while it was frozen and drops its icon
     * for the clients tracking the chunk it was frozen in.
     */
    public static void release(final ServerLevel level, final ServerSubLevel subLevel, final PhysicsPipeline pipeline, final String reason) {
        final FreezeRegistry.FrozenPose pose = FreezeRegistry.getEntry(subLevel);
        FreezeRegistry.unfreeze(subLevel, pipeline, reason);
        FreezeRegistry.replayDeferredTicks(level, subLevel);
        if (pose != null) {
            FreezeNetwork.sendToTrackingChunk(level,
                    new ChunkPos(BlockPos.containing(pose.posX(), pose.posY(), pose.posZ())),
                    new StaffFreezePacket(subLevel.getUniqueId(), pose.posX(), pose.posY(), pose.posZ(), false));
        }
    }
}
