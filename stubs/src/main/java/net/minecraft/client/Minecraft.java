// Stand-in for Minecraft's client singleton: level, player, options, camera, timer, models, renderers and buffers.
package net.minecraft.client;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;

/**
 * Built eagerly as a static singleton; the host assigns level, player and timer directly.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    /**
     * The partial tick is always 0 here, unlike Minecraft's timer.
     */
    public DeltaTracker timer = running -> 0f;
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    public static Minecraft getInstance() { return INSTANCE; }

    public DeltaTracker getTimer() { return timer; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityModelSet getEntityModels() { return entityModels; }
}
