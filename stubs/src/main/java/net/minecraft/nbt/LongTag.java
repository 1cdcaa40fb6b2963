// Stand-in for the game's LongTag: one long, written as SNBT like `1L`.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public byte getId() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "L"; }
}
