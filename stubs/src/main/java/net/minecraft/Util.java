// Stand-in for Minecraft's Util: the background worker pool.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two threads, unlike Minecraft's processor-count-sized pool.
 */
public class Util {
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
}
