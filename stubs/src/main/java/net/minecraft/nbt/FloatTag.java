// Stand-in for the game's FloatTag: one float, written as SNBT like `1f`.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    @Override public byte getId() { return 5; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "f"; }
}
