// Stand-in for the game's Component: chat and screen text.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    java.util.List<Component> getSiblings();

    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }
}
