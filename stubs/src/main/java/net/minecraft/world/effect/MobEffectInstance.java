// Stand-in for the host class net.minecraft.world.effect.MobEffectInstance: only what the mod uses (see README, stubs/).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean isInfinite() {
        return duration == -1;
    }

    // Higher amplifier replaces; same amplifier with a longer (or infinite) duration refreshes.
    public boolean update(MobEffectInstance other) {
        // Unlike Minecraft, a stronger instance here simply overwrites the old one, which is not
        // kept as a hidden effect to resume when the stronger one runs out.
        boolean longer = !isInfinite() && (other.isInfinite() || other.duration > duration);
        if (other.amplifier > amplifier || other.amplifier == amplifier && longer) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            this.ambient = other.ambient;
            this.visible = other.visible;
            this.showIcon = other.showIcon;
            return true;
        }
        return false;
    }

    // Counts down one tick; false once the effect has run out.
    public boolean tick() {
        if (isInfinite()) {
            return true;
        }
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
