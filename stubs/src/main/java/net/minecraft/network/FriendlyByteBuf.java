// Stand-in for the game's FriendlyByteBuf: a ByteBuf wrapper adding VarInts, strings, ids, enums and NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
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

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt: 7 bits a byte, low group first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt: fails past 5 bytes. */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }

    /** writeUtf: VarInt byte length, then UTF-8; refuses over maxLength chars or maxLength*3 bytes. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3L) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + maxLength * 3L + ")");
        m_130130_(b.length);
        writeBytes(b);
        return this;
    }

    /** readUtf: refuses a byte length that is negative or over maxLength*3, or a text over maxLength chars. */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n < 0 || n > maxLength * 3L) throw new IllegalArgumentException("Bad string length " + n + " bytes (max " + maxLength * 3L + ")");
        if (n > readableBytes()) throw new IndexOutOfBoundsException("String length " + n + " exceeds readable bytes " + readableBytes());
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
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
        if (tag == null) writeByte(0);
        else writeTag(tag);
        return this;
    }

    /** readNbt: null when a null was written. */
    @Nullable
    public CompoundTag m_130260_() {
        byte id = readByte();
        if (id == 0) return null;
        if (id != 10) throw new IllegalStateException("Expected a compound tag, got type " + id);
        return (CompoundTag) readTag(id);
    }

    private void writeText(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        writeBytes(b);
    }

    private String readText() {
        return m_130136_(Integer.MAX_VALUE / 3);
    }

    private void writeTag(Tag t) {
        writeByte(t.getId());
        if (t instanceof ByteTag v) writeByte(v.value());
        else if (t instanceof ShortTag v) writeShort(v.value());
        else if (t instanceof IntTag v) writeInt(v.value());
        else if (t instanceof LongTag v) writeLong(v.value());
        else if (t instanceof FloatTag v) writeFloat(v.value());
        else if (t instanceof DoubleTag v) writeDouble(v.value());
        else if (t instanceof StringTag v) writeText(v.value());
        else if (t instanceof ByteArrayTag v) m_130130_(v.value().length).writeBytes(v.value());
        else if (t instanceof IntArrayTag v) {
            m_130130_(v.value().length);
            for (int x : v.value()) writeInt(x);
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
            case 1: return ByteTag.valueOf(readByte());
            case 2: return ShortTag.valueOf(readShort());
            case 3: return IntTag.valueOf(readInt());
            case 4: return LongTag.valueOf(readLong());
            case 5: return FloatTag.valueOf(readFloat());
            case 6: return DoubleTag.valueOf(readDouble());
            case 8: return StringTag.valueOf(readText());
            case 7: {
                byte[] a = new byte[count(1)];
                readBytes(a);
                return ByteArrayTag.valueOf(a);
            }
            case 11: {
                int[] a = new int[count(4)];
                for (int i = 0; i < a.length; i++) a[i] = readInt();
                return IntArrayTag.valueOf(a);
            }
            case 12: {
                long[] a = new long[count(8)];
                for (int i = 0; i < a.length; i++) a[i] = readLong();
                return LongArrayTag.valueOf(a);
            }
            case 9: {
                ListTag l = new ListTag();
                for (int i = count(1); i > 0; i--) l.add(readTag(readByte()));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (int i = count(2); i > 0; i--) c.m_128365_(readText(), readTag(readByte()));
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

    private ByteBuf r(ByteBuf b) {
        return b == source ? this : b;
    }

    // ===== ByteBuf, delegated to the source =====

    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public byte[] array() { return source.array(); }
    @Override public ByteBuf asReadOnly() { return r(source.asReadOnly()); }
    @Override public int bytesBefore(byte a) { return source.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return source.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return source.bytesBefore(a, b, c); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a) { return r(source.capacity(a)); }
    @Override public ByteBuf clear() { return r(source.clear()); }
    @Override public int compareTo(ByteBuf a) { return source.compareTo(a); }
    @Override public ByteBuf copy() { return r(source.copy()); }
    @Override public ByteBuf copy(int a, int b) { return r(source.copy(a, b)); }
    @Override public ByteBuf discardReadBytes() { return r(source.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return r(source.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return r(source.duplicate()); }
    @Override public int ensureWritable(int a, boolean b) { return source.ensureWritable(a, b); }
    @Override public ByteBuf ensureWritable(int a) { return r(source.ensureWritable(a)); }
    @Override public boolean equals(Object a) { return source.equals(a); }
    @Override public int forEachByteDesc(int a, int b, io.netty.util.ByteProcessor c) { return source.forEachByteDesc(a, b, c); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a) { return source.forEachByteDesc(a); }
    @Override public int forEachByte(int a, int b, io.netty.util.ByteProcessor c) { return source.forEachByte(a, b, c); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a) { return source.forEachByte(a); }
    @Override public boolean getBoolean(int a) { return source.getBoolean(a); }
    @Override public byte getByte(int a) { return source.getByte(a); }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { return r(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, byte[] b) { return r(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return r(source.getBytes(a, b, c, d)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { return r(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { return r(source.getBytes(a, b)); }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return r(source.getBytes(a, b, c)); }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { return r(source.getBytes(a, b)); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return source.getBytes(a, b, c, d); }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return source.getBytes(a, b, c); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return source.getCharSequence(a, b, c); }
    @Override public char getChar(int a) { return source.getChar(a); }
    @Override public double getDouble(int a) { return source.getDouble(a); }
    @Override public float getFloat(int a) { return source.getFloat(a); }
    @Override public int getIntLE(int a) { return source.getIntLE(a); }
    @Override public int getInt(int a) { return source.getInt(a); }
    @Override public long getLongLE(int a) { return source.getLongLE(a); }
    @Override public long getLong(int a) { return source.getLong(a); }
    @Override public int getMediumLE(int a) { return source.getMediumLE(a); }
    @Override public int getMedium(int a) { return source.getMedium(a); }
    @Override public short getShortLE(int a) { return source.getShortLE(a); }
    @Override public short getShort(int a) { return source.getShort(a); }
    @Override public short getUnsignedByte(int a) { return source.getUnsignedByte(a); }
    @Override public long getUnsignedIntLE(int a) { return source.getUnsignedIntLE(a); }
    @Override public long getUnsignedInt(int a) { return source.getUnsignedInt(a); }
    @Override public int getUnsignedMediumLE(int a) { return source.getUnsignedMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return source.getUnsignedMedium(a); }
    @Override public int getUnsignedShortLE(int a) { return source.getUnsignedShortLE(a); }
    @Override public int getUnsignedShort(int a) { return source.getUnsignedShort(a); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int a, int b, byte c) { return source.indexOf(a, b, c); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return source.internalNioBuffer(a, b); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a) { return source.isReadable(a); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a) { return source.isWritable(a); }
    @Override public ByteBuf markReaderIndex() { return r(source.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return r(source.markWriterIndex()); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return source.nioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return source.nioBuffers(a, b); }
    @Deprecated @Override public ByteOrder order() { return source.order(); }
    @Deprecated @Override public ByteBuf order(ByteOrder a) { return r(source.order(a)); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { return r(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(byte[] a) { return r(source.readBytes(a)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { return r(source.readBytes(a, b, c)); }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { return r(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuf a) { return r(source.readBytes(a)); }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { return r(source.readBytes(a, b)); }
    @Override public ByteBuf readBytes(ByteBuffer a) { return r(source.readBytes(a)); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return source.readBytes(a, b, c); }
    @Override public ByteBuf readBytes(int a) { return r(source.readBytes(a)); }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return source.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return source.readCharSequence(a, b); }
    @Override public char readChar() { return source.readChar(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public ByteBuf readRetainedSlice(int a) { return r(source.readRetainedSlice(a)); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public ByteBuf readSlice(int a) { return r(source.readSlice(a)); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { return r(source.readerIndex(a)); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a) { return source.release(a); }
    @Override public ByteBuf resetReaderIndex() { return r(source.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return r(source.resetWriterIndex()); }
    @Override public ByteBuf retain() { return r(source.retain()); }
    @Override public ByteBuf retain(int a) { return r(source.retain(a)); }
    @Override public ByteBuf retainedDuplicate() { return r(source.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return r(source.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a, int b) { return r(source.retainedSlice(a, b)); }
    @Override public ByteBuf setBoolean(int a, boolean b) { return r(source.setBoolean(a, b)); }
    @Override public ByteBuf setByte(int a, int b) { return r(source.setByte(a, b)); }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { return r(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, byte[] b) { return r(source.setBytes(a, b)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return r(source.setBytes(a, b, c, d)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { return r(source.setBytes(a, b, c)); }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { return r(source.setBytes(a, b)); }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { return r(source.setBytes(a, b)); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return source.setBytes(a, b, c, d); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return source.setBytes(a, b, c); }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return source.setCharSequence(a, b, c); }
    @Override public ByteBuf setChar(int a, int b) { return r(source.setChar(a, b)); }
    @Override public ByteBuf setDouble(int a, double b) { return r(source.setDouble(a, b)); }
    @Override public ByteBuf setFloat(int a, float b) { return r(source.setFloat(a, b)); }
    @Override public ByteBuf setIndex(int a, int b) { return r(source.setIndex(a, b)); }
    @Override public ByteBuf setIntLE(int a, int b) { return r(source.setIntLE(a, b)); }
    @Override public ByteBuf setInt(int a, int b) { return r(source.setInt(a, b)); }
    @Override public ByteBuf setLongLE(int a, long b) { return r(source.setLongLE(a, b)); }
    @Override public ByteBuf setLong(int a, long b) { return r(source.setLong(a, b)); }
    @Override public ByteBuf setMediumLE(int a, int b) { return r(source.setMediumLE(a, b)); }
    @Override public ByteBuf setMedium(int a, int b) { return r(source.setMedium(a, b)); }
    @Override public ByteBuf setShortLE(int a, int b) { return r(source.setShortLE(a, b)); }
    @Override public ByteBuf setShort(int a, int b) { return r(source.setShort(a, b)); }
    @Override public ByteBuf setZero(int a, int b) { return r(source.setZero(a, b)); }
    @Override public ByteBuf skipBytes(int a) { return r(source.skipBytes(a)); }
    @Override public ByteBuf slice() { return r(source.slice()); }
    @Override public ByteBuf slice(int a, int b) { return r(source.slice(a, b)); }
    @Override public String toString() { return source.toString(); }
    @Override public String toString(Charset a) { return source.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return source.toString(a, b, c); }
    @Override public ByteBuf touch() { return r(source.touch()); }
    @Override public ByteBuf touch(Object a) { return r(source.touch(a)); }
    @Override public ByteBuf unwrap() { return r(source.unwrap()); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a) { return r(source.writeBoolean(a)); }
    @Override public ByteBuf writeByte(int a) { return r(source.writeByte(a)); }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { return r(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(byte[] a) { return r(source.writeBytes(a)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { return r(source.writeBytes(a, b, c)); }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { return r(source.writeBytes(a, b)); }
    @Override public ByteBuf writeBytes(ByteBuf a) { return r(source.writeBytes(a)); }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public ByteBuf writeBytes(ByteBuffer a) { return r(source.writeBytes(a)); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return source.writeBytes(a, b, c); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return source.writeBytes(a, b); }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return source.writeCharSequence(a, b); }
    @Override public ByteBuf writeChar(int a) { return r(source.writeChar(a)); }
    @Override public ByteBuf writeDouble(double a) { return r(source.writeDouble(a)); }
    @Override public ByteBuf writeFloat(float a) { return r(source.writeFloat(a)); }
    @Override public ByteBuf writeIntLE(int a) { return r(source.writeIntLE(a)); }
    @Override public ByteBuf writeInt(int a) { return r(source.writeInt(a)); }
    @Override public ByteBuf writeLongLE(long a) { return r(source.writeLongLE(a)); }
    @Override public ByteBuf writeLong(long a) { return r(source.writeLong(a)); }
    @Override public ByteBuf writeMediumLE(int a) { return r(source.writeMediumLE(a)); }
    @Override public ByteBuf writeMedium(int a) { return r(source.writeMedium(a)); }
    @Override public ByteBuf writeShortLE(int a) { return r(source.writeShortLE(a)); }
    @Override public ByteBuf writeShort(int a) { return r(source.writeShort(a)); }
    @Override public ByteBuf writeZero(int a) { return r(source.writeZero(a)); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { return r(source.writerIndex(a)); }
}
