// Stand-in for the host class net.minecraft.nbt.ListTag: only what the mod uses (see README, stubs/).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends Tag {
    private final List<Tag> items = new ArrayList<>();

    /**
     * Any tag is accepted here. Minecraft's list refuses a tag whose type differs from that of the
     * elements it already holds.
     */
    public boolean add(Tag tag) {
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    /**
     * Each element carries its own type byte here, whereas the NBT format writes the element type
     * once, before the length.
     */
    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(items.size());
        for (Tag tag : items) {
            out.writeByte(tag.m_7060_());
            tag.write(out);
        }
    }

    static ListTag read(DataInput in) throws IOException {
        ListTag list = new ListTag();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            list.add((Tag) readValue(in, in.readByte()));
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
