// Stand-in for Minecraft 1.21.1 (net.minecraft.server.TickTask): only what the mods call; not the real class.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override public void run() { runnable.run(); }
}
