// Stand-in for the game's NumericTag: the tags holding one number, so getInt/getLong can convert.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();

    @Override
    default String getAsString() {
        return String.valueOf(getAsNumber());
    }
}
