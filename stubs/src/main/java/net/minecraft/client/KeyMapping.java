// Stand-in for the game's KeyMapping: a named key binding in a category; presses of its key are counted until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /** Every mapping made, in order. */
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<Integer, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.context = context;
        this.defaultKey = type.getOrCreate(code);
        this.key = defaultKey;
        this.category = category;
        ALL.add(this);
        m_90854_();
    }

    /** click: a press of the key, counted on each mapping bound to it that is active now */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key.getValue(), List.of())) {
            if (m.context.isActive()) m.clickCount++;
        }
    }

    /** resetMapping: rebuilds the lookup from key to mappings */
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping m : ALL) MAP.computeIfAbsent(m.key.getValue(), k -> new ArrayList<>()).add(m);
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** setKey */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_() {
        return key.m_84875_();
    }

    /** getCategory */
    public String m_90858_() {
        return category;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }
}
