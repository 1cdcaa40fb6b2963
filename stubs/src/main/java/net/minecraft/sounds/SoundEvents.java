// Stand-in for the game's SoundEvents: the sounds the shop screen plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** EXPERIENCE_ORB_PICKUP */
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("entity.experience_orb.pickup"));
    /** VILLAGER_NO */
    public static final SoundEvent f_12507_ = new SoundEvent(new ResourceLocation("entity.villager.no"));
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(new SoundEvent(new ResourceLocation("ui.button.click")));

    private SoundEvents() {
    }
}
