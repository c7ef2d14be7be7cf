// Stand-in for the host class net.minecraft.sounds.SoundEvents: only what the mod uses (see README, stubs/).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * In this stub each sound's location is minecraft plus the field's own name, not the game's sound
 * id, so its text differs from the game's.
 */
public class SoundEvents {
    public static final SoundEvent f_11678_ = new SoundEvent(new ResourceLocation("minecraft", "f_11678_"));
    public static final SoundEvent f_11705_ = new SoundEvent(new ResourceLocation("minecraft", "f_11705_"));
    public static final SoundEvent f_11736_ = new SoundEvent(new ResourceLocation("minecraft", "f_11736_"));
    public static final SoundEvent f_11738_ = new SoundEvent(new ResourceLocation("minecraft", "f_11738_"));
    public static final SoundEvent f_11860_ = new SoundEvent(new ResourceLocation("minecraft", "f_11860_"));
    public static final SoundEvent f_11871_ = new SoundEvent(new ResourceLocation("minecraft", "f_11871_"));
    public static final SoundEvent f_11874_ = new SoundEvent(new ResourceLocation("minecraft", "f_11874_"));
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("minecraft", "f_11913_"));
    public static final SoundEvent f_11983_ = new SoundEvent(new ResourceLocation("minecraft", "f_11983_"));
    public static final SoundEvent f_12019_ = new SoundEvent(new ResourceLocation("minecraft", "f_12019_"));
    public static final SoundEvent f_12317_ = new SoundEvent(new ResourceLocation("minecraft", "f_12317_"));
    public static final SoundEvent f_12404_ = new SoundEvent(new ResourceLocation("minecraft", "f_12404_"));
    public static final SoundEvent f_12513_ = new SoundEvent(new ResourceLocation("minecraft", "f_12513_"));
    public static final SoundEvent f_12563_ = new SoundEvent(new ResourceLocation("minecraft", "f_12563_"));
}
