// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtAccounter): only what the mods call; not the real class.
package net.minecraft.nbt;

/** Counts bytes read and refuses data over the quota. */
public class NbtAccounter {
    private final long quota;
    private long usage;

    /**
     * maxDepth is ignored; Minecraft rejects deeper nesting.
     */
    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, 512);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }

    public static class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) {
            super(message);
        }
    }
}
