package dev.dalsavik.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.dalsavik.register.ModItems;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3dc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders frozen sub-levels on the client.
 *
 * <p>For every sub-level frozen by the staff, a see-through barrier icon is
 * drawn at the sub-level's position, and a translucent overlay is laid over the
 * assembly itself, following its render pose.</p>
 *
 * <ul>
 *   <li>Only block faces that border air are covered.</li>
 *   <li>The face list is built off the render thread from the plot's loaded
 *       chunks; only the finished result is handed back.</li>
 *   <li>The faces are baked once into retained vertex buffers and redrawn
 *       until the skin or the rotation point changes.</li>
 *   <li>A red outline is traced from the face grid and drawn as lines,
 *       flushed in one batch.</li>
 *   <li>An optional X-ray reveal draws the faces again with see-through
 *       render state, fading out at the end.</li>
 * </ul>
 *
 * <p>Keyed by uuid.</p>
 */
public final class FrozenOverlayRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger("dalsavik");

    private static final ResourceLocation OVERLAY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dalsavik", "textures/misc/frozen_overlay.png");

    /** Base transparency of the face layer. */
    private static final float FACE_ALPHA = 0.2f;

    // Outline colour / transparency.
    private static final float EDGE_R = 1.0f;
    private static final float EDGE_G = 0.16f;
    private static final float EDGE_B = 0.16f;
    private static final float EDGE_ALPHA = 0.7f;

    /**
     * How far each outline edge is pushed off the hull along the face normal,
     * in blocks, so the line does not lie exactly in a face's plane.
     */
    private static final double LIFT = 0.005;

    // X-ray layer: every face is also drawn with text-see-through render state,
    // pure white and lower in alpha than the solid layer, fading out at the end.
    private static final float REVEAL_ALPHA = 0.55f;
    /** Ticks the reveal lasts. */
    private static final int REVEAL_TICKS = 60;
    /** Ticks at the end of the reveal over which it fades out. */
    private static final int REVEAL_FADE_TICKS = 20;
    /** Game time the reveal ends at, or {@link Long#MIN_VALUE} when idle. */
    private static long revealEndsAtTick = Long.MIN_VALUE;

    // Icon half-size, in blocks (the icon matrix is a plain model-view).
    private static final float ICON_SIZE = 0.3f;

    /**
     * Hard cap on faces collected per plot. Reaching it truncates that one
     * hull's skin.
     */
    private static final int MAX_FACES = 60_000;

    /**
     * The farthest a frozen sub-level is drawn at at all: the render distance
     * plus one chunk.
     */
    private static double maxDistanceSq(Minecraft mc) {
        // The render distance is in chunks. Example: 12 chunks gives (12 + 1) * 16 = 208 blocks,
        // which squares to 43264.
        double distance = (mc.options.getEffectiveRenderDistance() + 1) * 16.0;
        return distance * distance;
    }

    private record Face(int x, int y, int z, Direction dir) {
    }

    /**
     * An edge of the hull, as two endpoints in the sub-level's own coordinates,
     * derived from the face grid.
     */
    private record Edge(double ax, double ay, double az, double bx, double by, double bz) {
    }

    /**
     * The frosted shape of one sub-level, immutable and safe to build off the
     * render thread.
     *
     * <p>Both lists are determined by the plot alone, so they are cached
     * together and invalidated together.</p>
     */
    private record Skin(long chunkSignature, List<Face> faces, List<Edge> outline) {
    }

    private static final Map<UUID, Skin> SKIN_CACHE = new HashMap<>();
    private static final Map<UUID, CompletableFuture<Skin>> PENDING = new HashMap<>();

    /**
     * Render-thread-only cache of uploaded meshes. Each mesh records the
     * render-pose rotation point its baked geometry was made for.
     */
    private static final Map<UUID, Mesh> MESH_CACHE = new HashMap<>();

    /**
     * The level the mesh cache was built for. A new {@link ClientLevel} may
     * reuse the same ids, so the cache is dropped when the level changes.
     */
    @Nullable
    private static ClientLevel lastLevel;

    private static final RenderType SKIN_TYPE = RenderType.entityTranslucent(OVERLAY_TEXTURE);

    /** The X-ray pass for the frosted hull, using {@code textSeeThrough} render state. */
    private static final RenderType REVEAL_TYPE = RenderType.textSeeThrough(OVERLAY_TEXTURE);

    /**
     * Identity pose for baking geometry, so meshes are emitted in the
     * sub-level's own frame rather than whatever the caller has pushed.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    /**
     * Uploaded vertex buffers for one sub-level's frost and its X-ray reveal.
     * Both are nullable because a bake may produce no geometry.
     */
    private record Mesh(@Nullable VertexBuffer skin,
                        @Nullable VertexBuffer reveal,
                        long chunkSignature,
                        double rpX,
                        double rpY,
                        double rpZ
    ) {

        boolean matches(Vector3dc rotationPoint) {
            // Exact double comparison: any change in the rotation point, however small, forces a
            // rebake, because the corners are baked relative to it.
            return this.rpX == rotationPoint.x()
                    && this.rpY == rotationPoint.y()
                    && this.rpZ == rotationPoint.z();
        }

        /**
         * Either buffer may be null when its bake produced no vertices.
         */
        void close() {
            if (this.skin != null) {
                this.skin.close();
            }
            if (this.reveal != null) {
                this.reveal.close();
            }
        }
    }

    private FrozenOverlayRenderer() {
    }

    /**
     * Play the reveal for {@link #REVEAL_TICKS}, from {@code gameTime}. Driven
     * by the tick counter, not the wall clock, so a paused game does not drain it.
     */
    public static void beginReveal(long gameTime) {
        // Calling this again while a reveal runs restarts the full window from the new time rather
        // than adding to it.
        revealEndsAtTick = gameTime + REVEAL_TICKS;
    }

    /**
     * The reveal's alpha for this frame: 1 through the hold, easing out at the
     * end, 0 once it is over.
     */
    private static float revealStrength(long gameTime, float partialTick) {
        // The sentinel must be checked first: (Long.MIN_VALUE - gameTime) wraps to a large
        // positive value and would otherwise read as a reveal at full strength.
        if (revealEndsAtTick == Long.MIN_VALUE) {
            return 0f;
        }
        // Remaining ticks, with the partial tick included so the fade is smooth between ticks.
        // Example: ends at 1060, gameTime 1050, partialTick 0.5 gives 9.5, so t = 0.475 and
        // strength is about 0.46.
        float remaining = (revealEndsAtTick - gameTime) - partialTick;
        if (remaining <= 0f) {
            return 0f;
        }
        if (remaining >= REVEAL_FADE_TICKS) {
            return 1f;
        }
        float t = remaining / REVEAL_FADE_TICKS;
        return t * t * (3f - 2f * t); // smoothstep 0..1
    }

    public static void renderFrozenSkins(PoseStack poseStack, Camera camera,
                                         Map<UUID, Vec3> frozen, float partialTick,
                                         Matrix4f baseModelView, Matrix4f projection) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        if (container == null) {
            return;
        }
        // GPU resources belong to the level the cache was built against.
        if (lastLevel != mc.level) {
            // The old level's buffers are released before any lookup, so a reused id can never hit
            // a mesh from the previous level.
            discardAllMeshes();
            lastLevel = mc.level;
        }

        // Drop everything belonging to sub-levels that are no longer frozen.
        SKIN_CACHE.keySet().retainAll(frozen.keySet());
        PENDING.keySet().retainAll(frozen.keySet());
        // Iterate over a copy because discardMesh removes from MESH_CACHE, and removing while
        // iterating the live key set would throw.
        for (UUID gone : List.copyOf(MESH_CACHE.keySet())) {
            if (!frozen.containsKey(gone)) {
                discardMesh(gone);
            }
        }

        long gameTime = mc.level.getGameTime();
        Vec3 camPos = camera.getPosition();
        double maxDistSq = maxDistanceSq(mc);
        // Resolve each frozen entry to its live sub-level; only those in range
        // with a non-empty skin are drawn.
        List<ClientSubLevel> targets = new ArrayList<>();
        for (UUID id : frozen.keySet()) {
            ClientSubLevel sub =
                    container.getSubLevel(id) instanceof ClientSubLevel c ? c : null;
            if (sub == null || sub.isRemoved() || sub.getPlot() == null
                    || !inRange(sub, camPos, maxDistSq)) {
                // Away or despawned: drop the stale cache so re-entry recomputes.
                SKIN_CACHE.remove(id);
                // Removing the entry does not stop a build already running; its result is never
                // read.
                PENDING.remove(id);
                discardMesh(id);
                continue;
            }

            // Move a finished background build into the cache. An empty build is
            // not cached.
            CompletableFuture<Skin> pending = PENDING.get(id);
            if (pending != null && pending.isDone()) {
                PENDING.remove(id);
                // buildSkin turns runtime failures into an empty skin, so this normally yields a
                // value. An empty or null result leaves any previously cached skin in place, and
                // the signature check below schedules another build.
                Skin built = pending.getNow(null);
                if (built != null && !built.faces().isEmpty()) {
                    SKIN_CACHE.put(id, built);
                }
            }

            Skin skin = SKIN_CACHE.get(id);
            // The signature is recomputed every frame, so loading or unloading any plot chunk
            // triggers a rebuild.
            if (skin == null || skin.chunkSignature() != chunkSignature(sub.getPlot())) {
                // Keep the old skin, if any, while the replacement builds off-thread.
                if (!PENDING.containsKey(id)) {
                    scheduleBuild(id, sub);
                }
            }
            // Draws the cached skin even when its signature is stale, so the old shape stays
            // visible until the replacement arrives.
            if (skin != null && !skin.faces().isEmpty()) {
                targets.add(sub);
            }
        }
        if (targets.isEmpty()) {
            return;
        }

        float reveal = revealStrength(gameTime, partialTick);
        for (ClientSubLevel sub : targets) {
            Mesh mesh = meshFor(sub);
            if (mesh == null) {
                continue;
            }
            applySubLevelPose(poseStack, sub, camPos);
            // Capture the combined matrix, then pop right away: the retained buffers take the
            // matrix directly, and the stack must be balanced before the next sub-level.
            Matrix4f modelView = new Matrix4f(baseModelView).mul(poseStack.last().pose());
            poseStack.popPose();

            drawBuffer(SKIN_TYPE, mesh.skin(), modelView, projection);
            // Reveal drawn on top of the frost.
            if (reveal > 0f) {
                // The reveal mesh is baked with alpha 1, so its per-frame alpha comes only from
                // this shader colour. The fade then needs no rebake.
                RenderSystem.setShaderColor(1f, 1f, 1f, REVEAL_ALPHA * reveal);
                drawBuffer(REVEAL_TYPE, mesh.reveal(), modelView, projection);
                // Shader colour is global state, so it must be reset before the next draw in this
                // loop as well.
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f); // don't leak into icons
            }
        }
        // Outlines go after every mesh so the single line batch is flushed once, on top of the
        // frost.
        drawOutlines(poseStack, camPos, targets);
    }

    /**
     * Draw the red boundary over every sub-level shown, queued with
     * {@code RenderType.lines()}. A sub-level without a built skin contributes
     * no outline.
     */
    private static void drawOutlines(PoseStack poseStack, Vec3 camPos,
                                     List<ClientSubLevel> targets) {
        MultiBufferSource.BufferSource bufferSource =
                Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());
        for (ClientSubLevel sub : targets) {
            Skin skin = SKIN_CACHE.get(sub.getUniqueId());
            if (skin == null || skin.outline().isEmpty()) {
                continue;
            }
            applySubLevelPose(poseStack, sub, camPos);
            PoseStack.Pose pose = poseStack.last();
            // Edges are stored in sub-level coordinates, unshifted, so the rotation point is
            // subtracted here just as faceCorners does for the quads.
            Vector3dc rp = sub.renderPose().rotationPoint();
            for (Edge edge : skin.outline()) {
                // Same rotation-point shift the face grid applies, so the lines land
                // on the quads they trace.
                line(pose, lines,
                        (float) (edge.ax() - rp.x()), (float) (edge.ay() - rp.y()),
                        (float) (edge.az() - rp.z()),
                        (float) (edge.bx() - rp.x()), (float) (edge.by() - rp.y()),
                        (float) (edge.bz() - rp.z()));
            }
            // Matches the push inside applySubLevelPose.
            poseStack.popPose();
        }
        // Flush the lines now, in one batch.
        bufferSource.endBatch(RenderType.lines());
    }

    /**
     * Submit one retained vertex buffer with a render type: state setup, bind,
     * draw with the active shader, unbind, then state teardown.
     */
    private static void drawBuffer(
            RenderType renderType,
            @Nullable VertexBuffer buffer,
            Matrix4f modelView,
            Matrix4f projection
    ) {
        if (buffer == null) {
            return;
        }
        renderType.setupRenderState();
        // The shader comes from the render type's setup. If none is active the draw is skipped,
        // but the state is still cleared.
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            buffer.bind();
            buffer.drawWithShader(modelView, projection, shader);
            VertexBuffer.unbind();
        }
        renderType.clearRenderState();
    }

    /**
     * Fetch or build the retained mesh for this sub-level. Baking and uploading
     * only happen when the skin or the rotation point changes.
     */
    private static @Nullable Mesh meshFor(ClientSubLevel sub) {
        UUID id = sub.getUniqueId();
        Skin skin = SKIN_CACHE.get(id);
        if (skin == null || skin.faces().isEmpty()) {
            return null;
        }
        Vector3dc rp = sub.renderPose().rotationPoint();
        Mesh existing = MESH_CACHE.get(id);
        if (existing != null && existing.chunkSignature() == skin.chunkSignature()
                && existing.matches(rp)) {
            return existing;
        }
        // Free the stale GPU buffers before building new ones, so a sub-level never holds two
        // sets.
        discardMesh(id);

        Mesh built = new Mesh(
                bake(
                        SKIN_TYPE,
                        buf -> {
                            for (Face face : skin.faces()) {
                                emitFace(IDENTITY.last(), buf, face, rp);
                            }
                        }
                ),
                bake(
                        REVEAL_TYPE,
                        buf -> {
                            for (Face face : skin.faces()) {
                                // CORNERS is shared scratch space, so baking must stay on the
                                // render thread.
                                faceCorners(face, rp, CORNERS);
                                // Alpha 1 here; the visible alpha is set by the shader colour when
                                // drawn.
                                quadSeeThrough(IDENTITY.last(), buf, CORNERS, 1f);
                            }
                        }
                ),
                skin.chunkSignature(),
                rp.x(),
                rp.y(),
                rp.z()
        );
        MESH_CACHE.put(id, built);
        return built;
    }

    /**
     * Tessellate one render type into a self-allocated builder and upload it once.
     * {@code null} means the builder produced no vertices.
     */
    private static @Nullable VertexBuffer bake(
            RenderType type, Consumer<VertexConsumer> emit) {
        // Initial reservation only; the builder grows as needed.
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(2048)) {
            BufferBuilder builder = new BufferBuilder(bytes, type.mode(), type.format());
            emit.accept(builder);
            MeshData data = builder.build();
            // build() returns null when nothing was emitted; such a mesh keeps a null buffer and
            // drawBuffer skips it.
            if (data == null) {
                return null;
            }
            // STATIC usage fits because the buffer is rewritten only on rebake.
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffer.bind();
            buffer.upload(data);
            VertexBuffer.unbind();
            return buffer;
        }
    }

    /** Release and remove one sub-level's uploaded GPU resources. Render thread. */
    private static void discardMesh(UUID id) {
        Mesh mesh = MESH_CACHE.remove(id);
        if (mesh != null) {
            mesh.close();
        }
    }

    /** Release every retained sub-level mesh. Render thread only. */
    private static void discardAllMeshes() {
        for (Mesh mesh : MESH_CACHE.values()) {
            mesh.close();
        }
        MESH_CACHE.clear();
    }

    /**
     * Whether a frozen sub-level sits within the rendered area, measured from
     * the camera to its {@link ClientSubLevel#renderPose()} position.
     */
    private static boolean inRange(ClientSubLevel sub, Vec3 camPos, double maxDistSq) {
        Vector3dc position = sub.renderPose().position();
        double dx = position.x() - camPos.x;
        double dy = position.y() - camPos.y;
        double dz = position.z() - camPos.z;
        return dx * dx + dy * dy + dz * dz <= maxDistSq;
    }

    /**
     * Build a sub-level's frosted shape off the render thread, from a snapshot
     * of the plot's loaded chunks. Only the finished skin is handed back.
     */
    private static void scheduleBuild(UUID id, ClientSubLevel sub) {
        LevelPlot plot = sub.getPlot();
        BoundingBox3ic bounds = plot.getBoundingBox();
        // Returning without a PENDING entry means the next frame tries again.
        if (bounds == null || bounds.volume() <= 0) {
            return;
        }
        List<LevelChunk> chunks = new ArrayList<>();
        for (PlotChunkHolder holder : plot.getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk != null) {
                chunks.add(chunk);
            }
        }
        if (chunks.isEmpty()) {
            return;
        }
        // The Y bounds and signature are copied into locals so the background task never reads the
        // plot itself.
        int minY = bounds.minY();
        int maxY = bounds.maxY();
        // The signature is taken at snapshot time. If chunks load while the build runs, the
        // finished skin already mismatches and another build follows.
        long signature = chunkSignature(plot);
        PENDING.put(id, CompletableFuture.supplyAsync(
                () -> buildSkin(chunks, minY, maxY, signature), Util.backgroundExecutor()));
    }

    /** Order-independent identity of the loaded chunk set: sum and count. */
    private static long chunkSignature(LevelPlot plot) {
        long sum = 0L;
        int count = 0;
        for (PlotChunkHolder holder : plot.getLoadedChunks()) {
            // Each packed position is multiplied by the same odd constant before summing.
            // Multiplying by an odd number is one-to-one in 64-bit arithmetic, and it spreads
            // nearby positions apart. Overflow simply wraps.
            sum += holder.getPos().toLong() * 0x9E3779B97F4A7C15L;
            count++;
        }
        // Folding in the count separates chunk sets whose products happen to sum alike.
        return sum * 31 + count;
    }

    /** Background: reads only the snapshotted chunks. */
    private static Skin buildSkin(List<LevelChunk> chunks, int minY, int maxY, long signature) {
        List<Face> faces = new ArrayList<>();
        // Same faces as a set, for the outline's neighbour lookups.
        Set<Face> faceSet = new HashSet<>();
        try {
            // Neighbour lookups across chunk borders go through this map, keyed by packed chunk
            // position.
            Map<Long, LevelChunk> byPos = new HashMap<>();
            for (LevelChunk chunk : chunks) {
                byPos.put(chunk.getPos().toLong(), chunk);
            }
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            BlockPos.MutableBlockPos neighbour = new BlockPos.MutableBlockPos();
            for (LevelChunk chunk : chunks) {
                int baseX = chunk.getPos().getMinBlockX();
                int baseZ = chunk.getPos().getMinBlockZ();
                // Clamp the scan to the plot bounding box's Y extent.
                int y0 = Math.max(minY, chunk.getMinBuildHeight());
                // The build height's upper bound is exclusive, hence the minus one; the bounding
                // box's maxY is treated as inclusive.
                int y1 = Math.min(maxY, chunk.getMaxBuildHeight() - 1);
                for (int y = y0; y <= y1; y++) {
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            pos.set(baseX + lx, y, baseZ + lz);
                            if (chunk.getBlockState(pos).isAir()) {
                                continue;
                            }
                            // A face is emitted for each of the six sides whose neighbour is air,
                            // so one lone block yields six faces.
                            for (Direction dir : Direction.values()) {
                                neighbour.setWithOffset(pos, dir);
                                if (isAir(byPos, chunk, neighbour)) {
                                    Face face = new Face(pos.getX(), pos.getY(), pos.getZ(), dir);
                                    faces.add(face);
                                    faceSet.add(face);
                                    // The cap is checked per face, so the skin is cut off partway
                                    // through a chunk, and the outline is traced from that partial
                                    // list.
                                    if (faces.size() >= MAX_FACES) {
                                        return new Skin(signature, faces,
                                                traceOutline(faces, faceSet));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException error) {
            // Reading chunks off the main thread can throw; log it and hand back
            // an empty skin instead of a failed future.
            LOGGER.debug("[freeze] frozen overlay build aborted", error);
            // An empty skin is never cached, so a failed build is retried on a later frame while
            // the old skin, if any, stays drawn.
            return new Skin(signature, List.of(), List.of());
        }
        return new Skin(signature, faces, traceOutline(faces, faceSet));
    }

    /**
     * Trace the hull's outline from the faces already collected.
     *
     * <p>Each face is asked, along each axis other than its normal, whether the
     * position one step over holds a face with the same facing. If not, that
     * side of the face belongs on the outline.</p>
     */
    private static List<Edge> traceOutline(List<Face> faces, Set<Face> faceSet) {
        List<Edge> outline = new ArrayList<>();
        for (Face face : faces) {
            for (Direction along : Direction.values()) {
                // Only the four sides of the face are tested; the normal axis is skipped.
                if (along.getAxis() == face.dir().getAxis()) {
                    continue;
                }
                Face coplanar = new Face(
                        face.x() + along.getStepX(),
                        face.y() + along.getStepY(),
                        face.z() + along.getStepZ(),
                        face.dir());
                // A same-facing face one step over continues the surface, so no edge is drawn
                // between them.
                if (faceSet.contains(coplanar)) {
                    continue;
                }
                // Edges from two faces meeting at a corner are lifted along different normals, so
                // they stay separate lines. A lone block gives 24 edges that never merge.
                outline.add(edgeOf(face, along));
            }
        }
        return mergeCollinear(outline);
    }

    /**
     * Fold collinear touching or overlapping edges into one segment, so a long
     * straight run is drawn as one line instead of one per block.
     */
    private static List<Edge> mergeCollinear(List<Edge> edges) {
        // Group by the line each edge lies on; collect the spans along it.
        Map<LineKey, List<double[]>> lines = new HashMap<>();
        for (Edge e : edges) {
            // The axis along which the endpoints differ.
            int axis = e.ax() != e.bx() ? 0 : e.ay() != e.by() ? 1 : 2;
            double from;
            double to;
            LineKey key;
            switch (axis) {
                case 0 -> {
                    from = Math.min(e.ax(), e.bx());
                    to = Math.max(e.ax(), e.bx());
                    // Keys compare exact doubles. Edges on the same line are computed by identical
                    // arithmetic, so they land on the same key.
                    key = new LineKey(0, e.ay(), e.az());
                }
                case 1 -> {
                    from = Math.min(e.ay(), e.by());
                    to = Math.max(e.ay(), e.by());
                    key = new LineKey(1, e.ax(), e.az());
                }
                default -> {
                    from = Math.min(e.az(), e.bz());
                    to = Math.max(e.az(), e.bz());
                    key = new LineKey(2, e.ax(), e.ay());
                }
            }
            lines.computeIfAbsent(key, k -> new ArrayList<>()).add(new double[]{from, to});
        }
        List<Edge> merged = new ArrayList<>();
        for (var entry : lines.entrySet()) {
            LineKey key = entry.getKey();
            List<double[]> spans = entry.getValue();
            spans.sort((p, q) -> Double.compare(p[0], q[0]));
            double from = spans.get(0)[0];
            double to = spans.get(0)[1];
            for (int i = 1; i < spans.size(); i++) {
                double[] s = spans.get(i);
                // Spans are sorted by start. Example: [0,1], [1,2] and [3,4] become [0,2] and
                // [3,4].
                if (s[0] <= to) {
                    to = Math.max(to, s[1]); // touching or overlapping: one stroke
                } else {
                    merged.add(key.edge(from, to));
                    from = s[0];
                    to = s[1];
                }
            }
            // Flush the last run; a list is never empty because computeIfAbsent always adds one
            // span.
            merged.add(key.edge(from, to));
        }
        return merged;
    }

    /** The axis a collinear edge runs along and its two fixed coordinates. */
    private record LineKey(int axis, double u, double v) {

        /** {@code from}..{@code to} are the coordinates along the axis. */
        Edge edge(double from, double to) {
            return switch (axis) {
                case 0 -> new Edge(from, u, v, to, u, v);
                case 1 -> new Edge(u, from, v, u, to, v);
                default -> new Edge(u, v, from, u, v, to);
            };
        }
    }

    /**
     * The edge of {@code face} on its {@code along} side, in sub-level coordinates.
     *
     * <p>The face's own plane is pushed {@link #LIFT} out past the surface, so the
     * line does not lie exactly in the quad's plane; along {@code along} both
     * endpoints are moved to that side of the face.</p>
     */
    private static Edge edgeOf(Face face, Direction along) {
        double[] lo = {face.x(), face.y(), face.z()};
        double[] hi = {face.x() + 1, face.y() + 1, face.z() + 1};
        int normalAxis = face.dir().getAxis().ordinal();
        // Example: an UP face at (0,0,0) sits on the plane y = 1.005.
        double plane = face.dir().getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? hi[normalAxis] + LIFT
                : lo[normalAxis] - LIFT;
        lo[normalAxis] = plane;
        hi[normalAxis] = plane;
        int alongAxis = along.getAxis().ordinal();
        double side = along.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? hi[alongAxis]
                : lo[alongAxis];
        // Continuing that example with along = EAST, the edge runs from (1, 1.005, 0) to (1,
        // 1.005, 1), along z.
        lo[alongAxis] = side;
        hi[alongAxis] = side;
        return new Edge(lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }

    /** Whether the block at {@code pos} is air, reusing the current chunk when possible. */
    private static boolean isAir(Map<Long, LevelChunk> byPos, LevelChunk current, BlockPos pos) {
        // Shifting right by 4 floors toward negative infinity, so x = -1 maps to chunk -1, not 0.
        LevelChunk chunk = (pos.getX() >> 4 == current.getPos().x
                && pos.getZ() >> 4 == current.getPos().z)
                ? current
                : byPos.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) {
            // A face is therefore drawn wherever the hull meets an unloaded or unsnapshotted
            // chunk.
            return true; // outside the snapshotted chunks counts as empty space
        }
        // Positions outside the build height count as air, so the top and bottom of the hull get
        // faces.
        if (pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
            return true;
        }
        return chunk.getBlockState(pos).isAir();
    }

    /**
     * Push the sub-level's render transform (position relative to the camera,
     * orientation, scale) onto {@code poseStack}. The caller pops it.
     */
    private static void applySubLevelPose(PoseStack poseStack, ClientSubLevel sub, Vec3 camPos) {
        Pose3dc pose = sub.renderPose();
        Vector3dc position = pose.position();
        Vector3dc scale = pose.scale();

        poseStack.pushPose();
        // Position relative to camera in doubles, then rotate/scale: keeps float
        // precision far from the world origin.
        poseStack.translate(position.x() - camPos.x, position.y() - camPos.y, position.z() - camPos.z);
        // Translate first, then rotate and scale, so orientation and scale apply about the
        // sub-level's position and not the camera.
        poseStack.mulPose(new Quaternionf(pose.orientation()));
        poseStack.scale((float) scale.x(), (float) scale.y(), (float) scale.z());
    }

    /**
     * Scratch buffer for one face's four corners, stride 3, reused so the face
     * loops allocate nothing. Render thread only.
     */
    private static final float[] CORNERS = new float[12];

    /** The four corners of {@code face} in {@code out} (length 12), relative to the rotation point. */
    private static void faceCorners(Face face, Vector3dc rp, float[] out) {
        float x = (float) (face.x() - rp.x());
        float x2 = x + 1f;
        float y = (float) (face.y() - rp.y());
        float y2 = y + 1f;
        float z = (float) (face.z() - rp.z());
        float z2 = z + 1f;
        // Push the face out along its normal to avoid Z-fighting
        float o = 0.005f;
        switch (face.dir()) {
            // Each case lists four corners in the order quad pairs with UVs (0,0), (0,1), (1,1),
            // (1,0).
            case DOWN  -> set(out, x, y - o, z, x, y - o, z2, x2, y - o, z2, x2, y - o, z);
            case UP    -> set(out, x, y2 + o, z, x2, y2 + o, z, x2, y2 + o, z2, x, y2 + o, z2);
            case NORTH -> set(out, x, y, z - o, x, y2, z - o, x2, y2, z - o, x2, y, z - o);
            case SOUTH -> set(out, x, y, z2 + o, x2, y, z2 + o, x2, y2, z2 + o, x, y2, z2 + o);
            case WEST  -> set(out, x - o, y, z, x - o, y, z2, x - o, y2, z2, x - o, y2, z);
            case EAST  -> set(out, x2 + o, y, z, x2 + o, y2, z, x2 + o, y2, z2, x2 + o, y, z2);
        }
    }

    /** Copy twelve floats into {@code out}, so {@link #faceCorners} reads as data. */
    private static void set(float[] out, float... values) {
        // Every caller passes exactly twelve values; fewer would throw.
        System.arraycopy(values, 0, out, 0, 12);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer buf, Face face, Vector3dc rp) {
        faceCorners(face, rp, CORNERS);
        quad(pose, buf, face.dir(), CORNERS);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buf, Direction dir, float[] c) {
        float nx = dir.getStepX();
        float ny = dir.getStepY();
        float nz = dir.getStepZ();
        vertex(pose, buf, c[0],  c[1],  c[2],  0, 0, nx, ny, nz);
        vertex(pose, buf, c[3],  c[4],  c[5],  0, 1, nx, ny, nz);
        vertex(pose, buf, c[6],  c[7],  c[8],  1, 1, nx, ny, nz);
        vertex(pose, buf, c[9],  c[10], c[11], 1, 0, nx, ny, nz);
    }

    /**
     * A quad on the X-ray layer: white, full-bright, with the same corner UVs
     * as {@link #quad}.
     */
    private static void quadSeeThrough(PoseStack.Pose pose, VertexConsumer buf, float[] c, float alpha) {
        for (int i = 0; i < 4; i++) {
            // UVs follow the same corner order as quad. Only position, colour, UV and light are
            // set, matching the elements of the see-through text format.
            buf.addVertex(pose.pose(), c[i * 3], c[i * 3 + 1], c[i * 3 + 2])
                    .setColor(1f, 1f, 1f, alpha)
                    .setUv(i == 0 || i == 1 ? 0f : 1f, i == 1 || i == 2 ? 1f : 0f)
                    .setLight(LightTexture.FULL_BRIGHT);
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buf, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz) {
        buf.addVertex(pose.pose(), x, y, z)
                .setColor(1f, 1f, 1f, FACE_ALPHA)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    /** One translucent red line between two points, in {@code RenderType.lines}'s format. */
    private static void line(PoseStack.Pose pose, VertexConsumer buf,
                             float ax, float ay, float az, float bx, float by, float bz) {
        float nx = bx - ax;
        float ny = by - ay;
        float nz = bz - az;
        float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
        // Zero-length edges are skipped because the per-vertex normal is their normalised
        // direction, which the lines render type requires.
        if (len == 0f) {
            return;
        }
        nx /= len;
        ny /= len;
        nz /= len;
        buf.addVertex(pose.pose(), ax, ay, az).setColor(EDGE_R, EDGE_G, EDGE_B, EDGE_ALPHA).setNormal(pose, nx, ny, nz);
        buf.addVertex(pose.pose(), bx, by, bz).setColor(EDGE_R, EDGE_G, EDGE_B, EDGE_ALPHA).setNormal(pose, nx, ny, nz);
    }

    /**
     * Draw a see-through barrier icon at each frozen sub-level's position.
     *
     * <p>Each icon is a camera-facing quad; all of them go out in a single
     * draw.</p>
     */
    public static void renderFrozenIcons(PoseStack poseStack, Camera camera,
                                         Map<UUID, Vec3> frozen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(mc.level);
        Vec3 camPos = camera.getPosition();
        double maxDistSq = maxDistanceSq(mc);

        TextureAtlasSprite sprite = mc.getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(Blocks.BARRIER.defaultBlockState());

        // Depth test and depth writes are off so icons show through terrain; the state is restored
        // after the draw.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        BufferBuilder buf = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        for (var entry : frozen.entrySet()) {
            // Prefer the live sub-level's position; the stored point is the fallback.
            Vec3 world = entry.getValue();
            // The container may be null here, unlike in renderFrozenSkins, so the stored point is
            // the fallback whenever there is no live sub-level.
            if (container != null && container.getSubLevel(entry.getKey()) instanceof ClientSubLevel sub
                    && !sub.isRemoved()) {
                Vector3dc live = sub.renderPose().position();
                world = new Vec3(live.x(), live.y(), live.z());
            }
            // The range check uses whichever position was chosen above, the live one or the stored
            // one.
            if (camPos.distanceToSqr(world) > maxDistSq) {
                continue;
            }

            poseStack.pushPose();
            poseStack.translate(world.x - camPos.x, world.y - camPos.y, world.z - camPos.z);
            // Billboard: apply the camera rotation so the icon always faces the camera.
            poseStack.mulPose(camera.rotation());
            Matrix4f matrix = poseStack.last().pose();

            float s = ICON_SIZE;
            float u0 = sprite.getU0();
            float u1 = sprite.getU1();
            float v0 = sprite.getV0();
            float v1 = sprite.getV1();
            // Alpha 220 of 255 leaves the icon slightly see-through.
            buf.addVertex(matrix, -s,  s, 0f).setUv(u0, v0).setColor(255, 255, 255, 220);
            buf.addVertex(matrix, -s, -s, 0f).setUv(u0, v1).setColor(255, 255, 255, 220);
            buf.addVertex(matrix,  s, -s, 0f).setUv(u1, v1).setColor(255, 255, 255, 220);
            buf.addVertex(matrix,  s,  s, 0f).setUv(u1, v0).setColor(255, 255, 255, 220);
            poseStack.popPose();
        }
        // build() returns null when every entry was out of range, so nothing is drawn.
        MeshData icons = buf.build();
        if (icons != null) {
            BufferUploader.drawWithShader(icons);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** Whether the player holds the freeze staff in either hand. */
    public static boolean holdingStaff(Minecraft mc) {
        return mc.player != null && (mc.player.getMainHandItem().is(ModItems.DALSAVIK.get())
                || mc.player.getOffhandItem().is(ModItems.DALSAVIK.get()));
    }
}
