// Stand-in for the host class net.minecraft.nbt.Tag: only what the mod uses (see README, stubs/).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

public abstract class Tag {
    public abstract byte m_7060_();

    public abstract Tag m_6426_();

    static byte idOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof String) return 8;
        // UUIDs get id 11 here and are written as two longs. In the NBT format id 11 is an int
        // array, which Minecraft uses to store a UUID as four ints.
        if (value instanceof UUID) return 11;
        return ((Tag) value).m_7060_();
    }

    static Object copyOf(Object value) {
        return value instanceof Tag tag ? tag.m_6426_() : value;
    }

    static void writeValue(DataOutput out, Object value) throws IOException {
        switch (idOf(value)) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 8 -> out.writeUTF((String) value);
            case 11 -> {
                out.writeLong(((UUID) value).getMostSignificantBits());
                out.writeLong(((UUID) value).getLeastSignificantBits());
            }
            default -> ((Tag) value).write(out);
        }
    }

    static Object readValue(DataInput in, byte id) throws IOException {
        return switch (id) {
            case 1 -> in.readByte();
            case 2 -> in.readShort();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 8 -> in.readUTF();
            case 11 -> new UUID(in.readLong(), in.readLong());
            case 9 -> ListTag.read(in);
            case 10 -> CompoundTag.read(in);
            default -> throw new IOException("Unknown tag type " + id);
        };
    }

    public abstract void write(DataOutput out) throws IOException;
}
