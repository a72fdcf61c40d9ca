// Stand-in for Minecraft's ItemStack: an item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);
    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this.item = item == null ? null : item.asItem(); }

    public Item getItem() { return item; }
    public boolean isEmpty() { return item == null; }
    public boolean is(Item other) { return item == other; }
    /**
     * Always false, where Minecraft shows a glint for enchanted stacks.
     */
    public boolean hasFoil() { return false; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }
}
