// Stand-in for Minecraft 1.21.1 (net.minecraft.util.thread.ReentrantBlockableEventLoop): only what the mods call; not the real class.
package net.minecraft.util.thread;

public abstract class ReentrantBlockableEventLoop<R extends Runnable> extends BlockableEventLoop<R> {
    private int reentrantCount;

    protected ReentrantBlockableEventLoop(String name) {
        super(name);
    }

    @Override
    protected void doRunTask(R task) {
        reentrantCount++;
        try {
            super.doRunTask(task);
        } finally {
            reentrantCount--;
        }
    }
}
