// Stand-in for blaze3d's InputConstants: keys by their names (key.keyboard.b) and GLFW codes, and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    /** Keys held down now (GLFW codes), for the modifier checks. */
    public static final Set<Integer> held = new HashSet<>();
    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE), Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("space", GLFW.GLFW_KEY_SPACE),
            Map.entry("delete", GLFW.GLFW_KEY_DELETE), Map.entry("keypad.enter", GLFW.GLFW_KEY_KP_ENTER),
            Map.entry("left.control", GLFW.GLFW_KEY_LEFT_CONTROL), Map.entry("left.shift", GLFW.GLFW_KEY_LEFT_SHIFT));

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        /**
         * Ignores which Type it is called on and always names a key.keyboard key, unlike the game,
         * where MOUSE keys are named key.mouse and SCANCODE keys scancode.
         */
        public Key getOrCreate(int code) {
            for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
                if (e.getValue() == code) return new Key("key.keyboard." + e.getKey(), code);
            }
            return new Key("key.keyboard." + Character.toString(code).toLowerCase(Locale.ROOT), code);
        }
    }

    public record Key(String name, int value) {

        public int getValue() {
            return value;
        }

        /** getDisplayName */
        public Component m_84875_() {
            String s = name.substring(name.lastIndexOf('.') + 1);
            return Component.m_237113_(s.length() == 1 ? s.toUpperCase(Locale.ROOT) : Character.toUpperCase(s.charAt(0)) + s.substring(1));
        }
    }

    /** getKey: by name, e.g. key.keyboard.b */
    public static Key m_84851_(String name) {
        String s = name.replaceFirst("^key\\.keyboard\\.", "");
        Integer code = NAMED.get(s);
        if (code == null && s.length() == 1) code = (int) s.toUpperCase(Locale.ROOT).charAt(0);
        if (code == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return new Key(name, code);
    }

}
