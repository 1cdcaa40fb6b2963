// Stand-in for the game's ByteTag: one byte, written as SNBT like `1b`.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
    @Override public byte getId() { return 1; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "b"; }
}
