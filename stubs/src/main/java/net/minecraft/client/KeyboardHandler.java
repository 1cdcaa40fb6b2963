// Stand-in for the game's KeyboardHandler: the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    public String clipboard = "";

    /** getClipboard */
    public String m_90876_() {
        // Returns the field, not the system clipboard.
        return clipboard;
    }
}
