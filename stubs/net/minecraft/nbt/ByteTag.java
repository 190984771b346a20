// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ByteTag): only what the mods call; not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static final ByteTag ZERO = valueOf((byte) 0);
    public static final ByteTag ONE = valueOf((byte) 1);

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }

    /**
     * Allocates a new tag on each call, while the game hands back a cached instance for each byte
     * value.
     */
    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
