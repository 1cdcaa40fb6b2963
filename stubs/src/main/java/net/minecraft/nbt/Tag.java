// Stand-in for the game's Tag: one NBT value, with its type id and text (SNBT) form.
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte getId();

    /** copy */
    Tag m_6426_();

    String getAsString();

    /** The SNBT text form. */
    @Override
    String toString();
}
