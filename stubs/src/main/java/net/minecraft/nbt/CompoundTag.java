// Stand-in for the game's CompoundTag: named NBT values, with the game's text form.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    /**
     * Insertion order, so getAllKeys follows put order; the game's compound keeps a HashMap with
     * no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }
    @Override public String getAsString() { return toString(); }

    /** put: returns the tag the key held before, or null. */
    @Nullable
    public Tag m_128365_(String key, Tag value) { return tags.put(key, java.util.Objects.requireNonNull(value)); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    /** putUUID: four ints, most significant first. */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, IntArrayTag.valueOf((int) (m >> 32), (int) m, (int) (l >> 32), (int) l));
    }

    /** getUUID: throws IllegalArgumentException unless the key holds four ints. */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag t) || t.value().length != 4) {
            throw new IllegalArgumentException("Expected a UUID (4 ints) at " + key);
        }
        int[] a = t.value();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** getInt: 0 when missing or not numeric. */
    public int m_128451_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber().intValue() : 0; }

    /** getLong: 0 when missing or not numeric. */
    public long m_128454_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber().longValue() : 0; }

    /** getString: "" when missing or not a string. */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }

    /** getCompound: a new empty compound when missing or not a compound. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** get */
    @Nullable
    public Tag m_128423_(String key) { return tags.get(key); }

    /** getList: the list when its element type is {@code type} or it is empty, else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** size */
    public int m_128440_() { return tags.size(); }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** copy: deep. */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    /** SNBT such as {@code {a:1,b:"x"}}, keys sorted so the text is stable. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : new TreeMap<>(tags).entrySet()) {
            String k = e.getKey();
            boolean plain = !k.isEmpty() && k.chars().allMatch(TagParser::unquoted);
            b.append(b.length() > 1 ? "," : "").append(plain ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
