// Stand-in for the game's SoundManager: plays nothing (the stand-in has no sound).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) {
    }
}
