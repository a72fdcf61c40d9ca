// Stand-in for Minecraft's Style: here only the text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color) {
    public static final Style EMPTY = new Style(null);

    public ChatFormatting getColor() { return color; }
}
