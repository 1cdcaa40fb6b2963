// Stand-in for the game's IntArrayTag: an int array, written as SNBT like `[I;1,2]`.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public static IntArrayTag valueOf(int... value) { return new IntArrayTag(value); }
    @Override public byte getId() { return 11; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(value.clone()); }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) b.append(i > 0 ? "," : "").append(value[i]);
        return b.append(']').toString();
    }
}
