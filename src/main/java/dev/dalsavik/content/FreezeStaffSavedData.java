/*
 * Stores each frozen sub-level's pose for one level, so that it survives saving and reloading.
 * FreezeRegistry calls markFrozen and markUnfrozen as it freezes and thaws sub-levels. Both
 * methods change the map and flag the data as dirty, which makes the game call save on its next
 * write. On the next load, load rebuilds the map from the "Frozen" list, with one compound per
 * sub-level. A pose is held as a seven-value array that always uses the same order.
 */
package dev.dalsavik.content;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Persists the set of frozen sub-levels and their poses across save/reload cycles.
 * Scoped to a single level so each dimension keeps its own frozen set.
 */
public final class FreezeStaffSavedData extends SavedData {

    private static final String DATA_NAME = "dalsavik_frozen";

    /**
     * Fresh data comes from the private constructor, and existing data is read back through load.
     */
    private static final SavedData.Factory<FreezeStaffSavedData> FACTORY = new SavedData.Factory<>(
            FreezeStaffSavedData::new,
            FreezeStaffSavedData::load
    );

    /**
     * Each array is in the order posX, posY, posZ, oriX, oriY, oriZ, oriW; save, load and getPose
     * rely on those indices.
     */
    private final Map<UUID, double[]> frozen = new HashMap<>();

    private FreezeStaffSavedData() {
    }

    public static FreezeStaffSavedData get(final ServerLevel level) {
        // The storage caches one instance per level under DATA_NAME, so repeated calls for the
        // same level work on the same map.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    // -------------------------------------------------------------------------
    // Persistence

    private static FreezeStaffSavedData load(
            final CompoundTag tag,
            final HolderLookup.Provider registries
    ) {
        final FreezeStaffSavedData data = new FreezeStaffSavedData();

        // A missing or differently typed "Frozen" list reads as empty.
        final ListTag list = tag.getList("Frozen", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            final CompoundTag entry = list.getCompound(i);
            final UUID uuid = entry.getUUID("SubLevelUUID");

            // A coordinate key missing from the entry reads as 0.0.
            final double[] pose = {
                    entry.getDouble("PosX"), entry.getDouble("PosY"), entry.getDouble("PosZ"),
                    entry.getDouble("OriX"), entry.getDouble("OriY"), entry.getDouble("OriZ"),
                    entry.getDouble("OriW")
            };

            // If two entries share a uuid, the later one in the list replaces the earlier.
            data.frozen.put(uuid, pose);
        }

        return data;
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();

        for (final Map.Entry<UUID, double[]> entry : frozen.entrySet()) {
            final CompoundTag e = new CompoundTag();
            e.putUUID("SubLevelUUID", entry.getKey());

            final double[] p = entry.getValue();
            e.putDouble("PosX", p[0]);
            e.putDouble("PosY", p[1]);
            e.putDouble("PosZ", p[2]);
            e.putDouble("OriX", p[3]);
            e.putDouble("OriY", p[4]);
            e.putDouble("OriZ", p[5]);
            e.putDouble("OriW", p[6]);

            list.add(e);
        }

        // The list is written even when it is empty, so a reload then yields no frozen sub-levels.
        tag.put("Frozen", list);
        return tag;
    }

    // -------------------------------------------------------------------------
    // Mutations

    public void markFrozen(
            final UUID uuid,
            final double posX,
            final double posY,
            final double posZ,
            final double oriX,
            final double oriY,
            final double oriZ,
            final double oriW
    ) {
        // Re-freezing a uuid overwrites its old pose, and the data is flagged dirty even when the
        // values are unchanged.
        frozen.put(uuid, new double[]{posX, posY, posZ, oriX, oriY, oriZ, oriW});
        this.setDirty();
    }

    public void markUnfrozen(final UUID uuid) {
        // The data is only flagged dirty when an entry was actually removed, so thawing an
        // unrecorded uuid causes no extra save.
        if (frozen.remove(uuid) != null) {
            this.setDirty();
        }
    }

    // -------------------------------------------------------------------------
    // Queries

    /**
     * Returns the saved pose for {@code uuid}, or {@code null} when no such
     * record exists. The returned array contains {@code {posX, posY, posZ, oriX, oriY, oriZ, oriW}}.
     */
    @Nullable
    public double[] getPose(final UUID uuid) {
        return frozen.get(uuid);
    }

    public Set<UUID> getAllFrozen() {
        // The view wraps the live key set, so it reflects later freezes and thaws.
        return Collections.unmodifiableSet(frozen.keySet());
    }
}
