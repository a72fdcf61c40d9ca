// Stand-in for Minecraft's CompoundTag: named values (doubles, int arrays, nested tags); the host stores it as JSON.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> values() { return values; }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putIntArray(String key, int[] v) { values.put(key, v); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }

    public UUID getUUID(String key) {
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /**
     * Only TAG_COMPOUND is matched, so a non-empty list asked for by any other element type comes
     * back new and empty, unlike Minecraft.
     */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || elementType == TAG_COMPOUND && list.get(0) instanceof CompoundTag)) return list;
        return new ListTag();
    }
}
