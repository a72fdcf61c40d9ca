// Part of the stand-in host: loads the mod the way the game does, then serves a world (client and server in one process, as in single player).
package host;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePostPhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.joml.Matrix4f;
import org.joml.Vector3d;

public class Host {
    public final Path gameDir;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    public ModContainer modContainer;
    public Map<Item, IClientItemExtensions> clientExtensions = Map.of();
    private final Map<ServerLevel, Integer> nextPlot = new HashMap<>();

    private Host(Path gameDir) { this.gameDir = gameDir; }

    /** Loads the mod found by its META-INF/neoforge.mods.toml on the class path, then opens the world in {@code gameDir}. */
    public static Host start(Path gameDir) throws Exception {
        Host host = new Host(gameDir);
        host.loadMod();
        host.openWorld();
        return host;
    }

    // ---- loading -------------------------------------------------------------------------

    private void loadMod() throws Exception {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Config mod;
        try (InputStreamReader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            // Only the first [[mods]] entry of the toml is read here, whereas NeoForge loads every
            // mod that the file declares.
            mod = mods.get(0);
        }
        String modId = mod.get("modId");
        ArtifactVersion version = new DefaultArtifactVersion(mod.get("version"));
        modContainer = new ModContainer(new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public ArtifactVersion getVersion() { return version; }
        }, gameDir.resolve("config"));

        String root = toml.toString().substring(0, toml.toString().length() - "META-INF/neoforge.mods.toml".length());
        root = root.startsWith("jar:") ? root.substring(4, root.length() - 2) : root;
        try (ScanResult scan = new ClassGraph().overrideClasspath(Paths.get(new URL(root).toURI()).toString()).enableAnnotationInfo().scan()) {
            for (ClassInfo info : scan.getClassesWithAnnotation(Mod.class.getName())) {
                Class<?> modClass = load(info.getName());
                if (!modClass.getAnnotation(Mod.class).value().equals(modId)) continue;
                // Only a public constructor that takes exactly an IEventBus and a ModContainer, in
                // that order, is used here. NeoForge also accepts other parameter sets for a mod
                // constructor, such as none at all or one that includes a Dist.
                Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
                constructor.newInstance(modBus, modContainer);
            }
            // Common subscribers first, then client-only ones, so a server-side event reaches the server's listeners first.
            List<Class<?>> subscribers = new ArrayList<>();
            for (ClassInfo info : scan.getClassesWithAnnotation(EventBusSubscriber.class.getName())) subscribers.add(load(info.getName()));
            subscribers.sort(Comparator.comparing(c -> List.of(c.getAnnotation(EventBusSubscriber.class).value()).equals(List.of(Dist.CLIENT))));
            for (Class<?> subscriber : subscribers) {
                EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
                if (!annotation.modid().isEmpty() && !annotation.modid().equals(modId)) continue;
                (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            }
        }

        // RegisterEvent is posted here for just these three registries. The game posts it once for
        // every registry, so listeners that wait on any other registry never receive their event
        // here.
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT));
        modBus.post(new RegisterEvent(Registries.DATA_COMPONENT_TYPE));
        clientExtensions = modBus.post(new RegisterClientExtensionsEvent()).getItems();
        modBus.post(new ModelEvent.RegisterAdditional()).getModels().forEach(Minecraft.getInstance().getModelManager()::addAdditional);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        // Contents are built here for only these two creative tabs. The game posts
        // BuildCreativeModeTabContentsEvent for every tab, so entries that a mod adds to other
        // tabs never appear in creativeTabs.
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            creativeTabs.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
        }
        // Commands are registered once, at load. A real server posts RegisterCommandsEvent when it
        // starts and again on each datapack reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        Out.print("[host] loaded " + modId + " " + version);
    }

    private static Class<?> load(String name) throws ClassNotFoundException { return Class.forName(name, true, Host.class.getClassLoader()); }

    private void openWorld() {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            ServerLevel level = new ServerLevel(server, dimension, gameDir.resolve("world").resolve(dimension.location().getPath()));
            server.addLevel(level);
            new SubLevelContainer(level);
            new SubLevelPhysicsSystem(level);
        }
        ClientLevel client = new ClientLevel(overworld());
        new SubLevelContainer(client);
        Minecraft.getInstance().level = client;
    }

    // ---- world ---------------------------------------------------------------------------

    public ServerLevel overworld() { return server.getLevel(Level.OVERWORLD); }
    public ServerLevel nether() { return server.getLevel(Level.NETHER); }

    /**
     * Builds a sub-level from blocks (positions relative to its first block), in the next plot of the
     * level's plot region, placed with its centre at (x, y, z). Built again with the same uuid in the
     * same order after a restart, it gets the same plot.
     */
    public ServerSubLevel subLevel(ServerLevel level, UUID id, String name, double x, double y, double z, BlockPos... blocks) {
        int index = nextPlot.merge(level, 1, Integer::sum) - 1;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container.plot(index);
        BlockPos origin = firstBlock(plot);
        for (BlockPos b : blocks) level.setBlock(origin.offset(b.getX(), b.getY(), b.getZ()), Blocks.STONE.defaultBlockState(), 3);
        plot.updateBoundingBox();
        var box = plot.getBoundingBox();
        Pose3d pose = new Pose3d();
        pose.rotationPoint().set((box.minX() + box.maxX() + 1) / 2.0, (box.minY() + box.maxY() + 1) / 2.0, (box.minZ() + box.maxZ() + 1) / 2.0);
        pose.position().set(x, y, z);
        ServerSubLevel sub = new ServerSubLevel(level, id, name, plot, pose);
        container.add(sub);
        if (level == overworld()) {
            ClientLevel client = Minecraft.getInstance().level;
            SubLevelContainer.getContainer(client).add(new ClientSubLevel(client, id, name, SubLevelContainer.getContainer(client).plot(index), pose));
        }
        return sub;
    }

    /** A rope strand attached to each of the given sub-levels. */
    public void rope(ServerLevel level, SubLevel... ends) {
        List<RopeAttachment> attachments = new ArrayList<>();
        for (SubLevel end : ends) attachments.add(new RopeAttachment(end.getUniqueId()));
        ServerLevelRopeManager.getOrCreate(level).addStrand(new ServerRopeStrand(attachments));
    }

    public void move(SubLevel sub, double x, double y, double z) {
        sub.logicalPose().position().set(x, y, z);
        sub.updateBoundingBox();
    }

    public void remove(ServerSubLevel sub, SubLevelRemovalReason reason) {
        SubLevelPhysicsSystem.get(sub.getLevel()).getPipeline().dropConstraints(sub);
        SubLevelContainer.getContainer(sub.getLevel()).remove(sub, reason);
        SubLevelContainer client = SubLevelContainer.getContainer(Minecraft.getInstance().level);
        SubLevel mirror = client.getSubLevel(sub.getUniqueId());
        if (mirror != null && sub.getLevel() == overworld()) client.remove(mirror, reason);
    }

    /** The world position of a block of a sub-level (its centre), through the sub-level's pose. */
    public Vec3 worldPos(SubLevel sub, BlockPos plotPos) {
        Vector3d w = sub.logicalPose().transformPosition(new Vector3d(plotPos.getX() + 0.5, plotPos.getY() + 0.5, plotPos.getZ() + 0.5));
        return new Vec3(w.x, w.y, w.z);
    }

    /** The plot position of a sub-level's block given relative to its first block. */
    public BlockPos plotPos(SubLevel sub, int dx, int dy, int dz) {
        return firstBlock(sub.getPlot()).offset(dx, dy, dz);
    }

    /** Where a sub-level's first block goes in its plot. */
    private static BlockPos firstBlock(LevelPlot plot) {
        return new BlockPos(plot.getOrigin().getMinBlockX() + 32, 64, plot.getOrigin().getMinBlockZ() + 32);
    }

    // ---- players -------------------------------------------------------------------------

    /** Adds a player; the first one whose client has the mod is the client running in this process. */
    public ServerPlayer player(String name, ServerLevel level, Vec3 pos, int permissionLevel, boolean clientHasMod) {
        ServerPlayer player = new ServerPlayer(level, pos, name, permissionLevel, clientHasMod);
        level.players().add(player);
        Minecraft mc = Minecraft.getInstance();
        if (clientHasMod && mc.player == null && level == overworld()) {
            player.connection.local = true;
            mc.player = new LocalPlayer(mc.level, player);
        }
        return player;
    }

    public void giveStaff(ServerPlayer player, String itemId) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(parse(itemId))));
    }

    public void lookAt(ServerPlayer player, Vec3 target) {
        Vec3 eye = player.getEyePosition();
        player.setLook(new Vec3(target.x - eye.x, target.y - eye.y, target.z - eye.z));
    }

    public void login(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Out.print("[host] " + player.getScoreboardName() + " joined");
    }

    /**
     * As the game: the server's RightClickBlock for the block looked at (its cancelling stops only the
     * block's own use), then, as the client found no block use, the held item's use.
     */
    public InteractionResult rightClick(ServerPlayer player) {
        HitResult hit = player.pick(player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE), 0f, false);
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                && cancelled(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, blockHit.getBlockPos(), blockHit))) {
            Out.print("[host] " + player.getScoreboardName() + " right-click on block " + blockHit.getBlockPos() + " cancelled");
        }
        ItemStack stack = player.getMainHandItem();
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getResult();
        Out.print("[host] " + player.getScoreboardName() + " right-click: " + result);
        return result;
    }

    /** Left-click START on a block; true when it went through. */
    public boolean leftClick(ServerPlayer player, BlockPos pos) {
        return !cancelled(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    /** The client-side left-click of the in-process client; true when it went through. */
    public boolean clientLeftClick(BlockPos pos) {
        return !cancelled(new PlayerInteractEvent.LeftClickBlock(Minecraft.getInstance().player, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (cancelled(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player))) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean place(ServerPlayer player, BlockPos pos, BlockState state) {
        if (cancelled(new BlockEvent.EntityPlaceEvent(player.serverLevel(), pos, state, player))) return false;
        return player.serverLevel().setBlock(pos, state, 3);
    }

    /** Destroys every block (level or sub-level) within {@code radius} of {@code center} that Detonate leaves in the list. */
    public List<BlockPos> explode(ServerLevel level, Vec3 center, double radius) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        List<BlockPos> affected = new ArrayList<>();
        for (BlockPos pos : level.blockPositions()) {
            LevelPlot plot = container.inBounds(pos) ? container.getPlot(new ChunkPos(pos)) : null;
            SubLevel sub = plot != null ? plot.getSubLevel() : null;
            Vec3 at = sub != null ? worldPos(sub, pos) : new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            if (at.distanceToSqr(center) <= radius * radius) affected.add(pos);
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        // Only Detonate is posted here, with the block list alone. The game posts
        // ExplosionEvent.Start first, also hands Detonate the affected entities, and then drops
        // items and deals damage.
        affected.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        Out.print("[host] explosion destroyed " + affected.size() + " block(s)");
        return affected;
    }

    public int command(ServerPlayer player, String command) {
        Out.print("[host] " + player.getScoreboardName() + " ran " + command);
        try {
            return commands.execute(command.startsWith("/") ? command.substring(1) : command, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            Out.print("[host] " + e.getMessage());
            return -1;
        }
    }

    private static boolean cancelled(Event event) {
        NeoForge.EVENT_BUS.post(event);
        return ((ICancellableEvent) event).isCanceled();
    }

    // ---- time, frames, tooltips, saving ----------------------------------------------------

    /** One game tick: time advances and the post-physics event is posted for each level. */
    public void tick() {
        // A real server tick also runs entities, block ticks, chunk work and level tick events.
        // Here only the game time advances and the post-physics event is posted.
        for (ServerLevel level : server.getAllLevels()) {
            level.setGameTime(level.getGameTime() + 1);
            NeoForge.EVENT_BUS.post(new ForgeSablePostPhysicsTickEvent(SubLevelPhysicsSystem.get(level)));
        }
    }

    /** Renders one client frame: the level stages (camera at the player's eye), then the held item; returns what was drawn. */
    public Map<String, int[]> renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        Frame.begin();
        mc.gameRenderer.getMainCamera().setPosition(mc.player.getEyePosition());
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1000f);
        // Only these four stages are posted, each with an identity model-view matrix. The game's
        // renderer also posts RenderLevelStageEvent at further stages, such as after the sky, the
        // entities and the particles.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), projection, mc.getTimer(), mc.gameRenderer.getMainCamera()));
        }
        ItemStack held = mc.player.getMainHandItem();
        IClientItemExtensions extensions = held.isEmpty() ? null : clientExtensions.get(held.getItem());
        if (extensions != null && extensions.getCustomRenderer() != null) {
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            extensions.getCustomRenderer().renderByItem(held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            buffers.endBatch();
        }
        return Frame.end();
    }

    /** Renders frames until {@code renderType} is drawn (skins are built off-thread), at most about two seconds. */
    public Map<String, int[]> renderUntilDrawn(String renderType) throws InterruptedException {
        Map<String, int[]> drawn = renderFrame();
        for (int i = 0; i < 200 && !drawn.containsKey(renderType); i++) {
            Thread.sleep(10);
            drawn = renderFrame();
        }
        return drawn;
    }

    /** The item's hover text: its name, then what its registered tooltip modifier adds. */
    public List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.getItem().getName(stack)));
        TooltipModifier modifier = TooltipModifier.REGISTRY.get(stack.getItem());
        // The modifier is called directly here. The game instead posts ItemTooltipEvent on the
        // game bus, so other tooltip listeners and vanilla's extra lines, such as advanced
        // information, are left out.
        if (modifier != null) modifier.modify(new ItemTooltipEvent(stack, lines));
        lines.forEach(line -> Out.print("[tooltip] " + line.getString() + " " + colours(line)));
        return lines;
    }

    private static List<Object> colours(Component line) {
        List<Object> out = new ArrayList<>();
        if (line.getStyle().getColor() != null) out.add(line.getStyle().getColor());
        for (Component sibling : line.getSiblings()) out.addAll(colours(sibling));
        return out;
    }

    /** Writes each level's dirty saved data under the world folder. */
    public void save() {
        // Only each level's saved-data storage is written here. The game's save also writes
        // chunks, player data and level.dat.
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().save();
        Out.print("[host] saved " + gameDir.resolve("world"));
    }

    /** Saves and unloads the levels, as the server does when it stops. */
    public void stop() {
        save();
        // Only LevelEvent.Unload is posted for each level. A real server also logs players out,
        // which posts PlayerLoggedOutEvent, and posts ServerStoppingEvent and ServerStoppedEvent
        // around its shutdown.
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    private static ResourceLocation parse(String id) {
        String[] parts = id.split(":", 2);
        return ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
    }
}
