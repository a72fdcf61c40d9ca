/*
 * Draws the staff item in layers: the baked body model first, then a pulsing handle glow, then the
 * orb, its glowing core shell and an enlarged halo shell, all spun and bobbed about the orb pivot.
 * A burst value from the stack's LAST_USE_TICK component drives both an extra spin and a brighter,
 * whiter glow, while idle time drives the steady spin and the pulse. renderByItem computes every
 * animation value and hands each layer to renderTinted, which writes the quads with an explicit
 * colour and an optional scale about the same pivot. The orb layers sit between a pushPose/popPose
 * pair so the spin never leaks into the body or the handle.
 */
package dev.dalsavik.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.dalsavik.register.ModDataComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the freeze staff as a baked body 3D model, a slowly rotating ice orb suspended above it,
 * an animated ice-blue glowing shell with a wider halo around the orb, and a fullbright pale-red
 * handle band.
 */
public class FreezeStaffItemRenderer extends BlockEntityWithoutLevelRenderer {

    public static final ModelResourceLocation BODY_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("dalsavik", "item/dalsavik_body")
    );
    public static final ModelResourceLocation ORB_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("dalsavik", "item/dalsavik_orb")
    );
    public static final ModelResourceLocation ORB_SHELL_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("dalsavik", "item/dalsavik_orb_shell")
    );
    /** Decorative band/rings — rendered fullbright with a pale-red tint. */
    public static final ModelResourceLocation HANDLE_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("dalsavik", "item/dalsavik_handle")
    );
    private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dalsavik",
            "textures/item/dalsavik_orb_glowmask.png"
    );

    /**
     * Pivot about which the orb spins and the halo scales, in model units.
     */
    private static final float ORB_X = 0.5F;
    private static final float ORB_Y = 1.4375F;
    private static final float ORB_Z = 0.5F;
    /**
     * Idle spin in degrees per tick.
     */
    private static final float IDLE_SPIN = 2.0F;
    private static final float BURST_TICKS = 30.0F;
    private static final float BURST_DEGREES = 720.0F;
    /**
     * At 2 degrees per tick, 36000 ticks is exactly 200 turns, so wrapping the tick count here
     * causes no visible jump in yaw.
     */
    private static final long SPIN_WRAP_TICKS = 36_000L;
    private static final float ORB_TINT_R = 0.75F;
    private static final float ORB_TINT_G = 0.75F;
    private static final float ORB_TINT_B = 0.75F;
    // Ice-blue tint for the glowing core
    private static final float GLOW_R = 0.45F;
    private static final float GLOW_G = 0.85F;
    private static final float GLOW_B = 1.0F;
    // Core glow strength, and halo strength relative to the core.
    private static final float GLOW_OPACITY = 0.216F;
    private static final float HALO_OPACITY = 0.35F;
    // Pale-red handle band tint and glow strength.
    private static final float HANDLE_R = 1.0F;
    private static final float HANDLE_G = 0.72F;
    private static final float HANDLE_B = 0.66F;
    private static final float HANDLE_OPACITY = 0.156F;
    /**
     * Shared by every renderTinted call and reseeded before each quad query.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    public FreezeStaffItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet modelSet) {
        super(blockEntityRenderDispatcher, modelSet);
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext transformType,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        BakedModel bodyModel = minecraft.getModelManager().getModel(BODY_MODEL);
        BakedModel orbModel = minecraft.getModelManager().getModel(ORB_MODEL);
        BakedModel shellModel = minecraft.getModelManager().getModel(ORB_SHELL_MODEL);
        BakedModel handleModel = minecraft.getModelManager().getModel(HANDLE_MODEL);
        // Without a loaded level the time is taken as 0, which also switches off the burst unless
        // the last use was at tick 0.
        long gameTime = minecraft.level != null ? minecraft.level.getGameTime() : 0L;
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(false);
        // Taking the modulus before adding the partial tick keeps the value small enough for float
        // precision.
        float animationTicks = gameTime % SPIN_WRAP_TICKS + partialTick;
        // 1 right after use, fading linearly to 0.
        float burst = burstProgress(stack, gameTime, partialTick);
        // When the burst is at rest the fraction is 1, so the extra 720 degrees is always present
        // and, being two full turns, looks the same as none; e.g. 15 ticks after use, burst 0.5
        // gives 1 - 0.125 = 0.875, which is 630 extra degrees.
        float yawDegrees = IDLE_SPIN * animationTicks + BURST_DEGREES * burstAngleFraction(burst);
        // The sine moves this between 0.30 and 0.60.
        float idlePulse = 0.45F + 0.15F * Mth.sin(animationTicks * 0.15F);
        // Lerps the pulse toward full intensity by the burst amount: at burst 1 it is 1.0, and at
        // burst 0 it is the plain pulse.
        float glowIntensity = idlePulse + (1.0F - idlePulse) * burst;

        RenderType translucentRenderType = Sheets.translucentItemSheet();
        // The body uses the translucent item sheet and gets the enchantment glint only when the
        // stack has foil.
        itemRenderer.renderModelLists(
                bodyModel,
                stack,
                packedLight,
                packedOverlay,
                poseStack,
                ItemRenderer.getFoilBufferDirect(bufferSource, translucentRenderType, true, stack.hasFoil())
        );

        RenderType glowRenderType = RenderType.eyes(GLOW_TEXTURE);
        // Handle glow follows the idle pulse and brightens during the burst.
        float handleIntensity = HANDLE_OPACITY * glowIntensity;
        renderTinted(handleModel, poseStack, bufferSource, glowRenderType,
                HANDLE_R * handleIntensity, HANDLE_G * handleIntensity, HANDLE_B * handleIntensity, 1.0F,
                LightTexture.FULL_BRIGHT, packedOverlay, 1.0F);

        poseStack.pushPose();
        // The bob is added only on the way in, so after the reverse translate it stays as a small
        // vertical offset of up to 0.01 blocks, while the rotation still turns about the pivot.
        poseStack.translate(ORB_X, ORB_Y + Mth.sin(animationTicks * 0.08F) * 0.01F, ORB_Z);
        poseStack.mulPose(Axis.YP.rotationDegrees(yawDegrees));
        poseStack.translate(-ORB_X, -ORB_Y, -ORB_Z);

        // Orb body, drawn fullbright with a fixed tint.
        renderTinted(orbModel, poseStack, bufferSource, translucentRenderType,
                ORB_TINT_R, ORB_TINT_G, ORB_TINT_B, 1.0F,
                LightTexture.FULL_BRIGHT, packedOverlay, 1.0F);
        // The halo is a fixed 35% of the core, so both pulse and flash together.
        float coreIntensity = GLOW_OPACITY * glowIntensity;
        float haloIntensity = coreIntensity * HALO_OPACITY;
        // Both layers sit un-lit, so they lerp directly toward the burst-flash pure-white target.
        float coreR = Mth.lerp(burst, GLOW_R, 1.0F);
        float coreG = Mth.lerp(burst, GLOW_G, 1.0F);
        renderTinted(shellModel, poseStack, bufferSource, glowRenderType,
                coreR * coreIntensity, coreG * coreIntensity, GLOW_B * coreIntensity,
                1.0F, LightTexture.FULL_BRIGHT, packedOverlay, 1.0F);
        // Halo: a scaled-up, dimmer copy of the shell that grows slightly during the burst.
        renderTinted(shellModel, poseStack, bufferSource, glowRenderType,
                coreR * haloIntensity, coreG * haloIntensity, GLOW_B * haloIntensity,
                1.0F, LightTexture.FULL_BRIGHT, packedOverlay, 1.22F + 0.1F * burst);
        poseStack.popPose();
    }

    /**
     * Emit a baked model to the buffer source with an explicit color tint, optionally scaled
     * about the orb centre.
     */
    private static void renderTinted(
            BakedModel model,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            RenderType renderType,
            float colorR,
            float colorG,
            float colorB,
            float alpha,
            int packedLight,
            int packedOverlay,
            float scale
    ) {
        // Both callers pass an alpha of 1, so this return is never taken by the calls shown.
        if (alpha <= 0.0F) return;
        // The scale is applied inside its own pose entry, so the caller's pose stack is left as it
        // was.
        poseStack.pushPose();
        if (scale != 1.0F) {
            // Translating to the pivot, scaling, then translating back makes the model grow about
            // the orb centre rather than the model origin.
            poseStack.translate(ORB_X, ORB_Y, ORB_Z);
            poseStack.scale(scale, scale, scale);
            poseStack.translate(-ORB_X, -ORB_Y, -ORB_Z);
        }
        VertexConsumer vertexConsumer = bufferSource.getBuffer(renderType);
        PoseStack.Pose pose = poseStack.last();
        for (Direction direction : Direction.values()) {
            // Reseeding before each query makes any random quad selection come out the same every
            // frame, which stops the model from flickering.
            RANDOM.setSeed(42L);
            for (BakedQuad bakedQuad : model.getQuads(null, direction, RANDOM)) {
                vertexConsumer.putBulkData(pose, bakedQuad, colorR, colorG, colorB, alpha, packedLight, packedOverlay);
            }
        }
        RANDOM.setSeed(42L);
        // Quads with no cull face are returned for the null direction and would be missed by the
        // six-face loop.
        for (BakedQuad bakedQuad : model.getQuads(null, null, RANDOM)) {
            vertexConsumer.putBulkData(pose, bakedQuad, colorR, colorG, colorB, alpha, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * @return {@code 1.0} right at the stack's last-use tick, easing linearly to {@code 0.0}
     *         over {@link #BURST_TICKS}.
     */
    private static float burstProgress(ItemStack stack, long gameTime, float partialTick) {
        Long lastUseTick = stack.get(ModDataComponents.LAST_USE_TICK.get());
        // A stack that has never been used has no burst.
        if (lastUseTick == null) return 0.0F;
        float ageTicks = (gameTime - lastUseTick) + partialTick;
        // A negative age, as when the recorded tick is ahead of the client's game time, counts as
        // no burst, as does any age of 30 ticks or more.
        if (ageTicks < 0.0F || ageTicks >= BURST_TICKS) return 0.0F;
        // For example, 6 ticks after use gives 1 - 6/30 = 0.8.
        return 1.0F - ageTicks / BURST_TICKS;
    }

    /**
     * @return cubic ease-out: fast rotation at launch, slow settle at rest.
     */
    private static float burstAngleFraction(float burst) {
        // As burst falls linearly from 1 to 0, this climbs from 0 to 1 with a slope proportional
        // to burst squared, so the spin is fastest at launch and stops smoothly.
        return 1.0F - burst * burst * burst;
    }
}
