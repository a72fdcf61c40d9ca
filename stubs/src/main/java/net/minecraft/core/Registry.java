// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public void register(ResourceLocation id, T value) { byId.put(id, value); }
    /**
     * Unknown ids give null, where Minecraft's item registry gives air.
     */
    public T get(ResourceLocation id) { return byId.get(id); }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }
}
