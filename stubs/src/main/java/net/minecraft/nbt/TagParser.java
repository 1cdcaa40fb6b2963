// Stand-in for the game's TagParser: reads SNBT text (what the tags' toString writes) back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagParser {
    /** A number, then an optional type suffix; NaN and Infinity only with f or d. */
    private static final Pattern NUMBER = Pattern.compile(
            "([-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:[eE][-+]?[0-9]+)?|[-+]?(?:NaN|Infinity)(?=[fFdD]))([bBsSlLfFdD]?)");
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** parseTag: the whole text must be one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag t = p.compound();
        if (p.skip() < text.length()) throw p.error("Unexpected trailing data");
        return t;
    }

    static boolean unquoted(int c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CommandSyntaxException error(String msg) {
        return new SimpleCommandExceptionType(new LiteralMessage(msg + " at position " + pos)).create();
    }

    /** Skips whitespace; returns the new position. */
    private int skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        return pos;
    }

    private char peek() {
        return skip() < s.length() ? s.charAt(pos) : 0;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    /** Reads the next separator: true after a comma, false before the closing {@code end}. */
    private boolean more(char end) throws CommandSyntaxException {
        if (peek() == ',') {
            pos++;
            return true;
        }
        expect(end);
        return false;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag c = new CompoundTag();
        if (peek() == '}') {
            pos++;
            return c;
        }
        do {
            char q = peek();
            String key = q == '"' || q == '\'' ? quoted() : word();
            if (key.isEmpty() && q != '"' && q != '\'') throw error("Expected key");
            expect(':');
            c.m_128365_(key, value());
        } while (more('}'));
        return c;
    }

    private Tag value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        String w = word();
        if (w.isEmpty()) throw error("Expected value");
        if (w.equals("true") || w.equals("false")) return ByteTag.valueOf((byte) (w.equals("true") ? 1 : 0));
        // Leading zeros (007 reads as int 7) and NaN or Infinity with f or d count as numbers
        // here; the game's patterns leave such words as strings.
        Matcher m = NUMBER.matcher(w);
        if (m.matches()) {
            String n = m.group(1);
            try {
                switch (m.group(2).toLowerCase()) {
                    case "b": return ByteTag.valueOf(Byte.parseByte(n));
                    case "s": return ShortTag.valueOf(Short.parseShort(n));
                    case "l": return LongTag.valueOf(Long.parseLong(n));
                    case "f": return FloatTag.valueOf(Float.parseFloat(n));
                    case "d": return DoubleTag.valueOf(Double.parseDouble(n));
                    default:
                        try {
                            return IntTag.valueOf(Integer.parseInt(n));
                        } catch (NumberFormatException e) {
                            // An unsuffixed whole number too big for an int, or one with an
                            // exponent but no point such as 1e5, becomes a double here; the game
                            // reads both as strings.
                            return DoubleTag.valueOf(Double.parseDouble(n));
                        }
                }
            } catch (NumberFormatException e) {
                // out of range for its suffix, or a fraction with an integer suffix: a string
            }
        }
        return StringTag.valueOf(w);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            java.util.List<Number> ns = new java.util.ArrayList<>();
            if (peek() == ']') pos++;
            else do {
                // Any whole number fits any array kind here and is narrowed, so [B;300] gives 44;
                // the game wants elements of the array's own type.
                if (!(value() instanceof NumericTag n) || n.getId() > 4) throw error("Expected a whole number in array");
                ns.add(n.getAsNumber());
            } while (more(']'));
            int k = ns.size();
            if (kind == 'B') {
                byte[] a = new byte[k];
                for (int i = 0; i < k; i++) a[i] = ns.get(i).byteValue();
                return ByteArrayTag.valueOf(a);
            }
            if (kind == 'I') return IntArrayTag.valueOf(ns.stream().mapToInt(Number::intValue).toArray());
            return LongArrayTag.valueOf(ns.stream().mapToLong(Number::longValue).toArray());
        }
        ListTag l = new ListTag();
        if (peek() == ']') {
            pos++;
            return l;
        }
        do {
            int at = skip();
            Tag t = value();
            if (!l.isEmpty() && t.getId() != l.m_7264_()) {
                pos = at;
                throw error("Can't mix tag types in a list");
            }
            l.add(t);
        } while (more(']'));
        return l;
    }

    /** An unquoted run of [A-Za-z0-9._+-], possibly empty. */
    private String word() {
        int start = skip();
        while (pos < s.length() && unquoted(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    /** A string in " or ' quotes; a backslash escapes a backslash or either quote. */
    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(skip());
        StringBuilder b = new StringBuilder();
        for (pos++; pos < s.length(); pos++) {
            char c = s.charAt(pos);
            if (c == q) {
                pos++;
                return b.toString();
            }
            if (c == '\\') {
                // Either quote may be escaped in either kind of string here; the game accepts only
                // the backslash and the enclosing quote.
                if (++pos >= s.length() || "\\\"'".indexOf(s.charAt(pos)) < 0) throw error("Invalid escape");
                c = s.charAt(pos);
            }
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }
}
