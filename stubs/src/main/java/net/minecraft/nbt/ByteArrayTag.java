// Stand-in for the game's ByteArrayTag: a byte array, written as SNBT like `[B;1b,2b]`.
package net.minecraft.nbt;

import java.util.Arrays;

public record ByteArrayTag(byte[] value) implements Tag {
    public static ByteArrayTag valueOf(byte... value) { return new ByteArrayTag(value); }
    @Override public byte getId() { return 7; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(value.clone()); }
    @Override public String getAsString() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(value, t.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        // Elements get lowercase b here; the game writes uppercase B, as [B;1B,2B].
        for (int i = 0; i < value.length; i++) b.append(i > 0 ? "," : "").append(value[i]).append('b');
        return b.append(']').toString();
    }
}
