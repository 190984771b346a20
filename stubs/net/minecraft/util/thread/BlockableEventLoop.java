// Stand-in for Minecraft 1.21.1 (net.minecraft.util.thread.BlockableEventLoop): only what the mods call; not the real class.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Tasks handed to execute always wait in the queue until runAllTasks (the stand-in server also
 * runs them at the start of each tick), like packets the real server handles between ticks.
 */
public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<R> pendingRunnables = new ConcurrentLinkedQueue<>();

    protected BlockableEventLoop(String name) {
    }

    protected abstract R wrapRunnable(Runnable runnable);

    protected abstract boolean shouldRun(R runnable);

    @Override
    public void execute(Runnable task) {
        tell(wrapRunnable(task));
    }

    public void tell(R task) {
        pendingRunnables.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        execute(() -> {
            // A throwing task leaves the future incomplete; the game's completes exceptionally.
            task.run();
            future.complete(null);
        });
        return future;
    }

    public boolean pollTask() {
        R task = pendingRunnables.peek();
        if (task == null || !shouldRun(task)) return false;
        pendingRunnables.remove();
        doRunTask(task);
        return true;
    }

    public void runAllTasks() {
        while (pollTask()) {
        }
    }

    protected void doRunTask(R task) {
        task.run();
    }
}
