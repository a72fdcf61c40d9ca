// Stand-in for Minecraft's BuiltInRegistries: one live registry per registry key.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = Map.of(
        Registries.ITEM, ITEM, Registries.SOUND_EVENT, SOUND_EVENT, Registries.DATA_COMPONENT_TYPE, DATA_COMPONENT_TYPE);

    /**
     * Keys outside these three, even creative mode tabs, give null, unlike Minecraft.
     */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) { return (Registry<T>) BY_KEY.get(key); }
}
