/*
 * Handles using the Hogyoku item. On the server it refuses players who are already fused or below
 * the required skill level. Otherwise it removes one item, calls
 * PlayerRaceHandler.activateHogyokuFusion, and shows a message, particles and a sound. The
 * required level falls from 60 to 50 when either Kyoka Suigetsu item is in the inventory.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;
import com.landavex.player.PlayerRaceHandler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HogyokuItem extends Item {
    public HogyokuItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When m_5776_ reports true, the call returns at once via m_19090_, leaving the stack and
        // the player untouched.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Checked before the level rule, so a fused player sees the already-fused message whatever
        // their level.
        if (PlayerRaceHandler.isHogyokuFused(serverPlayer)) {
            serverPlayer.m_5661_(Component.m_237115_("message.bleach_mod.hogyoku.already_fused"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        boolean hasKyokaSuigetsu = hasKyokaSuigetsu(serverPlayer);
        // Example: a level-55 player passes with Kyoka Suigetsu in the inventory (needs 50) but
        // fails without it (needs 60); the message carries the required number.
        int requiredLevel = hasKyokaSuigetsu ? 50 : 60;
        if (PlayerRaceHandler.getSkillLevel(serverPlayer) < requiredLevel) {
            serverPlayer.m_5661_(Component.m_237110_(
                    "message.bleach_mod.hogyoku.level_required",
                    requiredLevel
            ), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // One item is removed only after both checks pass, so a refused use keeps the stack
        // intact.
        stack.m_41774_(1);
        PlayerRaceHandler.activateHogyokuFusion(serverPlayer);
        serverPlayer.m_5661_(Component.m_237115_("message.bleach_mod.hogyoku.fused"), true);
        serverPlayer.m_21011_(hand, true);

        ServerLevel serverLevel = serverPlayer.m_284548_();
        serverLevel.m_8767_(ParticleTypes.f_123810_, serverPlayer.m_20185_(), serverPlayer.m_20186_() + 1.15,
                serverPlayer.m_20189_(), 45, 0.3, 0.45, 0.3, 0.025);
        serverLevel.m_8767_(ParticleTypes.f_123760_, serverPlayer.m_20185_(), serverPlayer.m_20186_() + 1.15,
                serverPlayer.m_20189_(), 70, 0.38, 0.55, 0.38, 0.080);
        serverLevel.m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.35F);

        return InteractionResultHolder.m_19092_(stack, false);
    }

    /**
     * Scans each slot index from 0 up to m_6643_() of m_150109_ and returns on the first stack
     * matching KYOKA_SUIGETSU or KYOKA_SUIGETSU_SHIKAI; if no slot matches, it returns false.
     */
    private static boolean hasKyokaSuigetsu(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                    || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
                return true;
            }
        }
        return false;
    }
}
