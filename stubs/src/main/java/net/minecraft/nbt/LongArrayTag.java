// Stand-in for the game's LongArrayTag: a long array, written as SNBT like `[L;1L,2L]`.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] value) implements Tag {
    public static LongArrayTag valueOf(long... value) { return new LongArrayTag(value); }
    @Override public byte getId() { return 12; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(value.clone()); }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(value, t.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) b.append(i > 0 ? "," : "").append(value[i]).append('L');
        return b.append(']').toString();
    }
}
