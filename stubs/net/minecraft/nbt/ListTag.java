// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ListTag): only what the mods call; not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Elements must share one tag type, as in the real list. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an END tag to a list");
        if (type == TAG_END || list.isEmpty()) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    /**
     * Unlike the game, removing the last element keeps the old element type, so getElementType can
     * report a type for an empty list; check and write still treat an empty list as untyped.
     */
    @Override public Tag remove(int index) { return list.remove(index); }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("[");
        for (Tag tag : list) {
            if (result.length() > 1) result.append(',');
            result.append(tag);
        }
        return result.append(']').toString();
    }
}
