// Part of the stand-in host: what one rendered client frame drew, per render type (draws and vertices).
package host;

import java.util.Map;
import java.util.TreeMap;

public final class Frame {
    private static final Map<String, int[]> DRAWN = new TreeMap<>();

    private Frame() {
    }

    public static synchronized void begin() { DRAWN.clear(); }

    /** One draw: its vertices, the brightest vertex colour channel (0..255) and the shader colour's alpha. */
    public static synchronized void draw(String renderType, int vertices, int maxColour, float alpha) {
        int[] d = DRAWN.computeIfAbsent(renderType, k -> new int[4]);
        d[0]++;
        d[1] += vertices;
        d[2] = Math.max(d[2], maxColour);
        d[3] = Math.round(alpha * 100);
    }

    /** Prints one line per render type drawn and returns {draws, vertices, brightest channel, alpha x 100} by render type. */
    public static synchronized Map<String, int[]> end() {
        Map<String, int[]> drawn = new TreeMap<>(DRAWN);
        drawn.forEach((type, d) -> Out.print("[frame] " + type + ": " + d[0] + " draw(s), " + d[1] + " vertices, brightest " + d[2] + ", alpha " + d[3] / 100f));
        if (drawn.isEmpty()) Out.print("[frame] nothing drawn");
        return drawn;
    }
}
