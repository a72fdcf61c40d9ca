package dev.dalsavik.content;

import dev.dalsavik.network.FreezeNetwork;
import dev.dalsavik.network.RevealFrozenPacket;
import dev.dalsavik.register.ModDataComponents;
import dev.dalsavik.register.ModSounds;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * The Freeze Staff item.
 *
 * Using it on a block that belongs to a sub-level freezes that sub-level, or thaws it if it is
 * already frozen, through {@link FreezeActions}. Unless the player is sneaking, the
 * {@link FreezeCascade} neighbours are frozen or thawed along with it. Each successful use plays
 * a sound, spawns particles and stores the game time in {@code LAST_USE_TICK}.
 *
 * Without a valid target, a sneaking player gets the frozen sub-levels revealed; otherwise the
 * use passes.
 */
public class FreezeStaffItem extends Item {

    public FreezeStaffItem(Properties properties) {
        super(properties);
    }

    /**
     * Only replays the re-equip animation when the slot or the item changes, so updating the
     * stack's data does not raise the arm again.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    @NotNull
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);

        // All logic runs on the server
        if (level.isClientSide) {
            // The client reports success without acting. Freezing and thawing happen only on the
            // server.
            return InteractionResultHolder.success(stack);
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.pass(stack);
        }

        // Uses the player's block reach with partial tick 0, and does not stop at fluids.
        final HitResult hit = player.pick(player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 0f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return noTarget(serverLevel, player, stack);
        }

        final var blockHit = (BlockHitResult) hit;

        final SubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null || !container.inBounds(blockHit.getBlockPos())) {
            return noTarget(serverLevel, player, stack);
        }

        // The plot is looked up by the chunk that holds the hit block.
        final LevelPlot plot = container.getPlot(new ChunkPos(blockHit.getBlockPos()));
        if (plot == null) {
            return noTarget(serverLevel, player, stack);
        }

        SubLevel sub = plot.getSubLevel();

        if (!(sub instanceof ServerSubLevel serverSubLevel)) {
            return noTarget(serverLevel, player, stack);
        }

        final SubLevelPhysicsSystem physicsSystem = SubLevelPhysicsSystem.get(serverLevel);
        if (physicsSystem == null) {
            return noTarget(serverLevel, player, stack);
        }

        final var pipeline = physicsSystem.getPipeline();

        // Toggle: frozen → thaw, otherwise freeze. Sneaking limits it to the clicked sub-level.
        final boolean singleTarget = player.isShiftKeyDown();

        // Whether to thaw or freeze depends only on the clicked sub-level, not on its neighbours.
        if (FreezeRegistry.isFrozen(serverSubLevel)) {
            FreezeActions.release(serverLevel, serverSubLevel, pipeline, "staff");
            int alsoThawed = 0;
            if (!singleTarget) {
                // The isFrozen filter means only frozen neighbours are thawed and expanded. A
                // sub-level that is not frozen breaks the chain.
                for (ServerSubLevel neighbour : FreezeCascade.collect(
                        serverLevel,
                        serverSubLevel,
                        FreezeRegistry::isFrozen
                )) {
                    FreezeActions.release(serverLevel, neighbour, pipeline, "staff");
                    alsoThawed++;
                }
            }

            // The counted message is shown only when neighbours were thawed as well.
            if (player instanceof ServerPlayer serverPlayer && alsoThawed > 0) {
                serverPlayer.displayClientMessage(
                        Component.translatable("item.dalsavik.dalsavik.unfrozen_with", alsoThawed),
                        true
                );
            } else if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.translatable("item.dalsavik.dalsavik.unfrozen"), true);
            }

            serverLevel.playSound(
                    null,
                    player.blockPosition(),
                    ModSounds.DALSAVIK_UNFREEZE.get(),
                    SoundSource.PLAYERS,
                    1f,
                    1f
            );
            spawnStaffParticles(serverLevel, blockHit.getLocation(), false);
        } else {
            FreezeActions.freeze(serverLevel, serverSubLevel, pipeline);
            int alsoFrozen = 0;
            if (!singleTarget) {
                // Accepts every candidate, so already frozen neighbours are still walked through
                // to reach sub-levels beyond them.
                for (ServerSubLevel neighbour : FreezeCascade.collect(serverLevel, serverSubLevel)) {
                    // Already frozen neighbours keep their pose and are left out of the count.
                    if (FreezeRegistry.isFrozen(neighbour)) {
                        continue;
                    }
                    FreezeActions.freeze(serverLevel, neighbour, pipeline);
                    alsoFrozen++;
                }
            }

            if (player instanceof ServerPlayer serverPlayer && alsoFrozen > 0) {
                serverPlayer.displayClientMessage(
                        Component.translatable("item.dalsavik.dalsavik.frozen_with", alsoFrozen),
                        true
                );
            } else if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.translatable("item.dalsavik.dalsavik.frozen"), true);
            }

            serverLevel.playSound(
                    null,
                    player.blockPosition(),
                    ModSounds.DALSAVIK_FREEZE.get(),
                    SoundSource.PLAYERS,
                    1f,
                    1f
            );

            spawnStaffParticles(serverLevel, blockHit.getLocation(), true);
        }

        // Stored only after a freeze or thaw, never after a reveal.
        stack.set(ModDataComponents.LAST_USE_TICK.get(), serverLevel.getGameTime());
        return InteractionResultHolder.success(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    /**
     * Handles a use without a freezable target. A sneaking server player gets a
     * {@link RevealFrozenPacket} and a quiet confirmation sound; anything else passes.
     */
    private static InteractionResultHolder<ItemStack> noTarget(
            final ServerLevel level,
            final Player player,
            final ItemStack stack
    ) {
        // Only a sneaking server player gets the reveal. A plain miss passes.
        if (!player.isShiftKeyDown() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.pass(stack);
        }
        FreezeNetwork.sendIfPresent(serverPlayer, new RevealFrozenPacket());

        // Quieter, higher-pitched freeze sound as confirmation
        level.playSound(null, player.blockPosition(), ModSounds.DALSAVIK_FREEZE.get(), SoundSource.PLAYERS, 0.3f, 1.7f);
        return InteractionResultHolder.success(stack);
    }

    /**
     * End rod particles at the clicked point: a burst plus a horizontal ring, larger and
     * faster for freezing than for thawing.
     */
    private static void spawnStaffParticles(final ServerLevel level, final Vec3 center, final boolean freeze) {
        final double x = center.x;
        // Raised half a block above the hit point.
        final double y = center.y + 0.5;
        final double z = center.z;

        // Burst
        level.sendParticles(
                ParticleTypes.END_ROD,
                x, y, z,
                freeze ? 28 : 18,
                0.45, 0.45, 0.45,
                0.05
        );

        // Ring
        final int ring = 12;
        for (int i = 0; i < ring; i++) {
            // 12 points spaced 2π/12 apart, so 30° between them.
            final double t = Math.PI * 2 * i / ring;
            final double r = freeze ? 0.8 : 0.6;
            final double px = x + Math.cos(t) * r;
            final double pz = z + Math.sin(t) * r;

            // Each ring particle is sent on its own at its point, with no spread.
            final double vy = freeze ? 0.02 : 0.01;
            level.sendParticles(
                    ParticleTypes.END_ROD,
                    px, y, pz,
                    1,
                    0.0, 0.0, 0.0,
                    vy
            );
        }
    }
}
