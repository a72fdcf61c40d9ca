// Stand-in for Minecraft's Mth math helpers.
package net.minecraft.util;

public class Mth {
    /**
     * Exact, unlike Minecraft's table-based sine.
     */
    public static float sin(float v) { return (float) Math.sin(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static int floor(double v) { return (int) Math.floor(v); }
}
