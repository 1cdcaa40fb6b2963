// Stand-in for the game's IntTag: one int, written as SNBT like `1`.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public byte getId() { return 3; }
    @Override public IntTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return String.valueOf(value); }
}
