// Stand-in for the game's MutableComponent: a component with its styles and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting f) {
        style.add(f);
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    public Set<ChatFormatting> style() {
        return style;
    }

    @Override
    public String toString() {
        // In this stub toString gives only the plain text, whereas the game's MutableComponent
        // prints a debug form showing contents, style and siblings.
        return getString();
    }
}
