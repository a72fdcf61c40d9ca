// Part of the stand-in host: everything the game would show or send is printed here and kept for callers to read.
package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Out {
    public static final List<String> LINES = new CopyOnWriteArrayList<>();

    private Out() {
    }

    public static void print(String line) {
        LINES.add(line);
        System.out.println(line);
    }
}
