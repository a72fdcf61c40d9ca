// Stand-in for Minecraft's DimensionDataStorage: saved data loaded from and written to <dimension>/data/<name>.json.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataFolder.resolve(n + ".json");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                // The registries are passed as null, unlike Minecraft, which hands deserializers
                // the level's registry lookup.
                return factory.deserializer().apply(fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty entry; the host calls this when the world is saved. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(dataFolder.resolve(name + ".json"), toJson(data.save(new CompoundTag(), null)).toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof CompoundTag tag) {
            JsonObject o = new JsonObject();
            tag.values().forEach((k, v) -> o.add(k, toJson(v)));
            return o;
        }
        JsonArray a = new JsonArray();
        if (value instanceof ListTag list) list.forEach(t -> a.add(toJson(t)));
        else if (value instanceof int[] ints) for (int i : ints) a.add(i);
        else return new com.google.gson.JsonPrimitive((Number) value);
        return a;
    }

    private static CompoundTag fromJson(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                tag.put(e.getKey(), fromJson(v.getAsJsonObject()));
            } else if (v.isJsonArray() && !v.getAsJsonArray().isEmpty() && v.getAsJsonArray().get(0).isJsonPrimitive()) {
                JsonArray a = v.getAsJsonArray();
                int[] ints = new int[a.size()];
                for (int i = 0; i < ints.length; i++) ints[i] = a.get(i).getAsInt();
                tag.putIntArray(e.getKey(), ints);
            } else if (v.isJsonArray()) {
                ListTag list = new ListTag();
                for (JsonElement el : v.getAsJsonArray()) list.add((Tag) fromJson(el.getAsJsonObject()));
                tag.put(e.getKey(), list);
            } else {
                // Every scalar comes back as a double, so an int saved as 3 reads back as 3.0.
                tag.putDouble(e.getKey(), v.getAsDouble());
            }
        }
        return tag;
    }
}
