// Stand-in for the game's Font: every character is 6 pixels wide (5 and a space).
package net.minecraft.client.gui;

public class Font {
    /** width */
    public int m_92895_(String s) {
        return s.length() * 6;
    }

    /** plainSubstrByWidth */
    public String m_92834_(String s, int width) {
        return m_92837_(s, width, false);
    }

    /** plainSubstrByWidth: the longest start (or, with tail, end) of s that fits */
    public String m_92837_(String s, int width, boolean tail) {
        int n = Math.min(s.length(), Math.max(0, width / 6));
        return tail ? s.substring(s.length() - n) : s.substring(0, n);
    }
}
