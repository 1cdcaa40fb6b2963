// Stand-in for the game's FriendlyByteBuf: wraps a ByteBuf, adding VarInts, strings, ids, enums and NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * The game's FriendlyByteBuf extends ByteBuf itself; here only the methods forwarded at the end
 * are available.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt: 7 bits a byte, low group first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt: fails past 5 bytes. */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }

    /** writeUtf: VarInt byte length, then UTF-8; refuses over maxLength chars or maxLength*3 bytes. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Size failures throw IllegalArgumentException here; the game's writeUtf throws Netty's
        // EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3L) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + maxLength * 3L + ")");
        m_130130_(b.length);
        source.writeBytes(b);
        return this;
    }

    /** readUtf: refuses a byte length that is negative or over maxLength*3, or a text over maxLength chars. */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // Failures here throw IllegalArgumentException or IndexOutOfBoundsException; the game's
        // readUtf throws Netty's DecoderException.
        if (n < 0 || n > maxLength * 3L) throw new IllegalArgumentException("Bad string length " + n + " bytes (max " + maxLength * 3L + ")");
        if (n > readableBytes()) throw new IndexOutOfBoundsException("String length " + n + " exceeds readable bytes " + readableBytes());
        String s = source.toString(source.readerIndex(), n, StandardCharsets.UTF_8);
        source.skipBytes(n);
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    /** readUtf with the limit 32767. */
    public String m_130277_() {
        return m_130136_(32767);
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130072_(id.toString(), 32767);
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** writeEnum: the ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeNbt: this stand-in's own encoding, a type byte (0 for null) then the payload. */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) source.writeByte(0);
        else writeTag(tag);
        return this;
    }

    /** readNbt: null when a null was written. */
    @Nullable
    public CompoundTag m_130260_() {
        // There is no byte quota or nesting depth limit on the whole tag here, only the per-count
        // checks; the game's readNbt fails past a fixed size limit.
        byte id = source.readByte();
        if (id == 0) return null;
        if (id != 10) throw new IllegalStateException("Expected a compound tag, got type " + id);
        return (CompoundTag) readTag(id);
    }

    /**
     * No length limit applies here; the game writes NBT strings with DataOutput.writeUTF, which
     * fails beyond 65535 encoded bytes.
     */
    private void writeText(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        source.writeBytes(b);
    }

    private String readText() {
        return m_130136_(Integer.MAX_VALUE / 3);
    }

    private void writeTag(Tag t) {
        source.writeByte(t.getId());
        if (t instanceof ByteTag v) source.writeByte(v.value());
        else if (t instanceof ShortTag v) source.writeShort(v.value());
        else if (t instanceof IntTag v) source.writeInt(v.value());
        else if (t instanceof LongTag v) writeLong(v.value());
        else if (t instanceof FloatTag v) source.writeFloat(v.value());
        else if (t instanceof DoubleTag v) source.writeDouble(v.value());
        else if (t instanceof StringTag v) writeText(v.value());
        else if (t instanceof ByteArrayTag v) {
            m_130130_(v.value().length);
            source.writeBytes(v.value());
        } else if (t instanceof IntArrayTag v) {
            m_130130_(v.value().length);
            for (int x : v.value()) source.writeInt(x);
        } else if (t instanceof LongArrayTag v) {
            m_130130_(v.value().length);
            for (long x : v.value()) writeLong(x);
        } else if (t instanceof ListTag v) {
            m_130130_(v.size());
            for (Tag e : v) writeTag(e);
        } else if (t instanceof CompoundTag v) {
            m_130130_(v.m_128440_());
            for (String k : v.m_128431_()) {
                writeText(k);
                writeTag(v.m_128423_(k));
            }
        } else throw new IllegalArgumentException("Unknown tag " + t);
    }

    private Tag readTag(byte id) {
        switch (id) {
            case 1: return ByteTag.valueOf(source.readByte());
            case 2: return ShortTag.valueOf(source.readShort());
            case 3: return IntTag.valueOf(source.readInt());
            case 4: return LongTag.valueOf(readLong());
            case 5: return FloatTag.valueOf(source.readFloat());
            case 6: return DoubleTag.valueOf(source.readDouble());
            case 8: return StringTag.valueOf(readText());
            case 7: {
                byte[] a = new byte[count(1)];
                source.readBytes(a);
                return ByteArrayTag.valueOf(a);
            }
            case 11: {
                int[] a = new int[count(4)];
                for (int i = 0; i < a.length; i++) a[i] = source.readInt();
                return IntArrayTag.valueOf(a);
            }
            case 12: {
                long[] a = new long[count(8)];
                for (int i = 0; i < a.length; i++) a[i] = readLong();
                return LongArrayTag.valueOf(a);
            }
            case 9: {
                ListTag l = new ListTag();
                for (int i = count(1); i > 0; i--) l.add(readTag(source.readByte()));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int i = count(2); i > 0; i--) c.m_128365_(readText(), readTag(source.readByte()));
                return c;
            }
            default: throw new IllegalStateException("Unknown tag type " + id);
        }
    }

    /** A VarInt element count, checked against the bytes left (each element takes at least {@code size}). */
    private int count(int size) {
        int n = m_130242_();
        if (n < 0 || (long) n * size > readableBytes()) throw new IndexOutOfBoundsException("Bad NBT element count " + n);
        return n;
    }

    // ===== the ByteBuf methods that callers use, passed on to the source =====

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public int readableBytes() { return source.readableBytes(); }
    public int writerIndex() { return source.writerIndex(); }
}
