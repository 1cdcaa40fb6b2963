// Stand-in for the game's StringTag: one string, written quoted as SNBT like `"text"`.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public StringTag {
        java.util.Objects.requireNonNull(value);
    }

    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public byte getId() { return 8; }
    @Override public StringTag m_6426_() { return this; }
    @Override public String getAsString() { return value; }
    @Override public String toString() { return quote(value); }

    /** Quotes with " (or ' when the text holds a " first), escaping \ and the chosen quote. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder(" ");
        char q = 0;
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\'') {
                if (q == 0) q = c == '"' ? '\'' : '"';
                if (c == q) b.append('\\');
            } else if (c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        if (q == 0) q = '"';
        return b.append(q).replace(0, 1, String.valueOf(q)).toString();
    }
}
