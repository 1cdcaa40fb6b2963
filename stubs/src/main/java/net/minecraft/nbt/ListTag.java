// Stand-in for the game's ListTag: NBT values all of one type, fixed by the first one added.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override public byte getId() { return 9; }
    @Override public String getAsString() { return toString(); }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    /**
     * Replacing the sole element may change the type here; the game rejects any other type.
     */
    @Override public Tag set(int i, Tag t) { check(t, list.size() == 1 && i == 0); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t, list.isEmpty()); list.add(i, t); }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    /** Fixes the element type, or throws when {@code t} is of another one. */
    private void check(Tag t, boolean free) {
        if (!free && t.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        }
        type = t.getId();
    }

    /** getCompound: an empty compound when out of range or not a compound. */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** getElementType: 0 when empty. */
    public byte m_7264_() { return type; }

    /** copy: deep. */
    @Override
    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.add(t.m_6426_());
        return l;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (Tag t : list) b.append(b.length() > 1 ? "," : "").append(t);
        return b.append(']').toString();
    }
}
