// Stand-in for Catnip's FontHelper: a tooltip colour palette.
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;

public class FontHelper {
    public record Palette(ChatFormatting primary, ChatFormatting highlight) {
        public static Palette ofColors(ChatFormatting primary, ChatFormatting highlight) { return new Palette(primary, highlight); }
    }
}
