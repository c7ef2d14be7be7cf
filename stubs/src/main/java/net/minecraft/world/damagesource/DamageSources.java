// Stand-in for the host class net.minecraft.world.damagesource.DamageSources: only what the mod uses (see README, stubs/).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269075_(Player player) {
        return new DamageSource("player", player, player, false);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource("mob", mob, mob, false);
    }

    public DamageSource m_269390_(Entity projectile, Entity owner) {
        return new DamageSource("thrown", projectile, owner, false);
    }

    public DamageSource m_269036_(Entity direct, Entity owner) {
        // In this stub the message id is always explosion, while the game uses explosion.player
        // when both entities are given.
        return new DamageSource("explosion", direct, owner, false);
    }

    public DamageSource m_269425_() {
        return new DamageSource("magic", null, null, true);
    }

    public DamageSource m_269549_() {
        return new DamageSource("onFire", null, null, false);
    }


    public DamageSource genericKill() {
        return new DamageSource("genericKill", null, null, true);
    }

    public DamageSource fall() {
        return new DamageSource("fall", null, null, true);
    }

    public DamageSource freeze() {
        return new DamageSource("freeze", null, null, false);
    }

    public DamageSource wither() {
        return new DamageSource("wither", null, null, true);
    }
}
