package dev.dalsavik;

import dev.dalsavik.content.FreezeRegistry;
import dev.dalsavik.content.FreezeStaffSavedData;
import dev.dalsavik.network.ClearFreezeIconsPacket;
import dev.dalsavik.network.FreezeNetwork;
import dev.dalsavik.network.StaffFreezePacket;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side orchestration for the freeze system: hydrate persisted pins from
 * {@link FreezeStaffSavedData} on the first physics tick of a level, keep the pin constraints of
 * frozen sub-levels in place after that, sync freeze state to newly-joined clients, drop the
 * in-memory record when a frozen sub-level is removed, and block interactions with frozen blocks.
 */
@EventBusSubscriber(modid = "dalsavik", bus = EventBusSubscriber.Bus.GAME)
public class FreezeStaffServerEvents {

    /** Levels we've already hydrated. Entries are removed on level unload. */
    private static final Set<ServerLevel> HYDRATED = Collections.synchronizedSet(new HashSet<>());

    private static final Logger LOGGER = LoggerFactory.getLogger("dalsavik");

    /**
     * Runs after every Sable physics tick. Hydration runs once per ServerLevel instance, because
     * HYDRATED.add returns true only for the first insertion. Reconciling runs on every tick,
     * including that first one.
     */
    @SubscribeEvent
    public static void onPostPhysicsTick(ForgeSablePostPhysicsTickEvent event) {
        SubLevelPhysicsSystem physicsSystem = event.getPhysicsSystem();
        ServerLevel          level         = physicsSystem.getLevel();
        PhysicsPipeline      pipeline      = physicsSystem.getPipeline();

        // First tick for this level — register the observer once and restore every
        // persisted entry into the registry. Subsequent ticks skip straight to reconcile.
        if (HYDRATED.add(level)) {
            // If no container exists on this first tick, no watcher is registered for this level
            // until it is unloaded and hydrated again.
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container != null) {
                // Fires when a sub-level is removed from the container.
                container.addObserver(new FrozenSubLevelWatcher(level));
            }
            int restored = 0;
            FreezeStaffSavedData data = FreezeStaffSavedData.get(level);
            for (UUID id : data.getAllFrozen()) {
                double[] pose = data.getPose(id);
                // Entries with no stored pose are skipped and not counted in the logged total.
                if (pose == null) continue;
                FreezeRegistry.restore(id, pose);
                restored++;
            }
            LOGGER.info("[freeze] hydrated {} frozen sub-level(s) from SavedData for {}",
                    restored, level.dimension().location());
        }

        reconcileFrozenSubLevels(level, pipeline);
    }

    /**
     * Per physics tick: for every registry entry in this dimension, look up the sub-level
     * and ensure its constraint is valid. If a constraint was just (re)added we emit
     * a one-shot {@link StaffFreezePacket} so clients tracking that chunk get the freeze icon.
     */
    private static void reconcileFrozenSubLevels(ServerLevel level, PhysicsPipeline pipeline) {
        // Holds ids from every dimension. The level check below keeps each dimension's tick to its
        // own sub-levels.
        Set<UUID> frozenIds = FreezeRegistry.getFrozenIds();
        if (frozenIds.isEmpty()) return;

        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        for (UUID id : frozenIds) {
            // Ids whose sub-level is not loaded here stay in the registry and are pinned on a
            // later tick once the sub-level appears.
            SubLevel raw = container.getSubLevel(id);
            if (!(raw instanceof ServerSubLevel sub) || sub.getLevel() != level) continue;

            // Must be read before ensureConstraint, so the state from before this tick's repair
            // decides whether to broadcast.
            boolean wasPinned = FreezeRegistry.hasValidConstraint(id);
            FreezeRegistry.ensureConstraint(sub, pipeline);
            if (!wasPinned) {
                // Constraint was missing or stale: broadcast once so clients
                // pick up the freeze icon. Regular ticks won't trigger this branch.
                FreezeRegistry.FrozenPose pose = FreezeRegistry.getEntry(id);
                if (pose != null) {
                    // Addressed to the chunk holding the stored pose. For example, pose (17.6, 64,
                    // -3.2) floors to block (17, 64, -4), which is chunk (1, -1).
                    FreezeNetwork.sendToTrackingChunk(level,
                            new ChunkPos(BlockPos.containing(pose.posX(), pose.posY(), pose.posZ())),
                            new StaffFreezePacket(id, pose.posX(), pose.posY(), pose.posZ(), true));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Dropping the level lets a reloaded level hydrate and register a new watcher.
        if (event.getLevel() instanceof ServerLevel level) {
            HYDRATED.remove(level);
        }
    }

    /** Unfreezes a frozen sub-level when it is destroyed and tells nearby clients to drop its icon. */
    private record FrozenSubLevelWatcher(ServerLevel level) implements SubLevelObserver {
        /**
         * Only REMOVED unfreezes. The pose is read before unfreezing so the clear packet can still
         * be addressed to the chunk the sub-level was frozen in.
         */
        @Override
        public void onSubLevelRemoved(SubLevel sub, SubLevelRemovalReason reason) {
            // Other removal reasons preserve registry entries so the structure can come back
            // pinned in the same place.
            if (reason != SubLevelRemovalReason.REMOVED) return;
            if (!(sub instanceof ServerSubLevel serverSub)) return;
            FreezeRegistry.FrozenPose pose = FreezeRegistry.getEntry(serverSub);
            // Removed sub-levels that were never frozen are ignored.
            if (pose == null) return;
            FreezeRegistry.unfreeze(serverSub, null, "sub-level destroyed");
            FreezeNetwork.sendToTrackingChunk(level,
                    new ChunkPos(BlockPos.containing(pose.posX(), pose.posY(), pose.posZ())),
                    new StaffFreezePacket(serverSub.getUniqueId(),
                            pose.posX(), pose.posY(), pose.posZ(), false));
        }
    }

    // ==================== Freeze-on-login icon sync ====================

    /**
     * Newly-joined players have no icon state. Clear any stale icons, then push one
     * {@link StaffFreezePacket} per registry entry so each freeze gets its icon.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Sent before the freeze packets, so the client starts from an empty icon set. Entries
        // from every dimension follow, not only the player's current one.
        FreezeNetwork.sendIfPresent(player, new ClearFreezeIconsPacket());
        for (UUID id : FreezeRegistry.getFrozenIds()) {
            FreezeRegistry.FrozenPose pose = FreezeRegistry.getEntry(id);
            if (pose == null) continue;
            FreezeNetwork.sendIfPresent(player, new StaffFreezePacket(
                    id, pose.posX(), pose.posY(), pose.posZ(), true));
        }
    }

    // ==================== Freeze block-interaction lock ====================

    /**
     * Shows the "structure frozen" message on the action bar if the entity is a server player.
     * Used by the event listeners below.
     */
    private static void notifyFrozen(@Nullable Entity entity) {
        // Non-player or null entities are still blocked, just without a message.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(
                    Component.translatable("message.dalsavik.structure_frozen").withStyle(ChatFormatting.AQUA),
                    true);
        }
    }

    /**
     * Returns true if the given world BlockPos lies in the plot of a frozen sub-level.
     * Returns early when the level has no SubLevelContainer or the position is outside its bounds.
     */
    private static boolean isFrozenAt(ServerLevel level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return false;
        // Positions outside the container's bounds count as unfrozen without a plot lookup.
        if (!container.inBounds(pos)) return false;
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        if (plot == null) return false;
        // A plot with no server sub-level counts as unfrozen.
        if (plot.getSubLevel() instanceof ServerSubLevel serverSub) {
            return FreezeRegistry.isFrozen(serverSub);
        }
        return false;
    }

    // ---- Block right-click: opening chests, pressing buttons, sleeping in beds --------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Cancels the whole right-click, so both the block's use and any item use on it are
        // stopped.
        if (isFrozenAt(level, event.getHitVec().getBlockPos())) {
            event.setCanceled(true);
            notifyFrozen(event.getEntity());
        }
    }

    // ---- Block left-click: cancelled for every action on a frozen block ---------------------

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isFrozenAt(level, event.getPos())) return;
        // Every action is cancelled, including aborts and stops. Only the message is limited to
        // START.
        event.setCanceled(true);
        // Notify only on the initial action so a held left-mouse doesn't spam.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            notifyFrozen(event.getEntity());
        }
    }

    // ---- Block break ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isFrozenAt(level, event.getPos())) return;
        event.setCanceled(true);
        notifyFrozen(event.getPlayer());
        // The client may already show the block as broken; re-send its state so it
        // reappears right away.
        if (event.getPlayer() instanceof ServerPlayer player) {
            player.connection.send(new ClientboundBlockUpdatePacket(level, event.getPos()));
        }
    }

    // ---- Block place ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!isFrozenAt(level, event.getPos())) return;
        // Checked at the placed position, so blocks can't be added into a frozen sub-level's plot.
        event.setCanceled(true);
        notifyFrozen(event.getEntity());
    }

    // ---- Explosions: filter only frozen-affected positions instead of cancelling the lot ----

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Cheap short-circuit: if no structure is frozen at all, skip the per-block filter loop.
        if (FreezeRegistry.getFrozenIds().isEmpty()) return;
        // The list is edited in place, so the blast still destroys unfrozen blocks. Entities
        // caught in it are left to the explosion.
        List<BlockPos> affected = event.getAffectedBlocks();
        if (!affected.isEmpty()) {
            affected.removeIf(pos -> isFrozenAt(level, pos));
        }
    }

}
