// Stand-in for Minecraft's Item (with NeoForge's re-equip hook): registered id, stack size, name and use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
    }
}
