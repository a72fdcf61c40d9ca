// Stand-in for Minecraft's ServerLevel: blocks, saved data, players, scheduled ticks, sounds and particles (printed).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dimensionFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data"));
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public List<ServerPlayer> players() { return players; }

    /**
     * Only prints; unlike Minecraft, nothing is scheduled or ticked later.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) { Out.print("[tick] " + block + " at " + pos + " in " + delay); }
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { Out.print("[tick] fluid " + fluid + " at " + pos + " in " + delay); }
    public void updateNeighborsAt(BlockPos pos, Block block) { Out.print("[neighbours] " + block + " at " + pos); }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Out.print(String.format("[sound] %s at %s volume %.1f pitch %.1f", sound.getLocation(), pos, volume, pitch));
    }

    /**
     * Returns the particle count, where Minecraft returns how many players the packet was sent to.
     */
    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Out.print(String.format("[particles] %s x%d at (%.1f, %.1f, %.1f)", type, count, x, y, z));
        return count;
    }
}
