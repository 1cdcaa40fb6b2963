// Stand-in for the game's TranslatableContents: a language key, resolved through Language.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key) {
        this.key = key;
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        return Language.m_128107_().getOrDefault(key);
    }
}
