// Stand-in for the game's DoubleTag: one double, written as SNBT like `1d`.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public byte getId() { return 6; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "d"; }
}
