/*
 * A ZangetsuItem subclass. Its m_7579_ gives the target effect f_19597_ at amplifier 255 for a
 * configured number of ticks and zeroes the target's first and third motion components, unless the
 * target holds a bankai item. Its per-tick m_6883_ undoes that for a holder of a bankai stack by
 * resetting m_146917_ and removing the same effect. Both methods skip this extra work when the
 * holder is a ServerPlayer that PlayerRaceHandler.canUseZanpakutouAbilities rejects.
 * isHoldingBankai checks both hands against two registered items.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HyorinmaruItem extends ZangetsuItem {
    /**
     * m_6883_ removes f_19597_ only at this amplifier or above, so a weaker instance of the same
     * effect, say amplifier 1, stays on the holder.
     */
    private static final int FREEZE_AMPLIFIER = 255;

    private final int freezeDurationTicks;

    public HyorinmaruItem(Properties properties, double attackDamageModifier, double attackSpeedModifier, int freezeDurationTicks) {
        super(properties, attackDamageModifier, attackSpeedModifier);
        this.freezeDurationTicks = freezeDurationTicks;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // A player who fails the ability check deals only the parent's hit; attackers that are not
        // ServerPlayers always take the freeze path.
        if (attacker instanceof ServerPlayer player && !PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
            return super.m_7579_(stack, target, attacker);
        }
        // A target holding either bankai item in either hand takes only the parent's hit, with no
        // effect and no motion change.
        if (!isHoldingBankai(target)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, freezeDurationTicks, FREEZE_AMPLIFIER, false, true, true));
            // The middle motion component is kept, so only movement along the first and third axes
            // stops.
            target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        if (entity instanceof ServerPlayer player && !PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
            return;
        }
        // A bankai holder is immune to freezing: clear frozen ticks and the freeze slowdown.
        if (!level.f_46443_ && entity instanceof LivingEntity livingEntity && isBankai(stack) && isHoldingBankai(livingEntity)) {
            livingEntity.m_146917_(0);
            MobEffectInstance slowdown = livingEntity.m_21124_(MobEffects.f_19597_);
            // The null check covers a holder with no f_19597_ instance at all.
            if (slowdown != null && slowdown.m_19564_() >= FREEZE_AMPLIFIER) {
                livingEntity.m_21195_(MobEffects.f_19597_);
            }
        }
    }

    public static boolean isHoldingBankai(LivingEntity entity) {
        return isBankai(entity.m_21205_()) || isBankai(entity.m_21206_());
    }

    private static boolean isBankai(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }
}
