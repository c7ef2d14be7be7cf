/*
 * Lists the particle kinds an emitter may name, each tied to a ParticleTypes constant. DUST is the
 * only kind that uses the effect color and size, building a colored dust option from them. byId
 * turns a JSON name into a constant, ignoring case.
 */
package com.landavex.fx;

import java.util.Locale;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

public enum BleachCustomFxParticle {
    DUST("dust"),
    END_ROD("end_rod"),
    CLOUD("cloud"),
    SOUL_FIRE("soul_fire"),
    FLAME("flame"),
    FLASH("flash"),
    POOF("poof"),
    WITCH("witch"),
    ENCHANT("enchant"),
    DRAGON_BREATH("dragon_breath"),
    SMOKE("smoke"),
    SWEEP("sweep"),
    ELECTRIC("electric");

    private final String id;

    BleachCustomFxParticle(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    public ParticleOptions options(BleachFxColor color, float size) {
        return switch (this) {
            // Size is raised to at least 0.05 here as well, because the player multiplies the
            // emitter size by its scale; for example, 0.05 times 0.15 gives 0.0075, which becomes
            // 0.05.
            case DUST -> new DustParticleOptions(color.asVector(), Math.max(0.05F, size));
            // Every other kind ignores color and size and returns a fixed constant.
            case END_ROD -> ParticleTypes.f_123810_;
            case CLOUD -> ParticleTypes.f_123796_;
            case SOUL_FIRE -> ParticleTypes.f_123745_;
            case FLAME -> ParticleTypes.f_123744_;
            case FLASH -> ParticleTypes.f_123747_;
            case POOF -> ParticleTypes.f_123759_;
            case WITCH -> ParticleTypes.f_123771_;
            case ENCHANT -> ParticleTypes.f_123809_;
            case DRAGON_BREATH -> ParticleTypes.f_123799_;
            case SMOKE -> ParticleTypes.f_123762_;
            case SWEEP -> ParticleTypes.f_123766_;
            case ELECTRIC -> ParticleTypes.f_175830_;
        };
    }

    /**
     * Null or unknown names give DUST.
     */
    public static BleachCustomFxParticle byId(String id) {
        if (id == null) {
            return DUST;
        }
        String normalized = id.toLowerCase(Locale.ROOT);
        for (BleachCustomFxParticle particle : values()) {
            if (particle.id.equals(normalized)) {
                return particle;
            }
        }
        return DUST;
    }
}
