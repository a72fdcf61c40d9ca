// Stand-in for Create's TooltipModifier: adds lines to an item's tooltip, looked up per item.
package com.simibubi.create.foundation.item;

import com.simibubi.create.api.registry.SimpleRegistry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public interface TooltipModifier {
    SimpleRegistry<Item, TooltipModifier> REGISTRY = new SimpleRegistry<>();

    void modify(ItemTooltipEvent context);
}
