// Stand-in for the game's Util: its clocks.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** getMillis */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getNanos */
    public static long m_137569_() {
        return System.nanoTime();
    }
}
