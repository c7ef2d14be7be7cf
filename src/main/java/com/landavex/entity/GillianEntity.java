/*
 * Defines a large, slow, heavily armoured Hollow with a custom melee goal. Each attack reaches 3.5
 * blocks but comes only every 50 ticks (after the goal's tick adjustment), which sets how it
 * fights apart from the usual melee timing. Its attributes give it 220 health, 18 attack damage,
 * 14 armour, high knockback resistance and a 64-block follow range.
 */
package com.landavex.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class GillianEntity extends HollowEntity {
    /**
     * 3.5 blocks squared: 3.5 * 3.5 = 12.25, compared against squared distance so no square root
     * is needed.
     */
    private static final double MELEE_REACH_SQR = 12.25D;
    private static final int ATTACK_INTERVAL_TICKS = 50;

    public GillianEntity(EntityType<? extends GillianEntity> entityType, Level level) {
        super(entityType, level);
        // Experience reward on death, set per instance in the constructor.
        this.f_21364_ = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220.0D)
                .m_22268_(Attributes.f_22279_, 0.12D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 14.0D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    @Override
    protected MeleeAttackGoal createMeleeAttackGoal() {
        // Hooks into the parent's goal setup so this entity uses the goal below in place of the
        // default melee goal.
        return new GillianMeleeAttackGoal(this);
    }

    private static final class GillianMeleeAttackGoal extends MeleeAttackGoal {
        private int attackCooldown;

        private GillianMeleeAttackGoal(GillianEntity gillian) {
            super(gillian, 1.0D, false);
        }

        @Override
        protected void m_6739_(LivingEntity target, double distanceSqr) {
            // Attacks only when in reach and the cooldown has run down; the cooldown is set before
            // the swing so one attack can't repeat on the next tick.
            if (distanceSqr <= this.m_6639_(target) && this.attackCooldown <= 0) {
                this.attackCooldown = this.m_183277_(ATTACK_INTERVAL_TICKS);
                this.f_25540_.m_6674_(InteractionHand.MAIN_HAND);
                this.f_25540_.m_7327_(target);
            }
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            // Returns a fixed reach whatever the target's size, unlike the default, which depends
            // on size.
            return MELEE_REACH_SQR;
        }

        @Override
        public void m_8037_() {
            // Counted down before the parent tick, which calls the attack check, and held at 0 so
            // it never goes negative.
            this.attackCooldown = Math.max(this.attackCooldown - 1, 0);
            super.m_8037_();
        }
    }
}
