// Stand-in for the game's ShortTag: one short, written as SNBT like `1s`.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte getId() { return 2; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public String toString() { return value + "s"; }
}
