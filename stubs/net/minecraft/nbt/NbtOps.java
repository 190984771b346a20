// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtOps): only what the mods call; not the real class.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(key.getAsString(), value));
        return compound;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<U, U> map = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) map.put(outOps.createString(key), convertTo(outOps, compound.get(key)));
            return outOps.createMap(map);
        }
        if (input instanceof ListTag list) return outOps.createList(list.stream().map(tag -> convertTo(outOps, tag)));
        if (input instanceof StringTag string) return outOps.createString(string.getAsString());
        if (input instanceof ByteTag b) return outOps.createByte(b.getAsByte());
        if (input instanceof ShortTag s) return outOps.createShort(s.getAsShort());
        if (input instanceof IntTag i) return outOps.createInt(i.getAsInt());
        if (input instanceof LongTag l) return outOps.createLong(l.getAsLong());
        if (input instanceof FloatTag f) return outOps.createFloat(f.getAsFloat());
        if (input instanceof DoubleTag d) return outOps.createDouble(d.getAsDouble());
        return outOps.empty();
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
