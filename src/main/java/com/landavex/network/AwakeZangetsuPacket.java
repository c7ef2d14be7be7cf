/*
 * Turns a client packet or a chat trigger into a server-side change of the held blade, moving it
 * one release form forward or, with reverse set, one form back. The packet carries only the
 * reverse flag. handle and awakeFromChat run gate checks and then call awake. awake picks a hand,
 * applies race, trial and unlock checks, maps the held item to its next form through one long if
 * chain, swaps the new stack in and spawns a colored ground circle. canAwake, canAwakeMurcielago
 * and isBankaiTransition are item whitelists that must stay in step with the branches of that
 * chain.
 */
package com.landavex.network;

import com.landavex.Bleach_mod;
import com.landavex.fx.BleachFxColor;
import com.landavex.fx.BleachParticleSettings;
import com.landavex.fx.BleachParticleTool;
import com.landavex.item.ZanpakutouStyleHandler;
import com.landavex.player.BankaiTrialHandler;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.PlayerRaceHandler;
import com.landavex.player.ShikaiMeditationHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class AwakeZangetsuPacket {
    /**
     * Fixed three-float colors shared by the release effects below. Each palette is reused in both
     * directions of a blade's chain, and ICE_BLUE, ICE_WHITE and DEEP_ICE serve two different
     * blades.
     */
    private static final BleachFxColor ICE_BLUE = new BleachFxColor(0.45F, 0.90F, 1.00F);
    private static final BleachFxColor ICE_WHITE = new BleachFxColor(0.85F, 1.00F, 1.00F);
    private static final BleachFxColor DEEP_ICE = new BleachFxColor(0.10F, 0.45F, 0.90F);
    private static final BleachFxColor SAKANADE_YELLOW = new BleachFxColor(1.00F, 0.86F, 0.18F);
    private static final BleachFxColor SAKANADE_PALE_YELLOW = new BleachFxColor(1.00F, 0.98F, 0.62F);
    private static final BleachFxColor KYOKA_PURPLE = new BleachFxColor(0.72F, 0.45F, 1.00F);
    private static final BleachFxColor KYOKA_PALE_PURPLE = new BleachFxColor(0.92F, 0.78F, 1.00F);
    private static final BleachFxColor MURCIELAGO_GREEN = new BleachFxColor(0.18F, 1.00F, 0.52F);
    private static final BleachFxColor MURCIELAGO_BLACK = new BleachFxColor(0.015F, 0.025F, 0.020F);
    private static final BleachFxColor RYUJIN_FLAME = new BleachFxColor(1.00F, 0.24F, 0.04F);
    private static final BleachFxColor RYUJIN_EMBER = new BleachFxColor(1.00F, 0.72F, 0.12F);

    /**
     * The only state a packet carries: false asks for the next form and true for the previous one.
     * It is final, so one packet always means one direction.
     */
    private final boolean reverse;

    /**
     * Defaults to a forward release, the same as new AwakeZangetsuPacket(false).
     */
    public AwakeZangetsuPacket() {
        this(false);
    }

    public AwakeZangetsuPacket(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Writes exactly one boolean, and decode must read that same single field in the same order or
     * the stream would misalign.
     */
    public static void encode(AwakeZangetsuPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.reverse);
    }

    /**
     * Rebuilds the packet from the one boolean written by encode.
     */
    public static AwakeZangetsuPacket decode(FriendlyByteBuf buf) {
        return new AwakeZangetsuPacket(buf.readBoolean());
    }

    /**
     * Network entry point. The checks and the item swap are queued through enqueueWork, so they
     * run later on the server thread. setPacketHandled(true) is called right away, whether or not
     * the queued work changes anything.
     */
    public static void handle(AwakeZangetsuPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // getSender can be null, so the guard returns before any player access. Players that
            // pass m_5833_ or have no race are dropped silently, with no message.
            ServerPlayer player = context.getSender();
            if (player == null || player.m_5833_() || !PlayerRaceHandler.hasRace(player)) {
                return;
            }

            // Three alternative passes: a non-reverse request while a sealed Hogyoku is held, an
            // evolved Arrancar with a Murcielago form that can step in the requested direction, or
            // general zanpakuto permission. The first two bypass canUseZanpakutouAbilities, so an
            // evolved Arrancar holding MURCIELAGO_SEALED gets through even if that check fails.
            if (!isReleasingHogyoku(player, msg.reverse)
                    && !canUseMurcielagoResurreccion(player, msg.reverse)
                    && !PlayerRaceHandler.canUseZanpakutouAbilities(player)) {
                return;
            }

            // No hand is chosen here; awake with a null requested hand picks one through
            // getPriorityAwakeHand.
            awake(player, msg.reverse);
        });
        context.setPacketHandled(true);
    }

    /**
     * Forward-only shortcut for chat callers.
     */
    public static boolean awakeFromChat(ServerPlayer player, InteractionHand hand) {
        return awakeFromChat(player, hand, false);
    }

    /**
     * Chat entry point for one specific hand. It returns true once the checks pass and awake is
     * called, even if awake then refuses with a message or does nothing.
     */
    public static boolean awakeFromChat(ServerPlayer player, InteractionHand hand, boolean reverse) {
        ItemStack stack = player.m_21120_(hand);
        // Murcielago forms need an evolved Arrancar and nothing else, while every other stack
        // needs canUseZanpakutouAbilities.
        boolean allowed = isMurcielago(stack)
                ? PlayerRaceHandler.isArrancarEvolved(player)
                : PlayerRaceHandler.canUseZanpakutouAbilities(player);
        // canAwake is checked against this exact hand, so awake will keep the requested hand
        // rather than fall back to the priority search.
        if (!player.m_5833_() && PlayerRaceHandler.hasRace(player) && allowed && canAwake(stack, reverse)) {
            awake(player, reverse, hand);
            return true;
        }

        return false;
    }

    /**
     * Packet path: there is no preferred hand, so the hand is chosen by priority.
     */
    private static void awake(ServerPlayer player, boolean reverse) {
        awake(player, reverse, null);
    }

    /**
     * Core transition. The refusal checks come first, and each sends its own chat line and
     * returns, so a blocked request never touches the item. Then one if chain maps the held item
     * and direction to a new stack and an effect setting. Two branches finish on their own; the
     * rest share the swap at the end.
     */
    private static void awake(ServerPlayer player, boolean reverse, InteractionHand requestedHand) {
        // Either trial blocks every transition, forward and reverse, before any hand lookup.
        if (BankaiTrialHandler.isTrialActive(player) || DangaiTrainingHandler.isTrialActive(player)) {
            player.m_5661_(Component.m_237113_("Your Zanpakuto is sealed during the Bankai trial."), false);
            return;
        }

        // The requested hand wins only if its stack can step in this direction. Otherwise, for
        // example on a chat call for an off hand holding an unrelated item, the search below may
        // still pick the main hand.
        InteractionHand hand = requestedHand != null && canAwake(player.m_21120_(requestedHand), reverse)
                ? requestedHand
                : getPriorityAwakeHand(player, reverse);
        // Null means neither hand holds anything canAwake accepts, so the request ends with no
        // message.
        if (hand == null) {
            return;
        }

        ItemStack current = player.m_21120_(hand);
        // The race rule is repeated here because the hand may have come from getAwakeHand, which
        // does not look at race.
        if (isMurcielago(current) && !PlayerRaceHandler.isArrancarEvolved(player)) {
            player.m_5661_(Component.m_237113_("Only an Arrancar can release Murciélago."), false);
            return;
        }
        // Forward from TENSA_ZANGETSU leads to ZANGETSU_DANGAI and is gated on the Dangai unlock.
        // Reverse steps skip this check and the next three.
        if (!reverse && current.m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) && !DangaiTrainingHandler.isDangaiUnlocked(player)) {
            player.m_5661_(Component.m_237113_("You must complete Zangetsu's final training to access Dangai."), false);
            return;
        }
        // Forward from ZANGETSU_DANGAI triggers Mugetsu below and has its own separate gate.
        if (!reverse && current.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get()) && !DangaiTrainingHandler.isMugetsuUnlocked(player)) {
            player.m_5661_(Component.m_237113_("You have not unlocked the Final Getsuga Tenshou yet."), false);
            return;
        }
        // Shikai gate for blades that ShikaiMeditationHandler treats as sealed. Its message is a
        // translation key, unlike the literal strings around it.
        if (!reverse && ShikaiMeditationHandler.isSealedZanpakutou(current)
                && !ShikaiMeditationHandler.canAwakenShikai(player, current)) {
            player.m_5661_(Component.m_237115_("message.bleach_mod.shikai.name_required"), false);
            return;
        }
        // Bankai gate for the shikai forms listed in isBankaiTransition. KYOKA_SUIGETSU_SHIKAI is
        // absent from that list and also has no forward branch below.
        if (!reverse && isBankaiTransition(current)
                && !ShikaiMeditationHandler.canAwakenBankai(player, current)) {
            player.m_5661_(Component.m_237113_("You have not mastered Bankai yet."), false);
            return;
        }

        ItemStack awakened;
        BleachParticleSettings releaseFx;
        // Branches are tested in order and the first match wins. The reverse and forward branches
        // for one item never collide, because each also tests the flag. Any item added to this
        // chain must also be added to canAwake, or the hand search will never select it.
        if (!reverse && current.m_150930_(Bleach_mod.HOGYOKU_SEALED.get())) {
            // Hogyoku path: replaces the stack in place, copying m_41783_ through m_6426_ when
            // m_41782_ holds. It returns before rememberStyle, so the style memory is not updated
            // for it.
            ItemStack hogyoku = new ItemStack(Bleach_mod.HOGYOKU.get());
            if (current.m_41782_()) {
                hogyoku.m_41751_(current.m_41783_().m_6426_());
            }
            player.m_21008_(hand, hogyoku);
            player.m_21011_(hand, true);

            BleachParticleTool.reiatsuGroundCircle((ServerLevel)player.m_9236_(), player.m_20182_(),
                    new BleachParticleSettings(0.85F, 0.70F, KYOKA_PURPLE, KYOKA_PALE_PURPLE));
            return;
        } else if (!reverse && current.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
            // Mugetsu path: overwrites every slot holding a Zangetsu form, the Dangai stack in
            // hand included, then activates Mugetsu. No new item is placed and rememberStyle is
            // skipped.
            removeAllZangetsuForms(player);
            PlayerRaceHandler.activateMugetsu(player);
            player.m_21011_(hand, true);

            BleachParticleTool.reiatsuGroundCircle((ServerLevel)player.m_9236_(), player.m_20182_(),
                    new BleachParticleSettings(2.10F, 1.80F, BleachFxColor.BANKAI_BLACK, BleachFxColor.REIATSU_WHITE));
            return;
        } else if (!reverse && current.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())) {
            awakened = new ItemStack(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
            releaseFx = new BleachParticleSettings(1.45F, 1.30F, MURCIELAGO_GREEN, MURCIELAGO_BLACK);
        } else if (!reverse && current.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            awakened = new ItemStack(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
            releaseFx = new BleachParticleSettings(2.00F, 1.90F, MURCIELAGO_BLACK, MURCIELAGO_GREEN);
        } else if (reverse && current.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            awakened = new ItemStack(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
            releaseFx = new BleachParticleSettings(1.45F, 1.30F, MURCIELAGO_GREEN, MURCIELAGO_BLACK);
        } else if (reverse && current.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            awakened = new ItemStack(Bleach_mod.MURCIELAGO_SEALED.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.80F, MURCIELAGO_BLACK, MURCIELAGO_GREEN);
        } else if (!reverse && current.m_150930_(Bleach_mod.ZANGETSU.get())) {
            awakened = new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.15F, 0.90F, BleachFxColor.GETSUGA_BLUE, BleachFxColor.REIATSU_WHITE);
        } else if (!reverse && current.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.TENSA_ZANGETSU.get());
            releaseFx = new BleachParticleSettings(1.35F, 1.00F, BleachFxColor.BANKAI_BLACK, BleachFxColor.GETSUGA_RED);
        } else if (!reverse && current.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
            awakened = new ItemStack(Bleach_mod.ZANGETSU_DANGAI.get());
            releaseFx = new BleachParticleSettings(1.70F, 1.45F, BleachFxColor.BANKAI_BLACK, BleachFxColor.REIATSU_WHITE);
        } else if (!reverse && current.m_150930_(Bleach_mod.HYORINMARU.get())) {
            awakened = new ItemStack(Bleach_mod.HYORINMARU_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.20F, 1.25F, ICE_BLUE, ICE_WHITE);
        } else if (!reverse && current.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.HYORINMARU_BANKAI.get());
            releaseFx = new BleachParticleSettings(1.55F, 1.55F, DEEP_ICE, ICE_WHITE);
        } else if (!reverse && current.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())) {
            awakened = new ItemStack(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.25F, 1.30F, ICE_WHITE, ICE_BLUE);
        } else if (!reverse && current.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
            releaseFx = new BleachParticleSettings(1.75F, 1.70F, ICE_WHITE, DEEP_ICE);
        } else if (!reverse && current.m_150930_(Bleach_mod.SAKANADE.get())) {
            awakened = new ItemStack(Bleach_mod.SAKANADE_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.20F, 1.10F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
        } else if (!reverse && current.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
            releaseFx = new BleachParticleSettings(1.45F, 1.35F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
        } else if (!reverse && current.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())) {
            awakened = new ItemStack(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.35F, 1.25F, KYOKA_PURPLE, KYOKA_PALE_PURPLE);
        } else if (!reverse && current.m_150930_(Bleach_mod.NOZARASHI.get())) {
            awakened = new ItemStack(Bleach_mod.NOZARASHI_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.25F, 1.05F, BleachFxColor.REIATSU_WHITE, BleachFxColor.BANKAI_BLACK);
        } else if (!reverse && current.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.NOZARASHI_BANKAI.get());
            releaseFx = new BleachParticleSettings(1.55F, 1.45F, BleachFxColor.GETSUGA_RED, BleachFxColor.BANKAI_BLACK);
        } else if (!reverse && (current.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || current.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get()))) {
            awakened = new ItemStack(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.45F, 1.35F, RYUJIN_FLAME, RYUJIN_EMBER);
        } else if (!reverse && current.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
            releaseFx = new BleachParticleSettings(1.90F, 1.80F, RYUJIN_FLAME, BleachFxColor.BANKAI_BLACK);
        } else if (reverse && current.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
            awakened = new ItemStack(Bleach_mod.ZANGETSU_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.15F, 0.90F, BleachFxColor.GETSUGA_BLUE, BleachFxColor.REIATSU_WHITE);
        } else if (reverse && current.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.ZANGETSU.get());
            releaseFx = new BleachParticleSettings(0.95F, 0.75F, BleachFxColor.REIATSU_WHITE, BleachFxColor.GETSUGA_BLUE);
        } else if (reverse && current.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())) {
            awakened = new ItemStack(Bleach_mod.HYORINMARU_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.20F, 1.15F, ICE_BLUE, ICE_WHITE);
        } else if (reverse && current.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.HYORINMARU.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.95F, ICE_WHITE, ICE_BLUE);
        } else if (reverse && current.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
            awakened = new ItemStack(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.25F, 1.20F, ICE_WHITE, ICE_BLUE);
        } else if (reverse && current.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.SODE_NO_SHIRAYUKI.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.95F, ICE_WHITE, ICE_BLUE);
        } else if (reverse && current.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            awakened = new ItemStack(Bleach_mod.SAKANADE_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.20F, 1.10F, SAKANADE_YELLOW, SAKANADE_PALE_YELLOW);
        } else if (reverse && current.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.SAKANADE.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.90F, SAKANADE_PALE_YELLOW, SAKANADE_YELLOW);
        } else if (reverse && current.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.KYOKA_SUIGETSU.get());
            releaseFx = new BleachParticleSettings(1.10F, 1.00F, KYOKA_PALE_PURPLE, KYOKA_PURPLE);
        } else if (reverse && current.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            awakened = new ItemStack(Bleach_mod.NOZARASHI_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.25F, 1.05F, BleachFxColor.REIATSU_WHITE, BleachFxColor.BANKAI_BLACK);
        } else if (reverse && current.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.NOZARASHI.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.85F, BleachFxColor.REIATSU_WHITE, BleachFxColor.BANKAI_BLACK);
        } else if (reverse && current.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
            awakened = new ItemStack(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
            releaseFx = new BleachParticleSettings(1.45F, 1.35F, RYUJIN_FLAME, RYUJIN_EMBER);
        } else if (reverse && current.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
            awakened = new ItemStack(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get());
            releaseFx = new BleachParticleSettings(1.00F, 0.90F, RYUJIN_EMBER, RYUJIN_FLAME);
        } else {
            return;
        }

        // Same copy step as the Hogyoku path, applied in every remaining branch before the swap.
        if (current.m_41782_()) {
            awakened.m_41751_(current.m_41783_().m_6426_());
        }

        player.m_21008_(hand, awakened);
        // Runs after the new stack is placed and is given that new stack, so the remembered style
        // follows the form just entered, in either direction.
        ZanpakutouStyleHandler.rememberStyle(player, awakened);

        player.m_21011_(hand, true);

        // Spawned at the player's m_20182_ value in the server level, using the setting chosen by
        // the matching branch.
        BleachParticleTool.reiatsuGroundCircle((ServerLevel)player.m_9236_(), player.m_20182_(), releaseFx);
    }

    /**
     * Plain fallback search: main hand first, then off hand. With ZANGETSU in both hands, for
     * example, MAIN_HAND is returned.
     */
    private static InteractionHand getAwakeHand(ServerPlayer player, boolean reverse) {
        if (canAwake(player.m_21120_(InteractionHand.MAIN_HAND), reverse)) {
            return InteractionHand.MAIN_HAND;
        } else if (canAwake(player.m_21120_(InteractionHand.OFF_HAND), reverse)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Priority order: a sealed Hogyoku on a forward request, then Murcielago for evolved
     * Arrancars, then the general search. This lets a sealed Hogyoku in the off hand win over a
     * Zangetsu in the main hand.
     */
    private static InteractionHand getPriorityAwakeHand(ServerPlayer player, boolean reverse) {
        if (!reverse) {
            if (player.m_21205_().m_150930_(Bleach_mod.HOGYOKU_SEALED.get())) {
                return InteractionHand.MAIN_HAND;
            }
            if (player.m_21206_().m_150930_(Bleach_mod.HOGYOKU_SEALED.get())) {
                return InteractionHand.OFF_HAND;
            }
        }

        // Only evolved Arrancars get Murcielago priority. For anyone else, getAwakeHand can still
        // return a Murcielago hand, which awake then refuses with a message.
        if (PlayerRaceHandler.isArrancarEvolved(player)) {
            if (canAwakeMurcielago(player.m_21205_(), reverse)) {
                return InteractionHand.MAIN_HAND;
            }
            if (canAwakeMurcielago(player.m_21206_(), reverse)) {
                return InteractionHand.OFF_HAND;
            }
        }

        return getAwakeHand(player, reverse);
    }

    /**
     * The same Hogyoku test as the first step of getPriorityAwakeHand; handle uses it to bypass
     * the general permission check.
     */
    private static boolean isReleasingHogyoku(ServerPlayer player, boolean reverse) {
        return !reverse && (player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Bleach_mod.HOGYOKU_SEALED.get())
                || player.m_21120_(InteractionHand.OFF_HAND).m_150930_(Bleach_mod.HOGYOKU_SEALED.get()));
    }

    /**
     * True only for an evolved Arrancar whose m_21205_ or m_21206_ stack can step in the given
     * direction. These are the stacks that getPriorityAwakeHand maps to MAIN_HAND and OFF_HAND.
     */
    private static boolean canUseMurcielagoResurreccion(ServerPlayer player, boolean reverse) {
        return PlayerRaceHandler.isArrancarEvolved(player)
                && (canAwakeMurcielago(player.m_21205_(), reverse)
                || canAwakeMurcielago(player.m_21206_(), reverse));
    }

    /**
     * Direction-aware Murcielago filter: forward accepts the two forms that have a next stage, and
     * reverse the two that have a previous one, so STAGE_1 passes both ways.
     */
    private static boolean canAwakeMurcielago(ItemStack stack, boolean reverse) {
        if (reverse) {
            return stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
        }
        return stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get());
    }

    /**
     * Matches any of the three Murcielago forms, regardless of direction.
     */
    private static boolean isMurcielago(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
    }

    /**
     * Walks slots 0 to m_6643_() minus 1 of m_150109_() and overwrites each slot holding one of
     * the four Zangetsu forms with ItemStack.f_41583_; other items stay. m_38946_ on f_36096_ runs
     * once after the loop, not per slot.
     */
    private static void removeAllZangetsuForms(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(Bleach_mod.ZANGETSU.get())
                    || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                    || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
        player.f_36096_.m_38946_();
    }

    /**
     * Whitelist of items that have a transition in the given direction, and it must match the
     * branches in awake. The reverse list has 15 items and the forward list 19. ZANGETSU_DANGAI is
     * forward-only, and sealed items such as HOGYOKU_SEALED appear only in the forward list.
     */
    private static boolean canAwake(ItemStack stack, boolean reverse) {
        if (reverse) {
            return stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                    || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                    || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
        }
        return stack.m_150930_(Bleach_mod.ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.HOGYOKU_SEALED.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
    }

    /**
     * Shikai forms whose forward step counts as a bankai release and needs canAwakenBankai.
     * ZANGETSU_SHIKAI is on the list, so reaching TENSA_ZANGETSU requires bankai mastery.
     */
    private static boolean isBankaiTransition(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get());
    }
}
