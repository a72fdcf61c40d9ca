// Stand-in for Create's ItemDescription: shows the item's "<description id>.tooltip.summary" line in the palette's colours (_underscored_ parts highlighted).
package com.simibubi.create.foundation.item;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class ItemDescription {
    public static class Modifier implements TooltipModifier {
        private final Item item;
        private final FontHelper.Palette palette;

        public Modifier(Item item, FontHelper.Palette palette) { this.item = item; this.palette = palette; }

        public FontHelper.Palette palette() { return palette; }

        @Override
        public void modify(ItemTooltipEvent context) {
            String key = item.getDescriptionId() + ".tooltip.summary";
            if (!Language.getInstance().has(key)) return;
            String[] parts = Language.getInstance().getOrDefault(key).split("_", -1);
            MutableComponent line = Component.literal("");
            for (int i = 0; i < parts.length; i++) line.append(Component.literal(parts[i]).withStyle(i % 2 == 0 ? palette.primary() : palette.highlight()));
            context.getToolTip().add(line);
        }
    }
}
