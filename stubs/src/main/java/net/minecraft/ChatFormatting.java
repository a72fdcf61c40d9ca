// Stand-in for Minecraft's ChatFormatting colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, WHITE, AQUA, GOLD, YELLOW
}
