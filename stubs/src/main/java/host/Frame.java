// Part of the stand-in host: what one rendered client frame drew, per render type (draws and vertices).
package host;

import java.util.Map;
import java.util.TreeMap;

public final class Frame {
    private static final Map<String, int[]> DRAWN = new TreeMap<>();

    private Frame() {
    }

    public static synchronized void begin() { DRAWN.clear(); }

    public static synchronized void draw(String renderType, int vertices) {
        int[] d = DRAWN.computeIfAbsent(renderType, k -> new int[2]);
        d[0]++;
        d[1] += vertices;
    }

    /** Prints one line per render type drawn and returns {draws, vertices} by render type. */
    public static synchronized Map<String, int[]> end() {
        Map<String, int[]> drawn = new TreeMap<>(DRAWN);
        drawn.forEach((type, d) -> Out.print("[frame] " + type + ": " + d[0] + " draw(s), " + d[1] + " vertices"));
        if (drawn.isEmpty()) Out.print("[frame] nothing drawn");
        return drawn;
    }
}
