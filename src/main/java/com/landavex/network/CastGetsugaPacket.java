/*
 * Handles a client request, on the server, to fire the held weapon's special ability, given a look
 * vector and one of three attack kinds. handle runs on the server thread. It checks the sender's
 * race and trial state, picks a casting hand, enforces one shared cooldown stored in the player's
 * persistent data and takes a reiatsu cost. castSpecial then dispatches on the held item and
 * attack kind to a single cast method, which applies damage, effects, knockback and particles and
 * returns a cooldown length in ticks. That length and a label from getSpecialCooldownLabel are
 * stored and sent back to the sender with SyncGetsugaCooldownPacket. The direction helpers at the
 * end guard the geometry against zero or non-finite look vectors from the packet.
 */
package com.landavex.network;

import com.landavex.BleachGameRules;
import com.landavex.Bleach_mod;
import com.landavex.entity.GetsugaTenshouEntity;
import com.landavex.entity.MurcielagoLanceEntity;
import com.landavex.fx.BleachParticlePreset;
import com.landavex.fx.BleachParticleSettings;
import com.landavex.fx.BleachParticleTool;
import com.landavex.item.KyokaSuigetsuAbilityHandler;
import com.landavex.item.RyujinJakkaAbilityHandler;
import com.landavex.item.SakanadeConfusionHandler;
import com.landavex.item.ZanpakutouStyleHandler;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * One message carrying the client's look vector and attack kind. All ability logic is static, so a
 * decoded instance only feeds handle, and encode and decode must stay in step with each other.
 */
public class CastGetsugaPacket {
    private static final String GETSUGA_COOLDOWN_UNTIL_TAG = "BleachGetsugaCooldownUntil";
    private static final String GETSUGA_COOLDOWN_LABEL_TAG = "BleachGetsugaCooldownLabel";
    /**
     * Freeze radii for the NORMAL Hyorinmaru attack. castHyorinmaruFreeze first gathers a box of
     * this half-width around the caster, then keeps only targets within this straight-line
     * distance, so the corners of the box are left out.
     */
    private static final double HYORINMARU_SHIKAI_RADIUS = 5.0D;
    private static final double HYORINMARU_BANKAI_RADIUS = 10.0D;
    private static final int HYORINMARU_FREEZE_AMPLIFIER = 255;
    /**
     * At 20 ticks per second, 40 and 100 ticks hold the freeze effect for 2 and 5 seconds.
     */
    private static final int HYORINMARU_SHIKAI_FREEZE_TICKS = 40;
    private static final int HYORINMARU_BANKAI_FREEZE_TICKS = 100;
    /**
     * Half-size of the disc that freezeGround converts under a bankai caster. With radius 4 the x²
     * + z² ≤ 16 test accepts 49 columns.
     */
    private static final int HYORINMARU_BANKAI_ICE_RADIUS = 4;
    /**
     * Cooldowns here and below are server ticks returned by castSpecial. All abilities share one
     * stored end time, so 300 ticks blocks every ability of this packet for 15 seconds.
     */
    private static final int HYORINMARU_BANKAI_COOLDOWN_TICKS = 300;
    private static final int HYORINMARU_ICE_SLASH_SHIKAI_COOLDOWN_TICKS = 240;
    private static final int HYORINMARU_ICE_SLASH_BANKAI_COOLDOWN_TICKS = 320;
    private static final int HYORINMARU_DRAGON_SHIKAI_COOLDOWN_TICKS = 360;
    private static final int HYORINMARU_DRAGON_BANKAI_COOLDOWN_TICKS = 480;
    /**
     * Ice Slash reach and half-width. A target is hit when its body center lies within width
     * blocks of the segment that starts just in front of the caster and runs range blocks along
     * the flattened look direction.
     */
    private static final double HYORINMARU_ICE_SLASH_SHIKAI_RANGE = 14.0D;
    private static final double HYORINMARU_ICE_SLASH_BANKAI_RANGE = 20.0D;
    private static final double HYORINMARU_ICE_SLASH_SHIKAI_WIDTH = 1.8D;
    private static final double HYORINMARU_ICE_SLASH_BANKAI_WIDTH = 3.0D;
    private static final float HYORINMARU_ICE_SLASH_SHIKAI_DAMAGE = 28.0F;
    private static final float HYORINMARU_ICE_SLASH_BANKAI_DAMAGE = 50.0F;
    /**
     * Ice Dragon lands on the first block hit within this range along the look vector, or at full
     * range in open air. It then hits targets within the matching radius of that point.
     */
    private static final double HYORINMARU_DRAGON_SHIKAI_RANGE = 15.0D;
    private static final double HYORINMARU_DRAGON_BANKAI_RANGE = 20.0D;
    private static final double HYORINMARU_DRAGON_SHIKAI_RADIUS = 4.5D;
    private static final double HYORINMARU_DRAGON_BANKAI_RADIUS = 6.5D;
    private static final float HYORINMARU_DRAGON_SHIKAI_DAMAGE = 36.0F;
    private static final float HYORINMARU_DRAGON_BANKAI_DAMAGE = 62.0F;
    private static final double SODE_TSUKISHIRO_RANGE = 13.0D;
    private static final double SODE_TSUKISHIRO_RADIUS = 4.0D;
    /**
     * Hakka no Togame affects targets within 12 blocks straight-line distance of the caster. The
     * same value spaces its particle rings: 6 rings at 2, 4 and so on up to 12 blocks.
     */
    private static final double SODE_HAKKA_RADIUS = 12.0D;
    private static final double SODE_HAKUREN_SHIKAI_RANGE = 16.0D;
    private static final double SODE_HAKUREN_BANKAI_RANGE = 22.0D;
    private static final double SODE_HAKUREN_SHIKAI_WIDTH = 3.0D;
    private static final double SODE_HAKUREN_BANKAI_WIDTH = 4.5D;
    /**
     * Shirafune is a thin thrust. 0.9 blocks is both the box padding and the segment distance
     * limit, so only targets close to the eye line are hit.
     */
    private static final double SODE_SHIRAFUNE_SHIKAI_RANGE = 11.0D;
    private static final double SODE_SHIRAFUNE_BANKAI_RANGE = 15.0D;
    private static final double SODE_SHIRAFUNE_WIDTH = 0.9D;
    private static final float SODE_TSUKISHIRO_DAMAGE = 34.0F;
    private static final float SODE_HAKKA_DAMAGE = 75.0F;
    private static final float SODE_HAKUREN_SHIKAI_DAMAGE = 38.0F;
    private static final float SODE_HAKUREN_BANKAI_DAMAGE = 62.0F;
    private static final float SODE_SHIRAFUNE_SHIKAI_DAMAGE = 32.0F;
    private static final float SODE_SHIRAFUNE_BANKAI_DAMAGE = 56.0F;
    /**
     * Freeze durations passed to applySodeFreeze, 4 or 8 seconds. The bankai value is also the
     * length of one effect that Hakka no Togame puts on the caster.
     */
    private static final int SODE_SHIKAI_FREEZE_TICKS = 80;
    private static final int SODE_BANKAI_FREEZE_TICKS = 160;
    private static final int SODE_TSUKISHIRO_COOLDOWN_TICKS = 220;
    /**
     * 700 ticks, or 35 seconds, for the Sode bankai NORMAL attack, the longest cooldown in this
     * class.
     */
    private static final int SODE_HAKKA_COOLDOWN_TICKS = 700;
    private static final int SODE_HAKUREN_SHIKAI_COOLDOWN_TICKS = 280;
    private static final int SODE_HAKUREN_BANKAI_COOLDOWN_TICKS = 400;
    private static final int SODE_SHIRAFUNE_SHIKAI_COOLDOWN_TICKS = 240;
    private static final int SODE_SHIRAFUNE_BANKAI_COOLDOWN_TICKS = 340;
    /**
     * Dust colors are RGB components from 0 to 1 plus a particle scale. These two give the blue
     * and near-white tints mixed into the Sode no Shirayuki effects.
     */
    private static final DustParticleOptions SODE_ICE_BLUE = new DustParticleOptions(new Vector3f(0.72F, 0.92F, 1.0F), 1.2F);
    private static final DustParticleOptions SODE_ABSOLUTE_WHITE = new DustParticleOptions(new Vector3f(0.96F, 1.0F, 1.0F), 1.5F);
    /**
     * Confusion radius and duration. The duration is added to the level's game time to make the
     * absolute tick passed to SakanadeConfusionHandler.confuse, and it is also sent unchanged to
     * confused players.
     */
    private static final double SAKANADE_SHIKAI_RADIUS = 8.0D;
    private static final double SAKANADE_BANKAI_RADIUS = 14.0D;
    private static final int SAKANADE_SHIKAI_CONFUSION_TICKS = 120;
    private static final int SAKANADE_BANKAI_CONFUSION_TICKS = 200;
    private static final int SAKANADE_SHIKAI_COOLDOWN_TICKS = 240;
    private static final int SAKANADE_BANKAI_COOLDOWN_TICKS = 400;
    /**
     * The ALLY_BETRAYAL value is what castSpecial returns for the bankai BURST; the REVERSE_STEP
     * value is for the shikai BURST.
     */
    private static final int SAKANADE_REVERSE_STEP_COOLDOWN_TICKS = 240;
    private static final int SAKANADE_ALLY_BETRAYAL_COOLDOWN_TICKS = 360;
    private static final int SAKANADE_HAND_SWAP_SHIKAI_COOLDOWN_TICKS = 200;
    private static final int SAKANADE_HAND_SWAP_BANKAI_COOLDOWN_TICKS = 320;
    /**
     * How long SakanadeConfusionHandler.swapHandsTemporarily is asked to keep a mob's hands
     * swapped: 5 or 10 seconds.
     */
    private static final int SAKANADE_HAND_SWAP_SHIKAI_TICKS = 100;
    private static final int SAKANADE_HAND_SWAP_BANKAI_TICKS = 200;
    /**
     * Reach of Reverse Step and its bankai variant. Each radius serves as both the box half-width
     * and the distance filter applied to mobs.
     */
    private static final double SAKANADE_REVERSE_STEP_RADIUS = 12.0D;
    private static final double SAKANADE_ALLY_BETRAYAL_RADIUS = 16.0D;
    private static final double SAKANADE_HAND_SWAP_SHIKAI_RADIUS = 9.0D;
    private static final double SAKANADE_HAND_SWAP_BANKAI_RADIUS = 15.0D;
    private static final DustParticleOptions SAKANADE_PARTICLE = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.2F);
    private static final double KYOKA_SHIKAI_RADIUS = 10.0D;
    private static final int KYOKA_SHIKAI_HYPNOSIS_TICKS = 160;
    private static final int KYOKA_SHIKAI_COOLDOWN_TICKS = 280;
    private static final DustParticleOptions KYOKA_PARTICLE = new DustParticleOptions(new Vector3f(0.72F, 0.45F, 1.0F), 1.25F);
    /**
     * Base Zangetsu Burst and Heavy cooldowns, before fasterCooldown scales them for Fullbring or
     * Dangai users.
     */
    private static final int GETSUGA_BURST_SHIKAI_COOLDOWN_TICKS = 360;
    private static final int GETSUGA_BURST_BANKAI_COOLDOWN_TICKS = 440;
    private static final int HEAVY_GETSUGA_SHIKAI_COOLDOWN_TICKS = 320;
    private static final int HEAVY_GETSUGA_BANKAI_COOLDOWN_TICKS = 400;
    /**
     * Murcielago cooldowns: NORMAL fires Cero Oscuras, BURST the lunge and HEAVY the lance throw.
     * The stage-two item gets the longer value of each pair.
     */
    private static final int CERO_OSCURAS_COOLDOWN_TICKS = 180;
    private static final int CERO_OSCURAS_STAGE_TWO_COOLDOWN_TICKS = 280;
    private static final int MURCIELAGO_LUNGE_COOLDOWN_TICKS = 140;
    private static final int MURCIELAGO_STAGE_TWO_LUNGE_COOLDOWN_TICKS = 200;
    private static final int MURCIELAGO_THROW_COOLDOWN_TICKS = 160;
    private static final int MURCIELAGO_STAGE_TWO_THROW_COOLDOWN_TICKS = 240;
    private static final double GETSUGA_BURST_SHIKAI_RADIUS = 4.0D;
    private static final double GETSUGA_BURST_BANKAI_RADIUS = 5.5D;
    private static final double GETSUGA_BURST_SHIKAI_HEIGHT = 18.0D;
    private static final double GETSUGA_BURST_BANKAI_HEIGHT = 24.0D;
    private static final float GETSUGA_BURST_SHIKAI_DAMAGE = 28.0F;
    private static final float GETSUGA_BURST_BANKAI_DAMAGE = 46.0F;
    /**
     * Nozarashi cooldowns. NORMAL returns NOZARASHI_POWER_COOLDOWN_TICKS for both the shikai and
     * bankai items.
     */
    private static final int NOZARASHI_POWER_COOLDOWN_TICKS = 300;
    private static final int NOZARASHI_SLASH_SHIKAI_COOLDOWN_TICKS = 240;
    private static final int NOZARASHI_SLASH_BANKAI_COOLDOWN_TICKS = 320;
    private static final int NOZARASHI_SHOCKWAVE_SHIKAI_COOLDOWN_TICKS = 280;
    private static final int NOZARASHI_SHOCKWAVE_BANKAI_COOLDOWN_TICKS = 360;
    private static final int NOZARASHI_POWER_TICKS = 300;
    private static final int NOZARASHI_SLASH_SHIKAI_SLOW_TICKS = 100;
    private static final int NOZARASHI_SLASH_BANKAI_SLOW_TICKS = 140;
    /**
     * Duration of the effect the bankai shockwave puts on the caster, 15 seconds.
     */
    private static final int NOZARASHI_ROAR_RESISTANCE_TICKS = 300;
    private static final double NOZARASHI_SLASH_SHIKAI_RANGE = 13.0D;
    private static final double NOZARASHI_SLASH_BANKAI_RANGE = 17.0D;
    private static final double NOZARASHI_SLASH_SHIKAI_WIDTH = 1.7D;
    private static final double NOZARASHI_SLASH_BANKAI_WIDTH = 2.4D;
    private static final float NOZARASHI_SLASH_SHIKAI_DAMAGE = 38.0F;
    private static final float NOZARASHI_SLASH_BANKAI_DAMAGE = 72.0F;
    /**
     * Shockwave reach, used as box half-width and as the distance limit to the caster.
     */
    private static final double NOZARASHI_SHOCKWAVE_SHIKAI_RADIUS = 7.0D;
    private static final double NOZARASHI_SHOCKWAVE_BANKAI_RADIUS = 10.0D;
    private static final float NOZARASHI_ROAR_DAMAGE = 28.0F;
    private static final DustParticleOptions NOZARASHI_WHITE_SLASH = new DustParticleOptions(new Vector3f(0.96F, 0.96F, 0.92F), 1.35F);
    private static final DustParticleOptions NOZARASHI_RED_SLASH = new DustParticleOptions(new Vector3f(0.95F, 0.08F, 0.04F), 1.55F);
    /**
     * Ryujin Jakka cooldowns. The shikai values follow the attack kind by name, while the bankai
     * EAST, SOUTH and NORTH values are returned for NORMAL, BURST and HEAVY.
     */
    private static final int RYUJIN_SHIKAI_NORMAL_COOLDOWN_TICKS = 240;
    private static final int RYUJIN_SHIKAI_BURST_COOLDOWN_TICKS = 280;
    private static final int RYUJIN_SHIKAI_HEAVY_COOLDOWN_TICKS = 360;
    private static final int RYUJIN_BANKAI_EAST_COOLDOWN_TICKS = 260;
    private static final int RYUJIN_BANKAI_SOUTH_COOLDOWN_TICKS = 440;
    private static final int RYUJIN_BANKAI_NORTH_COOLDOWN_TICKS = 520;
    /**
     * Fire-colored dust for the Ryujin effects. castRyujinLine uses ZANKA_HEAT on every third
     * sample and RYUJIN_ORANGE on the rest.
     */
    private static final DustParticleOptions RYUJIN_ORANGE = new DustParticleOptions(new Vector3f(1.0F, 0.24F, 0.025F), 1.7F);
    private static final DustParticleOptions ZANKA_HEAT = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.12F), 1.35F);
    /**
     * Green core and dark green halo for Cero Oscuras and the Murcielago lunge. The dark one has
     * the larger scale, 1.9 against 1.65.
     */
    private static final DustParticleOptions CERO_OSCURAS_GREEN = new DustParticleOptions(new Vector3f(0.08F, 1.0F, 0.24F), 1.65F);
    private static final DustParticleOptions CERO_OSCURAS_DARK_GREEN = new DustParticleOptions(new Vector3f(0.01F, 0.18F, 0.035F), 1.9F);
    /**
     * Fixed direction passed to the particle tool for the vertical Getsuga Burst effects.
     */
    private static final Vec3 UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * Skill level from PlayerRaceHandler.getSkillLevel at or above which Zangetsu shikai and Tensa
     * Zangetsu casts get the Fullbring multipliers.
     */
    private static final int FULLBRING_LEVEL = 75;
    /**
     * Fullbring scaling. Size, damage and projectile speed go up, and cooldowns shrink to 80
     * percent. For example, a 260-tick NORMAL cooldown becomes 208.
     */
    private static final float FULLBRING_SIZE_MULTIPLIER = 1.45F;
    private static final float FULLBRING_DAMAGE_MULTIPLIER = 1.5F;
    private static final float FULLBRING_SPEED_MULTIPLIER = 1.35F;
    private static final float FULLBRING_COOLDOWN_MULTIPLIER = 0.8F;
    /**
     * Dangai scaling, used instead of Fullbring when the ZANGETSU_DANGAI item is held. A 440-tick
     * bankai Burst cooldown becomes round(440 × 0.55) = 242, and its 46 damage becomes 115.
     */
    private static final float DANGAI_SIZE_MULTIPLIER = 2.0F;
    private static final float DANGAI_DAMAGE_MULTIPLIER = 2.5F;
    private static final float DANGAI_SPEED_MULTIPLIER = 1.75F;
    private static final float DANGAI_COOLDOWN_MULTIPLIER = 0.55F;
    /**
     * As sent by the client, this may be zero, non-finite or not unit length. Geometry computed in
     * this class passes it through safeDirection or horizontalDirection first, while spawnFrom
     * calls receive it as sent.
     */
    private final Vec3 lookDirection;
    /**
     * Never null after construction, because a null argument becomes NORMAL.
     */
    private final CastGetsugaPacket.AttackType attackType;

    /**
     * Shorthand for a NORMAL attack.
     */
    public CastGetsugaPacket(Vec3 lookDirection) {
        this(lookDirection, AttackType.NORMAL);
    }

    public CastGetsugaPacket(Vec3 lookDirection, CastGetsugaPacket.AttackType attackType) {
        this.lookDirection = lookDirection;
        this.attackType = attackType == null ? AttackType.NORMAL : attackType;
    }

    /**
     * Writes the three vector components as doubles, then the attack kind through m_130068_.
     * decode reads them back in the same order, so the two must change together.
     */
    public static void encode(CastGetsugaPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.lookDirection.f_82479_);
        buffer.writeDouble(packet.lookDirection.f_82480_);
        buffer.writeDouble(packet.lookDirection.f_82481_);
        buffer.m_130068_(packet.attackType);
    }

    /**
     * Mirror of encode. The enum read with m_130066_ goes through the two-argument constructor, so
     * a null result still ends up as NORMAL.
     */
    public static CastGetsugaPacket decode(FriendlyByteBuf buffer) {
        Vec3 lookDirection = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        CastGetsugaPacket.AttackType attackType = (CastGetsugaPacket.AttackType)buffer.m_130066_(CastGetsugaPacket.AttackType.class);
        return new CastGetsugaPacket(lookDirection, attackType);
    }

    /**
     * The body is queued with enqueueWork so that world and player state are touched on the server
     * thread. The packet is marked handled right away, whatever the queued work decides.
     */
    public static void handle(CastGetsugaPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // getSender gives the player who sent the packet. It can be null, and the checks below
            // test for that before any use.
            ServerPlayer sender = context.getSender();
            // True for an evolved Arrancar holding either Murcielago stage in either hand. It lets
            // such a player through the gate below even when canUseZanpakutouAbilities is false.
            boolean murcielagoResurreccion = sender != null
                    && PlayerRaceHandler.isArrancarEvolved(sender)
                    && (sender.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || sender.m_21206_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || sender.m_21205_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                    || sender.m_21206_().m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()));
            // Nothing happens for a null sender or when m_5833_ holds for it.
            if (sender != null && !sender.m_5833_()) {
                // Abilities are also refused while DangaiTrainingHandler reports an active trial,
                // and no cooldown is re-sent in that case.
                if ((PlayerRaceHandler.canUseZanpakutouAbilities(sender) || murcielagoResurreccion) && !DangaiTrainingHandler.isTrialActive(sender)) {
                    // A Mugetsu HEAVY skips hand selection, the cooldown check and the reiatsu
                    // cost. castFinalGetsugaTenshou clears the cooldown and consumes the Mugetsu
                    // state itself.
                    if (packet.attackType == AttackType.HEAVY && PlayerRaceHandler.isMugetsu(sender)) {
                        castFinalGetsugaTenshou(sender, packet.lookDirection);
                        return;
                    }

                    // The main hand wins when both hands qualify. Null means neither held item can
                    // cast this attack kind.
                    InteractionHand castingHand = getGetsugaCastingHand(sender, packet.attackType);
                    // Read once and reused below, so the later decision to start or clear the
                    // cooldown agrees with the check made here.
                    boolean cooldownsEnabled = BleachGameRules.cooldownsEnabled(sender.m_9236_());
                    long remainingCooldownTicks = cooldownsEnabled ? getRemainingGetsugaCooldownTicks(sender) : 0L;
                    // Kyoka Suigetsu's shikai HEAVY skips the cooldown check, and using it
                    // leaves any cooldown already running untouched.
                    boolean bypassCooldown = castingHand != null && ignoresGetsugaCooldown(sender.m_21120_(castingHand), packet.attackType);
                    // Returns without casting when no hand qualifies, or when a cooldown is
                    // running and this cast does not bypass it. In the second case the remaining
                    // time and stored label are re-sent to the sender.
                    if (castingHand == null || !bypassCooldown && remainingCooldownTicks > 0L) {
                        if (remainingCooldownTicks > 0L) {
                            syncGetsugaCooldown(sender, remainingCooldownTicks);
                        }

                        return;
                    }

                    // Fetched from the chosen hand because this stack decides the cost, the
                    // dispatch, the training record and the label below.
                    ItemStack castingStack = sender.m_21120_(castingHand);
                    // A Murcielago item alone does not grant use. A sender who passed
                    // canUseZanpakutouAbilities but is not an evolved Arrancar is stopped here.
                    if ((castingStack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                            || castingStack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()))
                            && !PlayerRaceHandler.isArrancarEvolved(sender)) {
                        return;
                    }

                    // The lunge is refused when m_20072_ or m_21255_ holds, before any reiatsu is
                    // taken. The sender gets the message text with the second flag set to true.
                    if ((castingStack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                            || castingStack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get()))
                            && packet.attackType == AttackType.BURST
                            && (sender.m_20072_() || sender.m_21255_())) {
                        sender.m_5661_(Component.m_237113_("Murcielago Lunge cannot be used in water or while flying"), true);
                        return;
                    }

                    // The cost is charged before the ability runs, so a failed payment leaves no
                    // effect and no cooldown. getReiatsuCost holds the price table.
                    if (!PlayerRaceHandler.tryConsumeReiatsu(sender, getReiatsuCost(castingStack, packet.attackType))) {
                        return;
                    }

                    // The hand call and the style bookkeeping happen only after payment succeeds,
                    // and before castSpecial, which returns the cooldown in ticks.
                    sender.m_21011_(castingHand, true);
                    ZanpakutouStyleHandler.rememberStyle(sender, castingStack);
                    int cooldownTicks = castSpecial(sender, castingHand, packet.lookDirection, packet.attackType);
                    // Only NORMAL casts with the TENSA_ZANGETSU item are recorded. The Dangai
                    // item, which isTensaForm also accepts, is not recorded.
                    if (packet.attackType == AttackType.NORMAL && castingStack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())) {
                        DangaiTrainingHandler.recordTensaGetsuga(sender);
                    }

                    // The label follows the same item and attack checks as castSpecial, so the
                    // name sent matches the ability that ran.
                    String cooldownLabel = getSpecialCooldownLabel(castingStack, packet.attackType);
                    // With cooldowns on and no bypass, the end tick is stored and sent. With
                    // cooldowns off, any stored cooldown is removed and 0 is sent. A Kyoka NORMAL
                    // cast returns 0 ticks, so it stores an end equal to the current game time,
                    // and the next check sees 0 remaining.
                    if (cooldownsEnabled && !bypassCooldown) {
                        startGetsugaCooldown(sender, cooldownTicks, cooldownLabel);
                        syncGetsugaCooldown(sender, cooldownTicks, cooldownLabel);
                    } else if (!cooldownsEnabled) {
                        clearGetsugaCooldown(sender);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Price per cast, tried in order. First come Murcielago stage one (BURST 30, else 45) and
     * stage two (NORMAL 80, BURST 55, HEAVY 75). Then, for each kind, Kyoka shikai (25, 35, 40),
     * Dangai, other bankai forms and everything else. A Tensa Zangetsu HEAVY, for instance, costs
     * 70.
     */
    private static int getReiatsuCost(ItemStack stack, CastGetsugaPacket.AttackType attackType) {
        if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
            return attackType == AttackType.BURST ? 30 : 45;
        }
        if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            return attackType == AttackType.NORMAL ? 80 : attackType == AttackType.BURST ? 55 : 75;
        }

        // isTensaForm also accepts the Dangai item, so dangai implies bankai. Each ternary tests
        // dangai first, so the higher Dangai price is the one charged.
        boolean dangai = isDangai(stack);
        boolean bankai = isTensaForm(stack)
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
        if (attackType == AttackType.HEAVY) {
            if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                return 40;
            }
            return dangai ? 95 : bankai ? 70 : 45;
        }
        if (attackType == AttackType.BURST) {
            if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                return 35;
            }
            return dangai ? 75 : bankai ? 55 : 32;
        }
        if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
            return 25;
        }
        return dangai ? 50 : bankai ? 35 : 20;
    }

    /**
     * Fixed final attack. It spawns the projectile with the FINAL_GETSUGA preset and arguments
     * 6.0, 10.0, 170 and 1.1, against 1.55, 1.55, 8 and 1.0 for a plain shikai heavy. It then puts
     * two effects on the caster at amplifier 4 for 400 ticks, clears the cooldown and calls
     * consumeMugetsu.
     */
    private static void castFinalGetsugaTenshou(ServerPlayer player, Vec3 lookDirection) {
        GetsugaTenshouEntity.spawnFrom(player, lookDirection, BleachParticlePreset.FINAL_GETSUGA, 6.0F, 10.0F, 170, 1.1F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 4, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 4, false, true, true));
        clearGetsugaCooldown(player);
        PlayerRaceHandler.consumeMugetsu(player);
    }

    /**
     * True only for HEAVY with a stack that isKyokaShikai accepts. handle reads it both before the
     * cooldown check and after the cast.
     */
    private static boolean ignoresGetsugaCooldown(ItemStack stack, CastGetsugaPacket.AttackType attackType) {
        return attackType == AttackType.HEAVY && KyokaSuigetsuAbilityHandler.isKyokaShikai(stack);
    }

    /**
     * Tries the main hand, then the off hand, and returns the first that canCastGetsuga accepts,
     * or null.
     */
    private static InteractionHand getGetsugaCastingHand(ServerPlayer player, CastGetsugaPacket.AttackType attackType) {
        if (canCastGetsuga(player.m_21120_(InteractionHand.MAIN_HAND), attackType)) {
            return InteractionHand.MAIN_HAND;
        } else {
            return canCastGetsuga(player.m_21120_(InteractionHand.OFF_HAND), attackType) ? InteractionHand.OFF_HAND : null;
        }
    }

    /**
     * Lists the items that can cast each attack kind. The BURST and HEAVY lists are identical. The
     * NORMAL list differs only in its last term, which matches the KYOKA_SUIGETSU_SHIKAI item
     * directly instead of calling isKyokaShikai.
     */
    private static boolean canCastGetsuga(ItemStack stack, CastGetsugaPacket.AttackType attackType) {
        if (attackType == CastGetsugaPacket.AttackType.BURST) {
            return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                    || isTensaForm(stack)
                    || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                    || isRyujinRelease(stack)
                    || KyokaSuigetsuAbilityHandler.isKyokaShikai(stack);
        } else if (attackType == CastGetsugaPacket.AttackType.HEAVY) {
            return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                    || isTensaForm(stack)
                    || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                    || isRyujinRelease(stack)
                    || KyokaSuigetsuAbilityHandler.isKyokaShikai(stack);
        } else {
            return stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())
                    || isTensaForm(stack)
                    || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                    || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                    || isRyujinRelease(stack)
                    || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        }
    }

    /**
     * Dispatch table that picks one cast method by attack kind, then by held item, and returns the
     * cooldown in ticks for handle to store. Order matters: Sode no Shirayuki is tested before
     * isIceRelease because that helper also accepts the Sode items. The final else branches treat
     * what remains, the Zangetsu forms, as a Getsuga.
     */
    private static int castSpecial(ServerPlayer player, InteractionHand castingHand, Vec3 lookDirection, CastGetsugaPacket.AttackType attackType) {
        ItemStack stack = player.m_21120_(castingHand);
        if (attackType == CastGetsugaPacket.AttackType.BURST) {
            // Ryujin comes first for BURST. The shikai version centers on the caster, and the
            // bankai version aims 20 blocks ahead.
            if (isRyujinRelease(stack)) {
                boolean bankai = stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
                castRyujinBurst(player, bankai, lookDirection);
                return bankai ? RYUJIN_BANKAI_SOUTH_COOLDOWN_TICKS : RYUJIN_SHIKAI_BURST_COOLDOWN_TICKS;
            }

            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
                boolean secondStage = stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
                castMurcielagoLunge(player, lookDirection, secondStage);
                return secondStage ? MURCIELAGO_STAGE_TWO_LUNGE_COOLDOWN_TICKS : MURCIELAGO_LUNGE_COOLDOWN_TICKS;
            } else if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                // A Kyoka BURST only arms a counter through KyokaSuigetsuAbilityHandler, and it
                // still returns the 280-tick cooldown.
                KyokaSuigetsuAbilityHandler.prepareCounter(player);
                return KYOKA_SHIKAI_COOLDOWN_TICKS;
            } else if (isSodeNoShirayuki(stack)) {
                boolean bankai = stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
                castSodeHakuren(player, lookDirection, bankai);
                return bankai ? SODE_HAKUREN_BANKAI_COOLDOWN_TICKS : SODE_HAKUREN_SHIKAI_COOLDOWN_TICKS;
            } else if (isIceRelease(stack)) {
                boolean bankai = isIceBankai(stack);
                castHyorinmaruIceSlash(player, lookDirection, bankai);
                return bankai ? HYORINMARU_ICE_SLASH_BANKAI_COOLDOWN_TICKS : HYORINMARU_ICE_SLASH_SHIKAI_COOLDOWN_TICKS;
            } else if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
                boolean bankai = stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
                castSakanadeReverseStep(player, bankai);
                return bankai ? SAKANADE_ALLY_BETRAYAL_COOLDOWN_TICKS : SAKANADE_REVERSE_STEP_COOLDOWN_TICKS;
            } else if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
                boolean bankai = stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get());
                castNozarashiSlash(player, lookDirection, bankai);
                return bankai ? NOZARASHI_SLASH_BANKAI_COOLDOWN_TICKS : NOZARASHI_SLASH_SHIKAI_COOLDOWN_TICKS;
            } else {
                // Zangetsu fallback. Tensa forms, Dangai included, count as bankai for the base
                // cooldown, which fasterCooldown then shortens. For example, a Fullbring shikai
                // Burst gives round(360 × 0.8) = 288 ticks.
                boolean bankai = isTensaForm(stack);
                boolean fullbring = isFullbringZangetsu(player, stack);
                boolean dangai = isDangai(stack);
                castGetsugaBurst(player, bankai, fullbring, dangai);
                return fasterCooldown(bankai ? GETSUGA_BURST_BANKAI_COOLDOWN_TICKS : GETSUGA_BURST_SHIKAI_COOLDOWN_TICKS, fullbring, dangai);
            }
        } else if (attackType == CastGetsugaPacket.AttackType.HEAVY) {
            if (isRyujinRelease(stack)) {
                boolean bankai = stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
                castRyujinHeavy(player, bankai, lookDirection);
                return bankai ? RYUJIN_BANKAI_NORTH_COOLDOWN_TICKS : RYUJIN_SHIKAI_HEAVY_COOLDOWN_TICKS;
            }

            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                    || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
                boolean secondStage = stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
                // The lance is thrown from the casting hand, and MurcielagoLanceEntity.spawnFrom
                // receives the look vector as sent.
                MurcielagoLanceEntity.spawnFrom(player, lookDirection, castingHand);
                return secondStage ? MURCIELAGO_STAGE_TWO_THROW_COOLDOWN_TICKS : MURCIELAGO_THROW_COOLDOWN_TICKS;
            } else if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                KyokaSuigetsuAbilityHandler.toggleCloneInvisibility(player);
                // 0 ticks. With the bypass in handle the shared cooldown is left as it is.
                return 0;
            } else if (isSodeNoShirayuki(stack)) {
                boolean bankai = stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
                castSodeShirafune(player, lookDirection, bankai);
                return bankai ? SODE_SHIRAFUNE_BANKAI_COOLDOWN_TICKS : SODE_SHIRAFUNE_SHIKAI_COOLDOWN_TICKS;
            } else if (isIceRelease(stack)) {
                boolean bankai = isIceBankai(stack);
                castHyorinmaruIceDragon(player, lookDirection, bankai);
                return bankai ? HYORINMARU_DRAGON_BANKAI_COOLDOWN_TICKS : HYORINMARU_DRAGON_SHIKAI_COOLDOWN_TICKS;
            } else if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
                boolean bankai = stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
                castSakanadeHandSwap(player, bankai);
                return bankai ? SAKANADE_HAND_SWAP_BANKAI_COOLDOWN_TICKS : SAKANADE_HAND_SWAP_SHIKAI_COOLDOWN_TICKS;
            } else if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
                boolean bankai = stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get());
                castNozarashiShockwave(player, bankai);
                return bankai ? NOZARASHI_SHOCKWAVE_BANKAI_COOLDOWN_TICKS : NOZARASHI_SHOCKWAVE_SHIKAI_COOLDOWN_TICKS;
            } else {
                boolean bankai = isTensaForm(stack);
                boolean fullbring = isFullbringZangetsu(player, stack);
                boolean dangai = isDangai(stack);
                castHeavyGetsuga(player, lookDirection, bankai, fullbring, dangai);
                return fasterCooldown(bankai ? HEAVY_GETSUGA_BANKAI_COOLDOWN_TICKS : HEAVY_GETSUGA_SHIKAI_COOLDOWN_TICKS, fullbring, dangai);
            }
        } else if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
            boolean secondStage = stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
            castCeroOscuras(player, lookDirection, secondStage);
            return secondStage ? CERO_OSCURAS_STAGE_TWO_COOLDOWN_TICKS : CERO_OSCURAS_COOLDOWN_TICKS;
        } else if (isRyujinRelease(stack)) {
            boolean bankai = stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
            castRyujinNormal(player, bankai, lookDirection);
            return bankai ? RYUJIN_BANKAI_EAST_COOLDOWN_TICKS : RYUJIN_SHIKAI_NORMAL_COOLDOWN_TICKS;
        } else if (isSodeNoShirayuki(stack)) {
            boolean bankai = stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
            // The Sode bankai NORMAL is the self-centered Hakka no Togame with a 700-tick
            // cooldown. The shikai fires Tsukishiro at a point ahead.
            if (bankai) {
                castSodeHakkaNoTogame(player);
                return SODE_HAKKA_COOLDOWN_TICKS;
            }

            castSodeTsukishiro(player, lookDirection);
            return SODE_TSUKISHIRO_COOLDOWN_TICKS;
        } else if (isIceRelease(stack)) {
            boolean bankai = isIceBankai(stack);
            castHyorinmaruFreeze(player, bankai);
            // The shikai freeze returns a literal 260-tick cooldown, the same base as a plain
            // Getsuga.
            return bankai ? HYORINMARU_BANKAI_COOLDOWN_TICKS : 260;
        } else if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
            boolean bankai = stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get());
            castSakanadeConfusion(player, bankai);
            return bankai ? SAKANADE_BANKAI_COOLDOWN_TICKS : SAKANADE_SHIKAI_COOLDOWN_TICKS;
        } else if (stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
            // Kyoka NORMAL toggles a state and returns 0, which handle stores as a cooldown that
            // has already run out.
            KyokaSuigetsuAbilityHandler.toggleActive(player);
            return 0;
        } else if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
            boolean bankai = stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get());
            castNozarashiPower(player, bankai);
            return NOZARASHI_POWER_COOLDOWN_TICKS;
        } else {
            boolean fullbring = isFullbringZangetsu(player, stack);
            boolean dangai = isDangai(stack);
            // Dangai takes precedence over Fullbring, and isFullbringZangetsu is already false for
            // the Dangai item. The fourth spawnFrom argument is 12 for Dangai and 4 for Fullbring.
            // The three-argument form passes no multipliers from here.
            if (dangai) {
                GetsugaTenshouEntity.spawnFrom(player, lookDirection, getGetsugaPreset(stack), DANGAI_SIZE_MULTIPLIER, DANGAI_DAMAGE_MULTIPLIER, 12, DANGAI_SPEED_MULTIPLIER);
            } else if (fullbring) {
                GetsugaTenshouEntity.spawnFrom(player, lookDirection, getGetsugaPreset(stack), FULLBRING_SIZE_MULTIPLIER, FULLBRING_DAMAGE_MULTIPLIER, 4, FULLBRING_SPEED_MULTIPLIER);
            } else {
                GetsugaTenshouEntity.spawnFrom(player, lookDirection, getGetsugaPreset(stack));
            }

            // Example: with the Dangai item, round(260 × 0.55) = 143 ticks.
            return fasterCooldown(260, fullbring, dangai);
        }
    }

    /**
     * Straight beam from just below eye height, starting 0.75 blocks ahead, sampled every 0.5
     * blocks up to the range. That gives 57 sample points for stage one (0 to 28) and 89 for stage
     * two (0 to 44). Each sample spawns particles and searches a cube of the beam radius around
     * the point.
     */
    private static void castCeroOscuras(ServerPlayer player, Vec3 lookDirection, boolean secondStage) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0D, -0.3D, 0.0D).m_82549_(direction.m_82490_(0.75D));
        // right and up form a frame across the beam so that a spiral can be drawn around its axis.
        // perpendicularRight handles straight-up or straight-down aim.
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();
        // Ids of entities already damaged. Neighbouring sample cubes overlap heavily (0.5 spacing
        // against a radius of 2.65 or 5.2), so without this set one target would be hit many times
        // by a single beam.
        Set<Integer> hitEntities = new HashSet<>();
        double range = secondStage ? 44.0D : 28.0D;
        double radius = secondStage ? 5.2D : 2.65D;
        float damage = secondStage ? 95.0F : 45.0F;
        int darkParticles = secondStage ? 68 : 36;
        int coreParticles = secondStage ? 34 : 18;
        double step = 0.5D;

        for(double distance = 0.0D; distance <= range; distance += step) {
            Vec3 point = origin.m_82549_(direction.m_82490_(distance));
            // The particle spread swells and shrinks along the beam, between 0.76 and 1.0 of the
            // base spread.
            double pulse = 0.88D + Math.sin(distance * 0.9D) * 0.12D;
            level.m_8767_(CERO_OSCURAS_DARK_GREEN, point.f_82479_, point.f_82480_, point.f_82481_, darkParticles, radius * 0.16D * pulse, radius * 0.16D * pulse, radius * 0.16D * pulse, 0.025D);
            level.m_8767_(CERO_OSCURAS_GREEN, point.f_82479_, point.f_82480_, point.f_82481_, coreParticles, radius * 0.075D, radius * 0.075D, radius * 0.075D, 0.018D);
            // The spiral turns 1.7 radians per block of distance at 0.42 of the beam radius, with
            // 4 particles per sample.
            double spiralAngle = distance * 1.7D;
            Vec3 spiral = point.m_82549_(right.m_82490_(Math.cos(spiralAngle) * radius * 0.42D)).m_82549_(up.m_82490_(Math.sin(spiralAngle) * radius * 0.42D));
            level.m_8767_(CERO_OSCURAS_GREEN, spiral.f_82479_, spiral.f_82480_, spiral.f_82481_, 4, 0.06D, 0.06D, 0.06D, 0.012D);
            AABB hitbox = (new AABB(point, point)).m_82400_(radius);

            // A candidate must pass m_6084_, fail m_5833_ and not be the caster. The set add
            // returns false for entities already hit, so each target takes damage and knockback
            // once.
            for(LivingEntity target : level.m_6443_(LivingEntity.class, hitbox, (candidate) -> candidate.m_6084_() && !candidate.m_5833_() && candidate != player)) {
                if (hitEntities.add(target.m_19879_())) {
                    target.m_6469_(player.m_269291_().m_269075_(player), damage);
                    // Knockback follows the beam direction at 1.45 or 2.4. The vertical part is a
                    // fixed 0.18 or 0.32 rather than following the aim.
                    Vec3 knockback = direction.m_82490_(secondStage ? 2.4D : 1.45D);
                    target.m_5997_(knockback.f_82479_, secondStage ? 0.32D : 0.18D, knockback.f_82481_);
                }
            }
        }
    }

    /**
     * Dash along the flattened aim. The caster's motion is set toward the end point, and the hits
     * along the line from start to end are resolved in this same call, without waiting for the
     * movement. Range is 12 or 22 blocks, cut short at the first blocking collider.
     */
    private static void castMurcielagoLunge(ServerPlayer player, Vec3 lookDirection, boolean secondStage) {
        Vec3 aimedDirection = safeDirection(lookDirection, player.m_20154_());
        Vec3 horizontalDirection = new Vec3(aimedDirection.f_82479_, 0.0D, aimedDirection.f_82481_);
        // Aiming straight up or down leaves no horizontal part. In that case the caster's own view
        // vector is flattened, and (0,0,1) is used if that is vertical too.
        if (horizontalDirection.m_82556_() < 1.0E-4D) {
            horizontalDirection = horizontalDirection(player.m_20154_(), player.m_20154_());
        } else {
            horizontalDirection = horizontalDirection.m_82541_();
        }

        ServerLevel level = player.m_284548_();
        // The path starts at 0.48 of the caster's height above its position, so it runs at torso
        // level.
        Vec3 start = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.48D, 0.0D);
        double range = secondStage ? 22.0D : 12.0D;
        Vec3 desiredEnd = start.m_82549_(horizontalDirection.m_82490_(range));
        // Block-collider ray cast from start to the full-range end. Fluids are ignored by this
        // cast.
        HitResult blockHit = level.m_45547_(new ClipContext(start, desiredEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 attackEnd = blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82450_() : desiredEnd;
        // Speed is 2.55 or 3.65 in the flat direction, plus 0.16 upward only when m_20096_ holds.
        // The flag and the two calls after it are applied to the sender right after its motion is
        // set.
        player.m_20256_(horizontalDirection.m_82490_(secondStage ? 3.65D : 2.55D).m_82520_(0.0D, player.m_20096_() ? 0.16D : 0.0D, 0.0D));
        player.f_19864_ = true;
        player.m_6858_(true);
        player.m_183634_();
        Vec3 path = attackEnd.m_82546_(start);
        // Particle samples grow with path length at two per block, with a minimum of 8. A full
        // 12-block path gives 24 intervals and 25 points, while a 3-block path stopped by a wall
        // still gets 8.
        int samples = Math.max(8, (int)Math.ceil(path.m_82553_() * 2.0D));

        for (int i = 0; i <= samples; i++) {
            Vec3 point = start.m_82549_(path.m_82490_((double) i / (double) samples));
            level.m_8767_(CERO_OSCURAS_GREEN, point.f_82479_, point.f_82480_, point.f_82481_, secondStage ? 10 : 5, secondStage ? 0.2D : 0.12D, secondStage ? 0.2D : 0.12D, secondStage ? 0.2D : 0.12D, 0.025D);
            level.m_8767_(CERO_OSCURAS_DARK_GREEN, point.f_82479_, point.f_82480_, point.f_82481_, 3, 0.18D, 0.12D, 0.18D, 0.018D);
        }

        // A coarse box around the path comes first, then an exact test. A target is hit when its
        // body center lies within 1.05 (or 1.6) plus half its width of the segment. For a 0.6-wide
        // target in stage one that is 1.35 blocks, compared as 1.8225 squared.
        AABB sweptArea = (new AABB(start, attackEnd)).m_82377_(secondStage ? 1.75D : 1.15D, secondStage ? 1.8D : 1.3D, secondStage ? 1.75D : 1.15D);
        // Shared by all explosions from this one lunge, so a nearby entity takes the blast damage
        // at most once even when several struck targets explode close together. The directly
        // struck targets themselves can also be caught by a blast.
        Set<Integer> ceroExplosionHits = new HashSet<>();

        for (LivingEntity target : level.m_6443_(LivingEntity.class, sweptArea, (candidate) -> candidate.m_6084_() && !candidate.m_5833_() && candidate != player)) {
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            double hitRadius = (secondStage ? 1.6D : 1.05D) + target.m_20205_() * 0.5D;
            if (distancePointToSegmentSqr(targetCenter, start, attackEnd) <= hitRadius * hitRadius) {
                target.m_6469_(player.m_269291_().m_269075_(player), secondStage ? 68.0F : 34.0F);
                Vec3 knockback = horizontalDirection.m_82490_(secondStage ? 1.85D : 1.2D);
                target.m_5997_(knockback.f_82479_, secondStage ? 0.32D : 0.2D, knockback.f_82481_);
                level.m_8767_(CERO_OSCURAS_GREEN, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 24, 0.38D, 0.38D, 0.38D, 0.075D);
                if (secondStage) {
                    explodeStageTwoLungeCero(player, level, targetCenter, horizontalDirection, ceroExplosionHits);
                }
            }
        }
    }

    /**
     * Stage-two blast around a struck target. Entities in the cube of half-size 4.2 around center
     * that pass the filter and are not yet in damagedEntities take 40 damage. Each is pushed 1.45
     * away from the center with a fixed 0.28 lift.
     */
    private static void explodeStageTwoLungeCero(ServerPlayer player, ServerLevel level, Vec3 center, Vec3 direction, Set<Integer> damagedEntities) {
        double radius = 4.2D;
        level.m_8767_(CERO_OSCURAS_DARK_GREEN, center.f_82479_, center.f_82480_, center.f_82481_, 130, 1.35D, 1.15D, 1.35D, 0.14D);
        level.m_8767_(CERO_OSCURAS_GREEN, center.f_82479_, center.f_82480_, center.f_82481_, 72, 0.85D, 0.72D, 0.85D, 0.1D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.18D, 0.18D, 0.18D, 0.0D);
        AABB blast = (new AABB(center, center)).m_82400_(radius);

        for(LivingEntity nearby : level.m_6443_(LivingEntity.class, blast, (entity) -> entity.m_6084_() && !entity.m_5833_() && entity != player)) {
            if (damagedEntities.add(nearby.m_19879_())) {
                nearby.m_6469_(player.m_269291_().m_269075_(player), 40.0F);
                Vec3 away = nearby.m_20182_().m_82546_(center);
                // An entity at the exact center has no away direction, so the lunge direction is
                // used instead of normalizing a zero vector.
                if (away.m_82556_() < 1.0E-4D) {
                    away = direction;
                }

                away = away.m_82541_().m_82490_(1.45D);
                nearby.m_5997_(away.f_82479_, 0.28D, away.f_82481_);
            }
        }

    }

    /**
     * Vertical column around the caster's position. Targets in a box from 1 block below up to the
     * height are kept only if their horizontal distance is within the radius, which makes the hit
     * region a cylinder. Bankai uses radius 5.5, height 24 and damage 46; shikai uses 4, 18 and
     * 28.
     */
    private static void castGetsugaBurst(ServerPlayer player, boolean bankai, boolean fullbring, boolean dangai) {
        ServerLevel level = player.m_284548_();
        BleachParticlePreset preset = bankai ? BleachParticlePreset.TENSA_GETSUGA : BleachParticlePreset.GETSUGA_TENSHOU;
        double radius = bankai ? 5.5D : 4.0D;
        double height = bankai ? 24.0D : 18.0D;
        float damage = bankai ? 46.0F : 28.0F;
        float scale = bankai ? 1.8F : 1.35F;
        // Dangai and Fullbring scale the same four values, and Dangai wins if both hold. Dangai
        // bankai becomes radius 11, height 48 and damage 115. Fullbring shikai becomes radius 5.8,
        // height 26.1 and damage 42.
        if (dangai) {
            radius *= DANGAI_SIZE_MULTIPLIER;
            height *= DANGAI_SIZE_MULTIPLIER;
            damage *= DANGAI_DAMAGE_MULTIPLIER;
            scale *= DANGAI_SIZE_MULTIPLIER;
        } else if (fullbring) {
            radius *= FULLBRING_SIZE_MULTIPLIER;
            height *= FULLBRING_SIZE_MULTIPLIER;
            damage *= FULLBRING_DAMAGE_MULTIPLIER;
            scale *= FULLBRING_SIZE_MULTIPLIER;
        }
        Vec3 base = new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_());
        AABB area = new AABB(base.f_82479_ - radius, base.f_82480_ - 1.0D, base.f_82481_ - radius, base.f_82479_ + radius, base.f_82480_ + height, base.f_82481_ + radius);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            double dx = target.m_20185_() - base.f_82479_;
            double dz = target.m_20189_() - base.f_82481_;
            // Only horizontal distance is tested, so height inside the box does not matter. The
            // outward push grows with distance from the center, for example 0.32 at 4 blocks, and
            // the lift is 0.85 or 1.2.
            if (!(dx * dx + dz * dz > radius * radius)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_5997_(dx * 0.08D, bankai ? 1.2D : 0.85D, dz * 0.08D);
            }
        }

        // Particles come after the damage pass and use the scaled radius and height, so the drawn
        // column has the same size as the hit cylinder.
        spawnGetsugaBurstFx(level, base, height, radius, scale, preset);
    }

    /**
     * Seven evenly spaced points from the base to the top each get a play and a trail. Then 96
     * trail points ring the base at the burst radius, and an impact fires at the top.
     */
    private static void spawnGetsugaBurstFx(ServerLevel level, Vec3 base, double height, double radius, float scale, BleachParticlePreset preset) {
        BleachParticleSettings settings = BleachParticleSettings.of(scale, scale, preset);
        int columns = 7;

        for(int i = 0; i < columns; ++i) {
            // i / (columns - 1) runs from 0 to 1 inclusive, so the last point sits exactly at the
            // top: every 3 blocks for a height of 18.
            double y = base.f_82480_ + height * i / (columns - 1);
            Vec3 point = base.m_82520_(0.0D, y - base.f_82480_, 0.0D);
            BleachParticleTool.play(preset, level, point, UP, settings);
            BleachParticleTool.trail(preset, level, point, UP, settings);
        }

        int ringPoints = 96;

        for(int i = 0; i < ringPoints; ++i) {
            double angle = Math.PI * 2D * i / ringPoints;
            Vec3 point = base.m_82520_(Math.cos(angle) * radius, 0.12D, Math.sin(angle) * radius);
            BleachParticleTool.trail(preset, level, point, UP, BleachParticleSettings.of(scale * 0.75F, scale * 0.7F, preset));
        }

        BleachParticleTool.impact(preset, level, base.m_82520_(0.0D, height, 0.0D), UP, BleachParticleSettings.of(scale * 1.4F, scale, preset));
        level.m_8767_(ParticleTypes.f_123747_, base.f_82479_, base.f_82480_ + height * 0.5D, base.f_82481_, 2, radius * 0.18D, height * 0.18D, radius * 0.18D, 0.0D);
    }

    /**
     * Launches one projectile instead of striking an area. Size is 1.55 for shikai and 2.05 for
     * bankai, damage 1.55 and 2.1, each times the Dangai or Fullbring multiplier. The fourth
     * argument adds 12 for Dangai or 4 for Fullbring to a base of 8 or 14. For example, Dangai
     * bankai passes 4.1, 5.25, 26 and 1.75.
     */
    private static void castHeavyGetsuga(ServerPlayer player, Vec3 lookDirection, boolean bankai, boolean fullbring, boolean dangai) {
        float sizeMultiplier = dangai ? DANGAI_SIZE_MULTIPLIER : (fullbring ? FULLBRING_SIZE_MULTIPLIER : 1.0F);
        float damageMultiplier = dangai ? DANGAI_DAMAGE_MULTIPLIER : (fullbring ? FULLBRING_DAMAGE_MULTIPLIER : 1.0F);
        float speedMultiplier = dangai ? DANGAI_SPEED_MULTIPLIER : (fullbring ? FULLBRING_SPEED_MULTIPLIER : 1.0F);
        GetsugaTenshouEntity.spawnFrom(
                player,
                lookDirection,
                bankai ? BleachParticlePreset.TENSA_GETSUGA : BleachParticlePreset.GETSUGA_TENSHOU,
                (bankai ? 2.05F : 1.55F) * sizeMultiplier,
                (bankai ? 2.1F : 1.55F) * damageMultiplier,
                (bankai ? 14 : 8) + (dangai ? 12 : (fullbring ? 4 : 0)),
                speedMultiplier
        );
    }

    /**
     * True only for the Zangetsu shikai or Tensa Zangetsu item at skill level 75 or more. The
     * Dangai item is excluded first, so its own multipliers are never combined with these.
     */
    private static boolean isFullbringZangetsu(ServerPlayer player, ItemStack stack) {
        return !isDangai(stack)
                && (stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get()) || isTensaForm(stack))
                && PlayerRaceHandler.getSkillLevel(player) >= FULLBRING_LEVEL;
    }

    private static boolean isDangai(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    /**
     * Treats the Dangai item as a Tensa form, so every bankai check that calls this also covers
     * Dangai.
     */
    private static boolean isTensaForm(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get()) || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get());
    }

    /**
     * Covers both Hyorinmaru items and both Sode no Shirayuki items. Callers that need
     * Sode-specific behaviour must test isSodeNoShirayuki before this.
     */
    private static boolean isIceRelease(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }

    private static boolean isRyujinRelease(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get());
    }

    /**
     * Bankai test shared by the Hyorinmaru and Sode branches.
     */
    private static boolean isIceBankai(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }

    private static boolean isSodeNoShirayuki(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get());
    }

    /**
     * Scales a base cooldown by 0.55 for Dangai or 0.8 for Fullbring and rounds to the nearest
     * tick. It never returns less than 1.
     */
    private static int fasterCooldown(int cooldownTicks, boolean fullbring, boolean dangai) {
        float multiplier = dangai ? DANGAI_COOLDOWN_MULTIPLIER : fullbring ? FULLBRING_COOLDOWN_MULTIPLIER : 1.0F;
        return Math.max(1, Math.round(cooldownTicks * multiplier));
    }

    /**
     * The bankai NORMAL line is longer but narrower than the shikai one: 25 blocks at width 1.15
     * and 85 damage, against 18 blocks, width 2.0 and 35 damage. The fireSeconds argument is 14 or
     * 8.
     */
    private static void castRyujinNormal(ServerPlayer player, boolean bankai, Vec3 lookDirection) {
        castRyujinLine(player, lookDirection, bankai ? 25.0D : 18.0D, bankai ? 1.15D : 2.0D, bankai ? 85.0F : 35.0F, bankai ? 14 : 8, bankai);
    }

    /**
     * Shikai centers on the caster's position. Bankai centers on the first block 20 blocks along
     * the aim, or on the open-air end. The box is then cut down to a sphere of radius 7 or 8,
     * measured to each target's position vector, and entities that
     * RyujinJakkaAbilityHandler.isMinamiWarrior accepts are left out.
     */
    private static void castRyujinBurst(ServerPlayer player, boolean bankai, Vec3 lookDirection) {
        ServerLevel level = player.m_284548_();
        Vec3 center = bankai ? getTargetPoint(player, lookDirection, 20.0D) : player.m_20182_();
        double radius = bankai ? 8.0D : 7.0D;
        AABB area = (new AABB(center, center)).m_82377_(radius, bankai ? 6.0D : 3.0D, radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_() && !RyujinJakkaAbilityHandler.isMinamiWarrior(candidate));

        for(LivingEntity target : targets) {
            double distanceSqr = target.m_20182_().m_82557_(center);
            if (!(distanceSqr > radius * radius)) {
                target.m_6469_(player.m_269291_().m_269075_(player), bankai ? 105.0F : 35.0F);
                target.m_20254_(bankai ? 16 : 6);
                // Bankai applies two 140-tick effects instead of knockback. Shikai pushes targets
                // 1.15 outward with a 0.3 lift, skipping any target standing on the center.
                if (bankai) {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 140, 1, false, true, true));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 2, false, true, true));
                } else {
                    Vec3 away = target.m_20182_().m_82546_(center);
                    if (away.m_82556_() > 0.001D) {
                        away = away.m_82541_().m_82490_(1.15D);
                        target.m_5997_(away.f_82479_, 0.3D, away.f_82481_);
                    }
                }
            }
        }

        spawnRyujinRings(level, center, radius, bankai ? 6 : 3, bankai);
        if (bankai) {
            level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 280, radius * 0.7D, 2.2D, radius * 0.7D, 0.055D);
            // The in-radius target nearest to the center becomes the primary target for
            // summonZankaMinami. It is null when nothing was inside the sphere.
            LivingEntity primaryTarget = targets.stream()
                    .filter(candidate -> candidate.m_20182_().m_82557_(center) <= radius * radius)
                    .min((first, second) -> Double.compare(first.m_20238_(center), second.m_20238_(center)))
                    .orElse(null);
            RyujinJakkaAbilityHandler.summonZankaMinami(level, player, center, primaryTarget);
        } else {
            RyujinJakkaAbilityHandler.createJokakuEnjo(level, player, center, radius);
        }
    }

    /**
     * Bankai HEAVY is the widest Ryujin line: 32 blocks by 4.2, with 135 damage and 20 fire
     * seconds. Shikai HEAVY strikes a point 18 blocks ahead and hits every entity in the 10 by 14
     * by 10 box around it with no distance cut, so the box corners reach about 7.07 blocks
     * horizontally.
     */
    private static void castRyujinHeavy(ServerPlayer player, boolean bankai, Vec3 lookDirection) {
        if (bankai) {
            castRyujinLine(player, lookDirection, 32.0D, 4.2D, 135.0F, 20, true);
        } else {
            ServerLevel level = player.m_284548_();
            Vec3 center = getTargetPoint(player, lookDirection, 18.0D);
            double radius = 5.0D;

            for(LivingEntity target : level.m_6443_(LivingEntity.class, (new AABB(center, center)).m_82377_(radius, 7.0D, radius), (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
                target.m_6469_(player.m_269291_().m_269075_(player), 55.0F);
                target.m_20254_(10);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
            }

            spawnRyujinPillars(level, center, radius, 8.0D);
            RyujinJakkaAbilityHandler.createEnnetsuJigoku(level, player, center, radius);
        }
    }

    /**
     * Burning line from 0.8 blocks ahead of the eyes. The box is padded by the width, with at
     * least 2 vertically, and the body center must lie within the width of the segment. Only
     * bankai adds knockback along the aim.
     */
    private static void castRyujinLine(ServerPlayer player, Vec3 lookDirection, double range, double width, float damage, int fireSeconds, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        Vec3 start = player.m_146892_().m_82549_(direction.m_82490_(0.8D));
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB area = (new AABB(start, end)).m_82377_(width, Math.max(2.0D, width), width);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (distancePointToSegmentSqr(center, start, end) <= width * width) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_20254_(fireSeconds);
                if (bankai) {
                    target.m_5997_(direction.f_82479_ * 1.6D, 0.28D, direction.f_82481_ * 1.6D);
                }
            }
        }

        // Two particle samples per block with a minimum of 20: 36 for the 18-block shikai line, 64
        // for the 32-block bankai heavy line.
        int samples = Math.max(20, (int)(range * 2.0D));

        for(int i = 0; i <= samples; ++i) {
            Vec3 point = start.m_82549_(direction.m_82490_(range * i / samples));
            level.m_8767_(i % 3 == 0 ? ZANKA_HEAT : RYUJIN_ORANGE, point.f_82479_, point.f_82480_, point.f_82481_, bankai ? 12 : 6, width * 0.17D, width * 0.14D, width * 0.17D, 0.035D);
            level.m_8767_(bankai ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, bankai ? 7 : 3, width * 0.12D, width * 0.1D, width * 0.12D, 0.045D);
        }
    }

    /**
     * Concentric rings from radius/rings out to the full radius, each lifted 0.12 above the
     * previous one. Bankai uses 72 points per ring and switches to a second particle type on even
     * rings.
     */
    private static void spawnRyujinRings(ServerLevel level, Vec3 center, double radius, int rings, boolean bankai) {
        for(int ring = 1; ring <= rings; ++ring) {
            double ringRadius = radius * ring / rings;
            int points = bankai ? 72 : 48;

            for(int i = 0; i < points; ++i) {
                double angle = Math.PI * 2D * i / points;
                level.m_8767_(bankai && ring % 2 == 0 ? ParticleTypes.f_123745_ : RYUJIN_ORANGE, center.f_82479_ + Math.cos(angle) * ringRadius, center.f_82480_ + 0.15D + ring * 0.12D, center.f_82481_ + Math.sin(angle) * ringRadius, 1, 0.025D, 0.05D, 0.025D, 0.02D);
            }
        }

        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, bankai ? 3 : 1, 0.15D, 0.3D, 0.15D, 0.0D);
    }

    /**
     * Seven flame columns. Pillar 0 stands at the center, odd pillars at 0.95 of the radius and
     * the other even ones at 0.45, so with radius 5 they sit at 4.75 and 2.25 blocks. Each column
     * emits 8 particles every 0.45 blocks up to the height.
     */
    private static void spawnRyujinPillars(ServerLevel level, Vec3 center, double radius, double height) {
        int pillars = 7;

        for(int pillar = 0; pillar < pillars; ++pillar) {
            double angle = Math.PI * 2D * pillar / pillars;
            double pillarRadius = pillar == 0 ? 0.0D : radius * (0.45D + 0.5D * (pillar % 2));
            double x = center.f_82479_ + Math.cos(angle) * pillarRadius;
            double z = center.f_82481_ + Math.sin(angle) * pillarRadius;

            for(double y = 0.0D; y <= height; y += 0.45D) {
                level.m_8767_(ParticleTypes.f_123744_, x, center.f_82480_ + y, z, 8, 0.35D, 0.14D, 0.35D, 0.06D);
            }
        }

    }

    /**
     * Ice pillar at the first block 13 blocks along the aim. The box spans 4 blocks sideways, 2.5
     * below and 7 above, and dx² + dz² ≤ 16 trims it to a cylinder of radius 4.
     */
    private static void castSodeTsukishiro(ServerPlayer player, Vec3 lookDirection) {
        ServerLevel level = player.m_284548_();
        Vec3 center = getTargetPoint(player, lookDirection, 13.0D);
        AABB area = new AABB(center.f_82479_ - 4.0D, center.f_82480_ - 2.5D, center.f_82481_ - 4.0D, center.f_82479_ + 4.0D, center.f_82480_ + 7.0D, center.f_82481_ + 4.0D);

        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            double dx = target.m_20185_() - center.f_82479_;
            double dz = target.m_20189_() - center.f_82481_;
            if (!(dx * dx + dz * dz > 16.0D)) {
                target.m_6469_(player.m_269291_().m_269075_(player), SODE_TSUKISHIRO_DAMAGE);
                applySodeFreeze(target, SODE_SHIKAI_FREEZE_TICKS, 3);
                // Horizontal motion is zeroed and vertical motion is capped at zero, so a target
                // caught while rising stops climbing.
                target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
            }
        }

        spawnTsukishiroPillarFx(level, center, 4.0D, 7.0D);
    }

    /**
     * 56 rim points times 8 layers (layer 0 to 7) gives 448 single particles, alternating between
     * dust and another type by layer, plus one central burst.
     */
    private static void spawnTsukishiroPillarFx(ServerLevel level, Vec3 center, double radius, double height) {
        int points = 56;

        for(int i = 0; i < points; ++i) {
            double angle = Math.PI * 2D * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;

            for(int layer = 0; layer <= 7; ++layer) {
                double y = center.f_82480_ + height * layer / 7.0D;
                level.m_8767_(layer % 2 == 0 ? SODE_ICE_BLUE : ParticleTypes.f_175821_, x, y, z, 1, 0.035D, 0.08D, 0.035D, 0.01D);
            }
        }

        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_ + height * 0.5D, center.f_82481_, 150, radius * 0.65D, height * 0.45D, radius * 0.65D, 0.025D);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Flat wave: horizontalDirection drops the vertical part of the aim. The segment starts 1
     * block up and 1.3 blocks ahead of the caster's position, and the box is padded 2.8 vertically
     * before the width test.
     */
    private static void castSodeHakuren(ServerPlayer player, Vec3 lookDirection, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = horizontalDirection(lookDirection, player.m_20154_());
        double range = bankai ? SODE_HAKUREN_BANKAI_RANGE : SODE_HAKUREN_SHIKAI_RANGE;
        double width = bankai ? SODE_HAKUREN_BANKAI_WIDTH : SODE_HAKUREN_SHIKAI_WIDTH;
        float damage = bankai ? SODE_HAKUREN_BANKAI_DAMAGE : SODE_HAKUREN_SHIKAI_DAMAGE;
        int freezeTicks = bankai ? SODE_BANKAI_FREEZE_TICKS : SODE_SHIKAI_FREEZE_TICKS;
        Vec3 start = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(direction.m_82490_(1.3D));
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB area = (new AABB(start, end)).m_82377_(width, 2.8D, width);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (!(distancePointToSegmentSqr(targetCenter, start, end) > width * width)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                applySodeFreeze(target, freezeTicks, bankai ? 4 : 2);
                // The freeze effects come first, then a small push along the wave of 0.2 or 0.35
                // with a 0.08 lift.
                target.m_5997_(direction.f_82479_ * (bankai ? 0.35D : 0.2D), 0.08D, direction.f_82481_ * (bankai ? 0.35D : 0.2D));
            }
        }

        spawnHakurenWaveFx(level, start, direction, range, width, bankai);
    }

    /**
     * side is the horizontal perpendicular of the direction. Along the wave, t runs from 0 to 1
     * and the width grows from 0.2 of the full width to all of it. Across it, 9 or 11 rib points
     * form a cosine arch: highest in the middle and 0.4 above the line at the edges, where the
     * offset is ±waveWidth and the cosine is 0.
     */
    private static void spawnHakurenWaveFx(ServerLevel level, Vec3 start, Vec3 direction, double range, double width, boolean bankai) {
        Vec3 side = (new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_)).m_82541_();
        int samples = bankai ? 46 : 34;
        int ribs = bankai ? 5 : 4;

        for(int i = 0; i < samples; ++i) {
            double t = (double)i / (double)Math.max(1, samples - 1);
            double waveWidth = width * (0.2D + 0.8D * t);
            Vec3 center = start.m_82549_(direction.m_82490_(range * t));

            for(int rib = -ribs; rib <= ribs; ++rib) {
                double offset = waveWidth * rib / ribs;
                // Math.max(0.1, waveWidth) keeps the division defined even for a near-zero width.
                Vec3 point = center.m_82549_(side.m_82490_(offset)).m_82520_(0.0D, 0.4D + Math.cos(offset / Math.max(0.1D, waveWidth) * Math.PI * 0.5D) * (bankai ? 1.8D : 1.2D), 0.0D);
                level.m_8767_((i + rib) % 3 == 0 ? SODE_ABSOLUTE_WHITE : ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.04D, 0.05D, 0.04D, 0.018D);
            }

            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ - 0.65D, center.f_82481_, bankai ? 8 : 5, waveWidth * 0.35D, 0.08D, waveWidth * 0.35D, 0.025D);
            }
        }
    }

    /**
     * Narrow thrust from 0.7 blocks ahead of the eyes along the full 3D aim. Only targets whose
     * center is within 0.9 blocks of the line are hit, and they are frozen without knockback.
     */
    private static void castSodeShirafune(ServerPlayer player, Vec3 lookDirection, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        double range = bankai ? SODE_SHIRAFUNE_BANKAI_RANGE : SODE_SHIRAFUNE_SHIKAI_RANGE;
        float damage = bankai ? SODE_SHIRAFUNE_BANKAI_DAMAGE : SODE_SHIRAFUNE_SHIKAI_DAMAGE;
        int freezeTicks = bankai ? SODE_BANKAI_FREEZE_TICKS : SODE_SHIKAI_FREEZE_TICKS;
        Vec3 start = player.m_146892_().m_82549_(direction.m_82490_(0.7D));
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB area = (new AABB(start, end)).m_82377_(SODE_SHIRAFUNE_WIDTH, SODE_SHIRAFUNE_WIDTH, SODE_SHIRAFUNE_WIDTH);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (!(distancePointToSegmentSqr(targetCenter, start, end) > SODE_SHIRAFUNE_WIDTH * SODE_SHIRAFUNE_WIDTH)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                applySodeFreeze(target, freezeTicks, bankai ? 4 : 3);
            }
        }

        int points = bankai ? 48 : 36;

        for(int i = 0; i <= points; ++i) {
            double t = (double)i / (double)points;
            Vec3 point = start.m_82549_(direction.m_82490_(range * t));
            level.m_8767_(SODE_ABSOLUTE_WHITE, point.f_82479_, point.f_82480_, point.f_82481_, bankai ? 3 : 2, 0.035D, 0.035D, 0.035D, 0.01D);
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.012D);
            }
        }

        // One burst at the far end of the line, whether or not anything was hit.
        level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Self-centered bankai. Targets in a box 12 blocks sideways, 4 below and 8 above are kept if
     * within 12 blocks straight-line distance of the caster. They take 75 damage, get the longest
     * freeze at amplifier 6, and have their motion set to zero.
     */
    private static void castSodeHakkaNoTogame(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        AABB area = new AABB(center.f_82479_ - SODE_HAKKA_RADIUS, center.f_82480_ - 4.0D, center.f_82481_ - SODE_HAKKA_RADIUS, center.f_82479_ + SODE_HAKKA_RADIUS, center.f_82480_ + 8.0D, center.f_82481_ + SODE_HAKKA_RADIUS);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(target.m_20280_(player) > SODE_HAKKA_RADIUS * SODE_HAKKA_RADIUS)) {
                target.m_6469_(player.m_269291_().m_269075_(player), SODE_HAKKA_DAMAGE);
                applySodeFreeze(target, SODE_BANKAI_FREEZE_TICKS, 6);
                target.m_20256_(Vec3.f_82478_);
            }
        }

        // The caster also receives three effects: two for 100 ticks and one for the bankai freeze
        // length of 160 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, SODE_BANKAI_FREEZE_TICKS, 0, false, true, true));
        spawnHakkaNoTogameFx(level, center);
    }

    /**
     * Six rings 2 blocks apart with 80 points each, then 220 scattered particles and two center
     * bursts.
     */
    private static void spawnHakkaNoTogameFx(ServerLevel level, Vec3 center) {
        int rings = 6;

        for(int ring = 1; ring <= rings; ++ring) {
            double radius = SODE_HAKKA_RADIUS * ring / rings;
            int points = 80;

            for(int i = 0; i < points; ++i) {
                double angle = Math.PI * 2D * i / points;
                Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.15D + ring * 0.18D, Math.sin(angle) * radius);
                level.m_8767_(ring % 2 == 0 ? SODE_ABSOLUTE_WHITE : ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035D, 0.05D, 0.035D, 0.015D);
            }
        }

        for(int i = 0; i < 220; ++i) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // The square root of a uniform random value spreads points evenly over the disc area
            // instead of crowding them near the center.
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * SODE_HAKKA_RADIUS;
            double height = level.f_46441_.m_188500_() * 8.0D;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(i % 4 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_175821_, x, center.f_82480_ + height, z, 1, 0.04D, 0.08D, 0.04D, 0.012D);
        }

        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_, 180, SODE_HAKKA_RADIUS * 0.7D, 0.35D, SODE_HAKKA_RADIUS * 0.7D, 0.035D);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.2D, center.f_82481_, 4, 0.25D, 0.4D, 0.25D, 0.0D);
    }

    /**
     * Shared freeze. The first effect uses slowAmplifier and the second uses one less but at least
     * 1 (2 gives 1, 6 gives 5), both for durationTicks. The last line raises a per-entity counter
     * to at least 20 above the m_146891_ value and never lowers a larger current value.
     */
    private static void applySodeFreeze(LivingEntity target, int durationTicks, int slowAmplifier) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, slowAmplifier, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, durationTicks, Math.max(1, slowAmplifier - 1), false, true, true));
        target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 20));
    }

    /**
     * Horizontal blade starting 1 block up and 1.4 ahead, reaching 14 or 20 blocks with width 1.8
     * or 3.0. Targets hit get one effect for 40 or 100 ticks, a push along the slash and a
     * particle burst on themselves.
     */
    private static void castHyorinmaruIceSlash(ServerPlayer player, Vec3 lookDirection, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = horizontalDirection(lookDirection, player.m_20154_());
        double range = bankai ? HYORINMARU_ICE_SLASH_BANKAI_RANGE : HYORINMARU_ICE_SLASH_SHIKAI_RANGE;
        double width = bankai ? HYORINMARU_ICE_SLASH_BANKAI_WIDTH : HYORINMARU_ICE_SLASH_SHIKAI_WIDTH;
        float damage = bankai ? HYORINMARU_ICE_SLASH_BANKAI_DAMAGE : HYORINMARU_ICE_SLASH_SHIKAI_DAMAGE;
        int freezeTicks = bankai ? 100 : 40;
        Vec3 start = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(direction.m_82490_(1.4D));
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB area = (new AABB(start, end)).m_82377_(width, 2.2D, width);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(distancePointToSegmentSqr(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D), start, end) > width * width)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, freezeTicks, bankai ? 2 : 1, false, true, true));
                target.m_5997_(direction.f_82479_ * (bankai ? 1.0D : 0.6D), 0.18D, direction.f_82481_ * (bankai ? 1.0D : 0.6D));
                level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), bankai ? 30 : 18, 0.55D, 0.65D, 0.55D, 0.02D);
            }
        }

        spawnHyorinmaruIceSlashFx(level, start, direction, range, width, bankai);
    }

    /**
     * The blade arches: its height follows sin(πt), zero at both ends and 2.8 or 4.2 in the
     * middle. The rib spread is scaled by the same sine, so both ends taper to a point, and ribs
     * drop toward the edges by up to 35 percent of the height.
     */
    private static void spawnHyorinmaruIceSlashFx(ServerLevel level, Vec3 start, Vec3 direction, double range, double width, boolean bankai) {
        Vec3 side = (new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_)).m_82541_();
        int samples = bankai ? 42 : 30;

        for (int i = 0; i < samples; i++) {
            double t = (double) i / (double)Math.max(1, samples - 1);
            Vec3 center = start.m_82549_(direction.m_82490_(range * t));
            double bladeHeight = Math.sin(Math.PI * t) * (bankai ? 4.2D : 2.8D);
            int ribs = bankai ? 5 : 3;

            for(int rib = -ribs; rib <= ribs; ++rib) {
                double ribT = ribs == 0 ? 0.0D : (double)rib / (double)ribs;
                Vec3 point = center.m_82549_(side.m_82490_(ribT * width * Math.sin(Math.PI * t))).m_82520_(0.0D, bladeHeight * (1.0D - Math.abs(ribT) * 0.35D), 0.0D);
                level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.04D, 0.04D, 0.04D, 0.015D);
                if ((i + rib) % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.02D);
                }
            }

            // Ground particles on every fourth sample, 0.85 below the start height.
            if (i % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, start.f_82480_ - 0.85D, center.f_82481_, bankai ? 8 : 4, width * 0.35D, 0.04D, width * 0.35D, 0.025D);
            }
        }

    }

    /**
     * Strike at the aimed point. The box spans 2 below and 5 above, a distance of at most 4.5 or
     * 6.5 from the point selects the targets, and they are pushed straight up. Bankai also
     * converts the ground within 5 blocks of the point.
     */
    private static void castHyorinmaruIceDragon(ServerPlayer player, Vec3 lookDirection, boolean bankai) {
        ServerLevel level = player.m_284548_();
        double range = bankai ? HYORINMARU_DRAGON_BANKAI_RANGE : HYORINMARU_DRAGON_SHIKAI_RANGE;
        double radius = bankai ? HYORINMARU_DRAGON_BANKAI_RADIUS : HYORINMARU_DRAGON_SHIKAI_RADIUS;
        float damage = bankai ? HYORINMARU_DRAGON_BANKAI_DAMAGE : HYORINMARU_DRAGON_SHIKAI_DAMAGE;
        int freezeTicks = bankai ? 100 : 40;
        Vec3 targetPoint = getTargetPoint(player, lookDirection, range);
        AABB area = new AABB(targetPoint.f_82479_ - radius, targetPoint.f_82480_ - 2.0D, targetPoint.f_82481_ - radius, targetPoint.f_82479_ + radius, targetPoint.f_82480_ + 5.0D, targetPoint.f_82481_ + radius);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(target.m_20238_(targetPoint) > radius * radius)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, freezeTicks, bankai ? 3 : 2, false, true, true));
                target.m_5997_(0.0D, bankai ? 0.8D : 0.45D, 0.0D);
            }
        }

        spawnHyorinmaruIceDragonFx(level, targetPoint, radius, bankai);
        if (bankai) {
            freezeGround(level, BlockPos.m_274446_(targetPoint), 5);
        }

    }

    /**
     * A helix drawn from the height above the point down to it, making 2.4 or 3.1 turns. The coil
     * radius swells from 0.35 of the strike radius at the ends to 0.65 in the middle. Every eighth
     * point adds two wing puffs a quarter turn to either side of the coil angle.
     */
    private static void spawnHyorinmaruIceDragonFx(ServerLevel level, Vec3 targetPoint, double radius, boolean bankai) {
        int bodyPoints = bankai ? 84 : 58;
        double height = bankai ? 18.0D : 13.0D;
        double coils = bankai ? 3.1D : 2.4D;
        Vec3 top = targetPoint.m_82520_(0.0D, height, 0.0D);

        for(int i = 0; i < bodyPoints; ++i) {
            double t = (double)i / (double)Math.max(1, bodyPoints - 1);
            double angle = t * Math.PI * 2.0D * coils;
            double coilRadius = radius * (0.35D + 0.3D * Math.sin(Math.PI * t));
            Vec3 point = top.m_82520_(Math.cos(angle) * coilRadius, -height * t, Math.sin(angle) * coilRadius);
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, bankai ? 3 : 2, 0.08D, 0.08D, 0.08D, 0.015D);
            if (i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.018D);
            }

            if (i % 8 == 0) {
                Vec3 wingLeft = point.m_82520_(Math.cos(angle + Math.PI / 2.0D) * radius * 0.55D, 0.0D, Math.sin(angle + Math.PI / 2.0D) * radius * 0.55D);
                Vec3 wingRight = point.m_82520_(Math.cos(angle - Math.PI / 2.0D) * radius * 0.55D, 0.0D, Math.sin(angle - Math.PI / 2.0D) * radius * 0.55D);
                level.m_8767_(ParticleTypes.f_123796_, wingLeft.f_82479_, wingLeft.f_82480_, wingLeft.f_82481_, bankai ? 5 : 3, 0.18D, 0.04D, 0.18D, 0.02D);
                level.m_8767_(ParticleTypes.f_123796_, wingRight.f_82479_, wingRight.f_82480_, wingRight.f_82481_, bankai ? 5 : 3, 0.18D, 0.04D, 0.18D, 0.02D);
            }
        }

        Vec3 head = targetPoint.m_82520_(0.0D, 1.2D, 0.0D);
        level.m_8767_(ParticleTypes.f_175821_, head.f_82479_, head.f_82480_, head.f_82481_, bankai ? 170 : 95, radius * 0.35D, 0.6D, radius * 0.35D, 0.035D);
        level.m_8767_(ParticleTypes.f_123796_, targetPoint.f_82479_, targetPoint.f_82480_ + 0.15D, targetPoint.f_82481_, bankai ? 90 : 50, radius * 0.45D, 0.08D, radius * 0.45D, 0.035D);
        level.m_8767_(ParticleTypes.f_123747_, targetPoint.f_82479_, targetPoint.f_82480_ + 1.0D, targetPoint.f_82481_, bankai ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Only Mob instances are gathered, with the distance to the caster checked inside the filter.
     * Shikai scatters each mob away from the caster, and bankai turns the gathered mobs against
     * each other.
     */
    private static void castSakanadeReverseStep(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        double radius = bankai ? SAKANADE_ALLY_BETRAYAL_RADIUS : SAKANADE_REVERSE_STEP_RADIUS;
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 3.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 4.0D, center.f_82481_ + radius);

        java.util.List<Mob> mobs = level.m_6443_(Mob.class, area, (candidate) -> candidate.m_6084_() && !candidate.m_5833_() && candidate.m_20280_(player) <= radius * radius);
        if (bankai) {
            makeMobsAttackEachOther(mobs);

            for(Mob mob : mobs) {
                level.m_8767_(SAKANADE_PARTICLE, mob.m_20185_(), mob.m_20227_(0.65D), mob.m_20189_(), 22, 0.55D, 0.7D, 0.55D, 0.02D);
                level.m_8767_(ParticleTypes.f_123771_, mob.m_20185_(), mob.m_20227_(0.7D), mob.m_20189_(), 5, 0.35D, 0.45D, 0.35D, 0.02D);
            }
        } else {
            for(Mob mob : mobs) {
                moveMobAwayByDistance(player, mob);
                level.m_8767_(SAKANADE_PARTICLE, mob.m_20185_(), mob.m_20227_(0.65D), mob.m_20189_(), 16, 0.45D, 0.55D, 0.45D, 0.02D);
            }
        }

        spawnSakanadeConfusionFx(level, center, radius, bankai);
    }

    /**
     * Sends a mob as far again as it already is, capped at 12 blocks, so a mob 6 blocks away is
     * aimed at a point 6 blocks further out. A mob closer than 0.5 gets a random horizontal
     * direction and is treated as 4 blocks away. Its horizontal motion becomes min(1.6, 0.18 ×
     * distance), for example 1.08 at 6 blocks.
     */
    private static void moveMobAwayByDistance(ServerPlayer player, Mob mob) {
        Vec3 away = mob.m_20182_().m_82546_(player.m_20182_());
        double distance = away.m_82553_();
        if (distance < 0.5D) {
            away = new Vec3(mob.m_9236_().f_46441_.m_188500_() - 0.5D, 0.0D, mob.m_9236_().f_46441_.m_188500_() - 0.5D);
            distance = 4.0D;
        }

        Vec3 direction = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        // Catches an offset with no horizontal part, so the normalization below always gets a
        // non-zero vector.
        if (direction.m_82556_() < 1.0E-4D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        direction = direction.m_82541_();
        Vec3 destination = mob.m_20182_().m_82549_(direction.m_82490_(Math.min(distance, 12.0D)));
        // The target is cleared before navigation, and only PathfinderMob instances get a path, at
        // speed 1.35.
        mob.m_6710_(null);
        if (mob instanceof PathfinderMob pathfinderMob) {
            pathfinderMob.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.35D);
        }

        mob.m_20334_(direction.f_82479_ * Math.min(1.6D, 0.18D * distance), mob.m_20184_().f_82480_ + 0.05D, direction.f_82481_ * Math.min(1.6D, 0.18D * distance));
    }

    /**
     * With fewer than two mobs there is no one to pit against anyone. Otherwise each mob gets its
     * nearest live neighbour through m_6710_ and m_6703_, and two mobs that are each other's
     * nearest end up on each other. The search is quadratic in the number of mobs.
     */
    private static void makeMobsAttackEachOther(java.util.List<Mob> mobs) {
        if (mobs.size() < 2) {
            return;
        }

        for(int i = 0; i < mobs.size(); ++i) {
            Mob mob = mobs.get(i);
            Mob target = nearestOtherMob(mob, mobs);
            if (target != null) {
                mob.m_6710_(target);
                mob.m_6703_(target);
            }
        }

    }

    /**
     * Linear scan by squared distance. Candidates failing m_6084_ are skipped, ties keep the
     * earlier list entry, and null is returned when no other candidate remains.
     */
    private static Mob nearestOtherMob(Mob mob, java.util.List<Mob> mobs) {
        Mob nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for(Mob candidate : mobs) {
            if (candidate != mob && candidate.m_6084_()) {
                double distance = mob.m_20280_(candidate);
                if (distance < nearestDistance) {
                    nearest = candidate;
                    nearestDistance = distance;
                }
            }
        }

        return nearest;
    }

    /**
     * A mob in range is passed to SakanadeConfusionHandler.swapHandsTemporarily for 100 or 200
     * ticks when at least one of its hand stacks fails m_41619_. Only when that call returns true
     * is the mob's target cleared and the particles shown.
     */
    private static void castSakanadeHandSwap(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        double radius = bankai ? SAKANADE_HAND_SWAP_BANKAI_RADIUS : SAKANADE_HAND_SWAP_SHIKAI_RADIUS;
        int durationTicks = bankai ? SAKANADE_HAND_SWAP_BANKAI_TICKS : SAKANADE_HAND_SWAP_SHIKAI_TICKS;
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 3.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 4.0D, center.f_82481_ + radius);

        for(Mob mob : level.m_6443_(Mob.class, area, (candidate) -> candidate.m_6084_() && !candidate.m_5833_() && candidate.m_20280_(player) <= radius * radius)) {
            if ((!mob.m_21205_().m_41619_() || !mob.m_21206_().m_41619_()) && SakanadeConfusionHandler.swapHandsTemporarily(mob, durationTicks)) {
                mob.m_6710_(null);
                level.m_8767_(SAKANADE_PARTICLE, mob.m_20185_(), mob.m_20227_(0.75D), mob.m_20189_(), bankai ? 28 : 18, 0.45D, 0.6D, 0.45D, 0.02D);
                level.m_8767_(ParticleTypes.f_123810_, mob.m_20185_(), mob.m_20227_(0.8D), mob.m_20189_(), bankai ? 6 : 3, 0.25D, 0.35D, 0.25D, 0.025D);
            }
        }

        spawnSakanadeConfusionFx(level, center, radius, bankai);
    }

    /**
     * Buffs the caster only: one effect for 300 ticks at amplifier 1, or 2 with the bankai item,
     * plus red or white particles.
     */
    private static void castNozarashiPower(ServerPlayer player, boolean bankai) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, bankai ? 2 : 1, false, true, true));
        ServerLevel level = player.m_284548_();
        DustParticleOptions particle = bankai ? NOZARASHI_RED_SLASH : NOZARASHI_WHITE_SLASH;
        level.m_8767_(particle, player.m_20185_(), player.m_20227_(0.65D), player.m_20189_(), bankai ? 70 : 45, 0.65D, 0.85D, 0.65D, 0.035D);
        level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20227_(0.75D), player.m_20189_(), bankai ? 28 : 16, 0.45D, 0.55D, 0.45D, 0.06D);
    }

    /**
     * Flat slash 1 block up and 1.6 ahead, 13 or 17 blocks long and 1.7 or 2.4 wide. Targets hit
     * take 38 or 72 damage, one effect at amplifier 1 for 100 or 140 ticks and a push along the
     * slash.
     */
    private static void castNozarashiSlash(ServerPlayer player, Vec3 lookDirection, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 direction = horizontalDirection(lookDirection, player.m_20154_());
        double range = bankai ? NOZARASHI_SLASH_BANKAI_RANGE : NOZARASHI_SLASH_SHIKAI_RANGE;
        double width = bankai ? NOZARASHI_SLASH_BANKAI_WIDTH : NOZARASHI_SLASH_SHIKAI_WIDTH;
        float damage = bankai ? NOZARASHI_SLASH_BANKAI_DAMAGE : NOZARASHI_SLASH_SHIKAI_DAMAGE;
        int slowTicks = bankai ? NOZARASHI_SLASH_BANKAI_SLOW_TICKS : NOZARASHI_SLASH_SHIKAI_SLOW_TICKS;
        DustParticleOptions particle = bankai ? NOZARASHI_RED_SLASH : NOZARASHI_WHITE_SLASH;
        Vec3 start = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(direction.m_82490_(1.6D));
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB area = (new AABB(start, end)).m_82377_(width, 2.0D, width);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(distancePointToSegmentSqr(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D), start, end) > width * width)) {
                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slowTicks, 1, false, true, true));
                target.m_5997_(direction.f_82479_ * (bankai ? 0.75D : 0.45D), 0.12D, direction.f_82481_ * (bankai ? 0.75D : 0.45D));
            }
        }

        spawnNozarashiSlashFx(level, start, direction, range, width, particle, bankai);
    }

    /**
     * Same arch shape as the ice slash but lower, peaking at 1.35 or 2.0, with the rib ends lifted
     * by up to 0.25. Rib positions where (i + rib) % 6 is 0 add a second particle type.
     */
    private static void spawnNozarashiSlashFx(ServerLevel level, Vec3 start, Vec3 direction, double range, double width, DustParticleOptions particle, boolean bankai) {
        Vec3 side = (new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_)).m_82541_();
        int samples = bankai ? 40 : 30;

        for(int i = 0; i < samples; ++i) {
            double t = (double)i / (double)Math.max(1, samples - 1);
            double blade = Math.sin(Math.PI * t);
            Vec3 center = start.m_82549_(direction.m_82490_(range * t)).m_82520_(0.0D, blade * (bankai ? 2.0D : 1.35D), 0.0D);
            int ribs = bankai ? 4 : 3;

            for(int rib = -ribs; rib <= ribs; ++rib) {
                double ribT = ribs == 0 ? 0.0D : (double)rib / (double)ribs;
                Vec3 point = center.m_82549_(side.m_82490_(ribT * width * blade)).m_82520_(0.0D, Math.abs(ribT) * 0.25D, 0.0D);
                level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.012D);
                if ((i + rib) % 6 == 0) {
                    level.m_8767_(ParticleTypes.f_123797_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.04D);
                }
            }
        }

    }

    /**
     * Radial push around the caster. Targets in a box 2 below and 3 above, and within the radius
     * of the caster, are pushed flat outward at 0.75 or 1.15 with a 0.25 or 0.45 lift. Only the
     * bankai roar also deals 28 damage and gives the caster a 300-tick effect.
     */
    private static void castNozarashiShockwave(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        double radius = bankai ? NOZARASHI_SHOCKWAVE_BANKAI_RADIUS : NOZARASHI_SHOCKWAVE_SHIKAI_RADIUS;
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 2.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 3.0D, center.f_82481_ + radius);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            double distanceSqr = target.m_20280_(player);
            if (!(distanceSqr > radius * radius)) {
                Vec3 away = target.m_20182_().m_82546_(center);
                // A target on the center gets a random horizontal direction before normalizing.
                if (away.m_82556_() < 0.001D) {
                    away = new Vec3(level.f_46441_.m_188500_() - 0.5D, 0.0D, level.f_46441_.m_188500_() - 0.5D);
                }

                Vec3 impulse = (new Vec3(away.f_82479_, 0.0D, away.f_82481_)).m_82541_().m_82490_(bankai ? 1.15D : 0.75D);
                target.m_5997_(impulse.f_82479_, bankai ? 0.45D : 0.25D, impulse.f_82481_);
                if (bankai) {
                    target.m_6469_(player.m_269291_().m_269075_(player), NOZARASHI_ROAR_DAMAGE);
                }
            }
        }

        if (bankai) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, NOZARASHI_ROAR_RESISTANCE_TICKS, 1, false, true, true));
        }

        spawnNozarashiShockwaveFx(level, center, radius, bankai);
    }

    /**
     * 3 or 4 rings of 72 or 96 points each, rising 0.05 per ring, with ground puffs on every
     * eighth point.
     */
    private static void spawnNozarashiShockwaveFx(ServerLevel level, Vec3 center, double radius, boolean bankai) {
        DustParticleOptions particle = bankai ? NOZARASHI_RED_SLASH : NOZARASHI_WHITE_SLASH;
        int rings = bankai ? 4 : 3;

        for(int ring = 1; ring <= rings; ++ring) {
            double ringRadius = radius * ring / rings;
            int points = bankai ? 96 : 72;

            for(int i = 0; i < points; ++i) {
                double angle = Math.PI * 2D * i / points;
                Vec3 point = center.m_82520_(Math.cos(angle) * ringRadius, 0.12D + ring * 0.05D, Math.sin(angle) * ringRadius);
                level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035D, 0.025D, 0.035D, 0.02D);
                if (i % 8 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, center.f_82480_ + 0.08D, point.f_82481_, bankai ? 3 : 2, 0.08D, 0.02D, 0.08D, 0.035D);
                }
            }
        }

        level.m_8767_(bankai ? ParticleTypes.f_123747_ : ParticleTypes.f_123797_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, bankai ? 2 : 12, 0.25D, 0.2D, 0.25D, 0.02D);
    }

    private static void castKyokaHypnosis(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        AABB area = new AABB(center.f_82479_ - KYOKA_SHIKAI_RADIUS, center.f_82480_ - 3.0D, center.f_82481_ - KYOKA_SHIKAI_RADIUS, center.f_82479_ + KYOKA_SHIKAI_RADIUS, center.f_82480_ + 4.0D, center.f_82481_ + KYOKA_SHIKAI_RADIUS);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(target.m_20280_(player) > KYOKA_SHIKAI_RADIUS * KYOKA_SHIKAI_RADIUS)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, KYOKA_SHIKAI_HYPNOSIS_TICKS, 0, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, KYOKA_SHIKAI_HYPNOSIS_TICKS, 1, false, true, true));
                if (target instanceof Mob mob) {
                    mob.m_6710_(null);
                }

                level.m_8767_(KYOKA_PARTICLE, target.m_20185_(), target.m_20227_(0.75D), target.m_20189_(), 22, 0.5D, 0.75D, 0.5D, 0.015D);
                level.m_8767_(ParticleTypes.f_123771_, target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), 8, 0.35D, 0.45D, 0.35D, 0.02D);
            }
        }

        spawnKyokaHypnosisFx(level, center);
    }

    private static void spawnKyokaHypnosisFx(ServerLevel level, Vec3 center) {
        int points = 96;

        for(int i = 0; i < points; ++i) {
            double angle = Math.PI * 2D * i / points;
            double wave = Math.sin((double)i * 0.35D) * 0.45D;
            double radius = KYOKA_SHIKAI_RADIUS * (0.72D + wave * 0.08D);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(KYOKA_PARTICLE, x, center.f_82480_ + 0.35D + wave * 0.2D, z, 1, 0.05D, 0.08D, 0.05D, 0.01D);
            if (i % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 0.55D, z, 1, 0.02D, 0.04D, 0.02D, 0.015D);
            }
        }

        level.m_8767_(KYOKA_PARTICLE, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 150, KYOKA_SHIKAI_RADIUS * 0.28D, 0.85D, KYOKA_SHIKAI_RADIUS * 0.28D, 0.035D);
        level.m_8767_(ParticleTypes.f_123771_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, 28, KYOKA_SHIKAI_RADIUS * 0.18D, 0.55D, KYOKA_SHIKAI_RADIUS * 0.18D, 0.018D);
    }

    /**
     * Confuses each living entity in range other than the caster, players included. confuse
     * receives the absolute tick at which the confusion ends, the current game time plus 120 or
     * 200. Player targets are also sent SyncSakanadeConfusionPacket with the duration, and mobs
     * lose their target.
     */
    private static void castSakanadeConfusion(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        double radius = bankai ? SAKANADE_BANKAI_RADIUS : SAKANADE_SHIKAI_RADIUS;
        int durationTicks = bankai ? SAKANADE_BANKAI_CONFUSION_TICKS : SAKANADE_SHIKAI_CONFUSION_TICKS;
        Vec3 center = player.m_20182_();
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 3.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 4.0D, center.f_82481_ + radius);
        long confusedUntil = level.m_46467_() + durationTicks;

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(target.m_20280_(player) > radius * radius)) {
                SakanadeConfusionHandler.confuse(target, confusedUntil, bankai);
                if (target instanceof ServerPlayer confusedPlayer) {
                    BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> confusedPlayer), new SyncSakanadeConfusionPacket(durationTicks));
                }

                if (target instanceof Mob mob) {
                    mob.m_6710_(null);
                }

                // The outward push replaces horizontal motion instead of adding to it. Because
                // away keeps its vertical part before normalizing, a target well above or below
                // the caster gets a smaller horizontal shove.
                Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
                if (away.m_82556_() < 0.001D) {
                    away = new Vec3(level.f_46441_.m_188500_() - 0.5D, 0.0D, level.f_46441_.m_188500_() - 0.5D);
                }

                Vec3 impulse = away.m_82541_().m_82490_(bankai ? 0.55D : 0.35D);
                target.m_20334_(impulse.f_82479_, target.m_20184_().f_82480_ + 0.05D, impulse.f_82481_);
                level.m_8767_(SAKANADE_PARTICLE, target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), bankai ? 26 : 16, 0.55D, 0.7D, 0.55D, 0.02D);
            }
        }

        spawnSakanadeConfusionFx(level, center, radius, bankai);
    }

    /**
     * Each point's angle gets an extra 0.08 radians per index, so the 72 or 128 points wind past a
     * full circle into a spiral. The last bankai point sits about 10.2 radians beyond its plain
     * ring angle.
     */
    private static void spawnSakanadeConfusionFx(ServerLevel level, Vec3 center, double radius, boolean bankai) {
        int points = bankai ? 128 : 72;

        for(int i = 0; i < points; ++i) {
            double angle = Math.PI * 2D * i / points;
            double swirl = angle + i * 0.08D;
            double x = center.f_82479_ + Math.cos(swirl) * radius;
            double z = center.f_82481_ + Math.sin(swirl) * radius;
            level.m_8767_(SAKANADE_PARTICLE, x, center.f_82480_ + 0.25D, z, 1, 0.08D, 0.08D, 0.08D, 0.01D);
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 0.45D, z, 1, 0.03D, 0.05D, 0.03D, 0.02D);
            }
        }

        level.m_8767_(SAKANADE_PARTICLE, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, bankai ? 180 : 90, radius * 0.34D, 0.9D, radius * 0.34D, 0.04D);
        level.m_8767_(ParticleTypes.f_123771_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, bankai ? 36 : 16, radius * 0.22D, 0.65D, radius * 0.22D, 0.02D);
    }

    /**
     * Area freeze around the caster with no damage. Each target within the radius gets one effect
     * at amplifier 255 for 40 or 100 ticks, and its horizontal motion is zeroed while its vertical
     * motion is kept.
     */
    private static void castHyorinmaruFreeze(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        double radius = bankai ? HYORINMARU_BANKAI_RADIUS : HYORINMARU_SHIKAI_RADIUS;
        int durationTicks = bankai ? HYORINMARU_BANKAI_FREEZE_TICKS : HYORINMARU_SHIKAI_FREEZE_TICKS;
        Vec3 center = player.m_20182_();
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 2.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 3.0D, center.f_82481_ + radius);

        for(LivingEntity target : level.m_6443_(LivingEntity.class, area, (candidate) -> candidate != player && candidate.m_6084_() && !candidate.m_5833_())) {
            if (!(target.m_20280_(player) > radius * radius)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 255, false, true, true));
                target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
                level.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), bankai ? 26 : 16, 0.45D, 0.65D, 0.45D, 0.015D);
            }
        }

        spawnHyorinmaruFreezeFx(level, center, radius, bankai);
        if (bankai) {
            // The bankai disc is centered on the caster's block position, with radius
            // HYORINMARU_BANKAI_ICE_RADIUS.
            freezeGround(level, player.m_20183_(), HYORINMARU_BANKAI_ICE_RADIUS);
        }
    }

    /**
     * Ground ring of 64 or 144 points at the radius, with an extra particle on every third bankai
     * point, then a central cloud and a ground puff.
     */
    private static void spawnHyorinmaruFreezeFx(ServerLevel level, Vec3 center, double radius, boolean bankai) {
        int points = bankai ? 144 : 64;

        for(int i = 0; i < points; ++i) {
            double angle = Math.PI * 2D * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_175821_, x, center.f_82480_ + 0.2D, z, 1, 0.08D, 0.08D, 0.08D, 0.01D);
            if (bankai && i % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 0.35D, z, 1, 0.02D, 0.05D, 0.02D, 0.02D);
            }
        }

        level.m_8767_(ParticleTypes.f_175821_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, bankai ? 220 : 72, radius * 0.42D, 0.9D, radius * 0.42D, 0.04D);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, bankai ? 64 : 20, radius * 0.24D, 0.05D, radius * 0.24D, 0.035D);
        if (bankai) {
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.2D, center.f_82481_, 2, 0.15D, 0.15D, 0.15D, 0.0D);
        }

    }

    /**
     * Converts the layer one block below origin over the disc x² + z² ≤ radius²: 49 columns for
     * radius 4, 81 for radius 5. A position becomes the default state of Blocks.f_50126_ only when
     * the block above passes m_60795_, m_7702_ returns null for it, and its own state fails
     * m_60795_.
     */
    private static void freezeGround(ServerLevel level, BlockPos origin, int radius) {
        for(int x = -radius; x <= radius; ++x) {
            for(int z = -radius; z <= radius; ++z) {
                if (x * x + z * z <= radius * radius) {
                    BlockPos pos = origin.m_7918_(x, -1, z);
                    BlockPos above = pos.m_7494_();
                    BlockState state = level.m_8055_(pos);
                    if (level.m_8055_(above).m_60795_() && level.m_7702_(pos) == null && !state.m_60795_()) {
                        level.m_46597_(pos, Blocks.f_50126_.m_49966_());
                    }
                }
            }
        }

    }

    /**
     * Aim point for area abilities: a block-collider ray cast from the eyes over range blocks. It
     * returns the hit location on a block, or else the end of the ray, so entities in the way do
     * not stop it.
     */
    private static Vec3 getTargetPoint(ServerPlayer player, Vec3 lookDirection, double range) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            return hit.m_82450_();
        } else {
            return end;
        }
    }

    /**
     * Flattens a direction onto the horizontal plane and normalizes it. It falls back first to the
     * flattened fallback vector and finally to (0,0,1), so the result is always a unit horizontal
     * vector.
     */
    private static Vec3 horizontalDirection(Vec3 direction, Vec3 fallbackDirection) {
        Vec3 safeDirection = safeDirection(direction, fallbackDirection);
        Vec3 horizontal = new Vec3(safeDirection.f_82479_, 0.0D, safeDirection.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = new Vec3(fallbackDirection.f_82479_, 0.0D, fallbackDirection.f_82481_);
        }

        if (horizontal.m_82556_() < 1.0E-4D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            return horizontal.m_82541_();
        }
    }

    /**
     * Returns a unit vector: the given direction when it is usable, else the fallback when that is
     * usable, else (0,0,1).
     */
    private static Vec3 safeDirection(Vec3 direction, Vec3 fallbackDirection) {
        Vec3 safeDirection = isUsableDirection(direction) ? direction : fallbackDirection;
        if (!isUsableDirection(safeDirection)) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            return safeDirection.m_82541_();
        }
    }

    /**
     * Gives a perpendicular for building a frame around a beam. When the aim is vertical the first
     * result is near zero, so the x axis is used instead of the y axis.
     */
    private static Vec3 perpendicularRight(Vec3 direction) {
        Vec3 right = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-4D) {
            right = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
        }

        return right.m_82541_();
    }

    /**
     * Rejects null, NaN or infinite components, and vectors whose m_82556_ value is 1.0E-4 or
     * less.
     */
    private static boolean isUsableDirection(Vec3 direction) {
        return direction != null
                && Double.isFinite(direction.f_82479_)
                && Double.isFinite(direction.f_82480_)
                && Double.isFinite(direction.f_82481_)
                && direction.m_82556_() > 1.0E-4D;
    }

    /**
     * Squared distance from the point to the nearest point of the segment, with the projection
     * parameter t clamped to 0..1. For the segment (0,0,0) to (10,0,0), the point (5,2,0) gives t
     * = 0.5 and 4, and (12,3,0) gives t = 1 and 4 + 9 = 13. A segment shorter than 0.01 falls back
     * to the distance from start.
     */
    private static double distancePointToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = segment.m_82556_();
        if (lengthSqr < 1.0E-4D) {
            return point.m_82557_(start);
        } else {
            double t = point.m_82546_(start).m_82526_(segment) / lengthSqr;
            t = Math.max(0.0D, Math.min(1.0D, t));
            return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
        }
    }

    /**
     * Stores the absolute game tick at which the cooldown ends, together with its label, in the
     * player's persistent data.
     */
    private static void startGetsugaCooldown(ServerPlayer player, int cooldownTicks, String cooldownLabel) {
        player.getPersistentData().m_128356_("BleachGetsugaCooldownUntil", player.m_9236_().m_46467_() + cooldownTicks);
        player.getPersistentData().m_128359_("BleachGetsugaCooldownLabel", cooldownLabel);
    }

    /**
     * Remaining ticks are the stored end minus the current game time, never below 0: an end of
     * 1300 read at time 1000 leaves 300. When the game rule turns cooldowns off, the result is 0.
     */
    private static long getRemainingGetsugaCooldownTicks(ServerPlayer player) {
        if (!BleachGameRules.cooldownsEnabled(player.m_9236_())) {
            return 0L;
        }

        long cooldownUntil = player.getPersistentData().m_128454_("BleachGetsugaCooldownUntil");
        return Math.max(0L, cooldownUntil - player.m_9236_().m_46467_());
    }

    /**
     * Removes both stored values and tells the client 0 ticks with an empty label.
     */
    public static void clearGetsugaCooldown(ServerPlayer player) {
        player.getPersistentData().m_128473_("BleachGetsugaCooldownUntil");
        player.getPersistentData().m_128473_("BleachGetsugaCooldownLabel");
        syncGetsugaCooldown(player, 0L, "");
    }

    /**
     * Re-sends a remaining time together with the label already stored. handle uses it when a cast
     * is refused during an active cooldown.
     */
    private static void syncGetsugaCooldown(ServerPlayer player, long cooldownTicks) {
        syncGetsugaCooldown(player, cooldownTicks, player.getPersistentData().m_128461_("BleachGetsugaCooldownLabel"));
    }

    /**
     * Clamps the value to the int range the packet carries: negative values become 0, and values
     * above Integer.MAX_VALUE become Integer.MAX_VALUE. The packet goes only to this player.
     */
    private static void syncGetsugaCooldown(ServerPlayer player, long cooldownTicks, String cooldownLabel) {
        int safeCooldownTicks = (int)Math.min(Integer.MAX_VALUE, Math.max(0L, cooldownTicks));
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncGetsugaCooldownPacket(safeCooldownTicks, cooldownLabel));
    }

    private static BleachParticlePreset getGetsugaPreset(ItemStack stack) {
        return isTensaForm(stack) ? BleachParticlePreset.TENSA_GETSUGA : BleachParticlePreset.GETSUGA_TENSHOU;
    }

    /**
     * Display name for the cooldown, following the same item tests as castSpecial for each attack
     * kind. Stage two is checked before stage one, and the Sode name is chosen inside the
     * isIceRelease branch.
     */
    private static String getSpecialCooldownLabel(ItemStack stack, CastGetsugaPacket.AttackType attackType) {
        if (attackType == AttackType.BURST) {
            if (isRyujinRelease(stack)) {
                return stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get()) ? "Zanka no Tachi, Minami" : "Jokaku Enjo";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
                return "Segunda Etapa Cero Lunge";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
                return "Murcielago Lunge";
            }
            if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                return "Kyoka Suigetsu Counter";
            }
            if (isIceRelease(stack)) {
                return isSodeNoShirayuki(stack) ? "Tsugi no Mai, Hakuren" : "Hyorinmaru Ice Slash";
            }
            if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
                return stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get()) ? "Sakashima Yokoshima Betrayal" : "Sakanade Reverse Step";
            }
            if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
                return "Nozarashi Slash";
            }
            return "Getsuga Tenshou Burst";
        }
        if (attackType == AttackType.HEAVY) {
            if (isRyujinRelease(stack)) {
                return stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get()) ? "Zanka no Tachi, Kita" : "Ennetsu Jigoku";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
                return "Segunda Etapa Thunder Lance";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
                return "Murcielago Lance Throw";
            }
            if (KyokaSuigetsuAbilityHandler.isKyokaShikai(stack)) {
                return "Kyoka Suigetsu Clone";
            }
            if (isIceRelease(stack)) {
                return isSodeNoShirayuki(stack) ? "San no Mai, Shirafune" : "Hyorinmaru Ice Dragon";
            }
            if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get()) || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
                return "Sakanade Hand Swap";
            }
            if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
                return stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get()) ? "Nozarashi Roar" : "Nozarashi Shockwave";
            }
            return isTensaForm(stack) ? "Tensa Getsuga Tenshou" : "Getsuga Tenshou";
        } else {
            if (stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())) {
                return "Daiguren Hyorinmaru";
            }
            if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())) {
                return "Zanka no Tachi, Higashi";
            }
            if (stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())) {
                return "Taimatsu";
            }
            if (stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())) {
                return "Hakka no Togame";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get())) {
                return "Cero Oscuras Segunda Etapa";
            }
            if (stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())) {
                return "Cero Oscuras";
            }
            if (stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())) {
                return "Soten ni Zase";
            }
            if (stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())) {
                return "Some no Mai, Tsukishiro";
            }
            if (stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())) {
                return "Sakashima Yokoshima";
            }
            if (stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())) {
                return "Sakanade";
            }
            if (stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())) {
                return "Kyoka Suigetsu";
            }
            if (stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get()) || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())) {
                return "Nozarashi Strength";
            }
            return "Getsuga Tenshou";
        }
    }

    /**
     * Attack kind chosen on the client and passed through the enum read and write in encode and
     * decode. handle and castSpecial branch on it, and NORMAL stands in for a null value.
     */
    public static enum AttackType {
        NORMAL,
        BURST,
        HEAVY;

    }
}
