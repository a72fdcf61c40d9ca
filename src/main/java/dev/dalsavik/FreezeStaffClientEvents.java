/*
 * Client-side handlers keep a map from frozen sub-level id to a position, and that map is the only
 * freeze state the client has. The three packet handlers fill, trim or empty the map, always
 * through enqueueWork, so changes happen on the client main thread rather than the network thread.
 * The nested game-bus listeners read the map to cancel left-clicks on frozen blocks and to draw
 * frost skins and icons. Mod-bus handlers register the extra staff models, its Create tooltip and
 * its lazily built item renderer.
 */
package dev.dalsavik;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.dalsavik.client.FreezeStaffItemRenderer;
import dev.dalsavik.client.FrozenOverlayRenderer;
import dev.dalsavik.network.ClearFreezeIconsPacket;
import dev.dalsavik.network.RevealFrozenPacket;
import dev.dalsavik.network.StaffFreezePacket;
import dev.dalsavik.register.ModItems;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Everything that touches rendering or client-only packet handling lives here.
 */
@EventBusSubscriber(modid = FreezeStaffMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class FreezeStaffClientEvents {

    /** Client-side mirror of the server's frozen sub-levels, for rendering frost icons. */
    private static final Map<UUID, Vec3> FROZEN = new LinkedHashMap<>();

    /**
     * Models that no item model file points to must be registered here, so they are baked and the
     * staff renderer can look them up later.
     */
    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Register the extra models the item renderer composites.
        event.register(FreezeStaffItemRenderer.BODY_MODEL);
        event.register(FreezeStaffItemRenderer.ORB_MODEL);
        event.register(FreezeStaffItemRenderer.ORB_SHELL_MODEL);
        event.register(FreezeStaffItemRenderer.HANDLE_MODEL);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup handlers can run in parallel with other mods', so the tooltip registry is
        // written from the queued main-thread task instead.
        event.enqueueWork(() -> {
            Item staff = ModItems.DALSAVIK.get();
            // Create's item description modifier formats the staff's tooltip in a gold and yellow
            // palette.
            TooltipModifier.REGISTRY.register(staff, new ItemDescription.Modifier(
                staff, FontHelper.Palette.ofColors(ChatFormatting.GOLD, ChatFormatting.YELLOW)));
        });
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // The staff's custom renderer is created lazily on first use.
        event.registerItem(new IClientItemExtensions() {
            // One renderer is cached per extension instance and is only built when the game first
            // asks for it, so it takes the block entity dispatcher and entity models from the
            // running client.
            private FreezeStaffItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    Minecraft mc = Minecraft.getInstance();
                    this.renderer = new FreezeStaffItemRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
                }
                return this.renderer;
            }
        }, ModItems.DALSAVIK.get());
    }

    // Game-bus listeners: block left-clicks inside frozen sub-levels and draw the frozen overlay.
    @EventBusSubscriber(modid = FreezeStaffMod.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class GameBusListeners {

        /** Blocks left-clicking blocks that belong to a frozen sub-level. */
        @SubscribeEvent
        public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
            // Under a client dist the integrated server's events reach this listener too; the
            // isClientSide check limits it to the client level, which is what the frozen map
            // mirrors.
            if (event.getLevel().isClientSide && FreezeStaffClientEvents.isInsideFrozenSubLevel(event.getPos())) {
                // Cancelling stops the client from starting to break the block, so frozen pieces
                // cannot be mined by hand.
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRenderLevel(RenderLevelStageEvent event) {
            // The event fires once per render stage, so filtering on AFTER_WEATHER draws the
            // overlay once per frame, after the world and weather.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
            if (FROZEN.isEmpty()) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;
            // The cheapest checks run first, and the overlay is only shown while the player holds
            // the staff.
            if (!FrozenOverlayRenderer.holdingStaff(mc)) return;

            Camera camera = mc.gameRenderer.getMainCamera();
            PoseStack poseStack = event.getPoseStack();
            // The fraction of the current tick is passed to the skin renderer for smooth
            // interpolation between ticks.
            float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            FrozenOverlayRenderer.renderFrozenSkins(poseStack, camera, FROZEN, partial,
                event.getModelViewMatrix(),
                event.getProjectionMatrix());
            FrozenOverlayRenderer.renderFrozenIcons(poseStack, camera, FROZEN);
        }

    }

    /** True when {@code pos} is inside a sub-level currently tracked as frozen on the client. */
    static boolean isInsideFrozenSubLevel(BlockPos pos) {
        // An empty map returns early and skips the container lookups. Otherwise the position must
        // lie in the container's bounds, its chunk must map to a plot, the plot must have a
        // sub-level, and that sub-level's id must be in the frozen map. A missing level,
        // container, plot or sub-level gives false.
        if (FROZEN.isEmpty()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        SubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        if (container != null && container.inBounds(pos)) {
            LevelPlot plot = container.getPlot(new ChunkPos(pos));
            if (plot == null) return false;
            SubLevel subLevel = plot.getSubLevel();
            return subLevel != null && FROZEN.containsKey(subLevel.getUniqueId());
        }
        return false;
    }

    /** Applies a server state update to the client-side frozen registry. */
    public static void handleStaffFreezePacket(StaffFreezePacket packet, IPayloadContext ctx) {
        // A frozen update puts the id with its packet position, replacing any earlier position. An
        // unfreeze removes it, and removing an id that is not tracked changes nothing. The
        // LinkedHashMap keeps first-insertion order, so a re-sent id keeps its place.
        ctx.enqueueWork(() -> {
            if (packet.frozen()) {
                FROZEN.put(packet.subLevelId(), new Vec3(packet.x(), packet.y(), packet.z()));
            } else {
                FROZEN.remove(packet.subLevelId());
            }
        });
    }

    /** Drops every client-side frozen icon replicated from the server. */
    public static void handleClearFreezeIconsPacket(ClearFreezeIconsPacket packet, IPayloadContext ctx) {
        // Empties the whole map, so every skin and icon disappears on the next frame.
        ctx.enqueueWork(FROZEN::clear);
    }

    /** Starts the reveal animation for the client-side frozen structures. */
    public static void handleRevealFrozenPacket(RevealFrozenPacket packet, IPayloadContext ctx) {
        // The reveal is timed from the level's game time when the packet is handled, and it is
        // skipped if no level is loaded.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) FrozenOverlayRenderer.beginReveal(mc.level.getGameTime());
        });
    }

}
