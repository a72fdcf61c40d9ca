// Stand-in for FML's ParallelDispatchEvent: setup work queued for the main thread, run by the loader after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    public void runEnqueuedWork() { work.forEach(Runnable::run); }
}
