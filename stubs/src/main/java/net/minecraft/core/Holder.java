// Stand-in for the game's Holder: a registered value.
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    record Reference<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }
    }
}
