/*
 * Casts a player's selected skill on the server when a client packet carrying a look direction
 * arrives. On the server thread, handle checks the sender's race, trial and cooldown state,
 * charges reiatsu, then picks one cast method by race, selected index and unlocks. It then stores
 * a per-player cooldown in persistent data and syncs it to the client. Most casts resolve at once:
 * they step along the look direction, drawing particles and querying living entities at each
 * point. Cero Bala and Kurohitsugi instead queue entries in two static lists, which onServerTick
 * advances at the end of every server tick. Shared vector helpers turn a bad or zero direction
 * into a usable unit vector before any cast scales it.
 */
package com.landavex.network;

import com.landavex.BleachGameRules;
import com.landavex.Bleach_mod;
import com.landavex.entity.GetsugaTenshouEntity;
import com.landavex.fx.BleachParticlePreset;
import com.landavex.player.DangaiTrainingHandler;
import com.landavex.player.PlayerRaceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public class UseSkillPacket {

    /**
     * Persistent-data key holding the absolute game time at which the use-skill cooldown ends, not
     * a countdown; the remaining time is this value minus the current level time.
     */
    private static final String USE_SKILL_COOLDOWN_UNTIL_TAG = "BleachUseSkillCooldownUntil";
    /**
     * Persistent-data key for the label sent with cooldown syncs; startUseSkillCooldown writes it
     * and the two-argument syncUseSkillCooldown reads it back when a cast is refused.
     */
    private static final String USE_SKILL_COOLDOWN_LABEL_TAG = "BleachUseSkillCooldownLabel";
    /**
     * Cooldown lengths in ticks, one per cast branch in handle; Cero Bala has the shortest at 40
     * and Goryutenmetsu the longest at 400.
     */
    private static final int SHO_COOLDOWN_TICKS = 80;
    private static final int BYAKURAI_COOLDOWN_TICKS = 160;
    private static final int BYAKURAI_CROUCH_COOLDOWN_TICKS = 80;
    private static final int MOERU_DANMAKU_COOLDOWN_TICKS = 140;
    private static final int HADO_TWELVE_COOLDOWN_TICKS = 200;
    private static final int YA_KEN_COOLDOWN_TICKS = 140;
    private static final int CHIKYU_SEIREN_COOLDOWN_TICKS = 180;
    private static final int SHAKAHHO_COOLDOWN_TICKS = 160;
    private static final int HADO_THIRTY_TWO_COOLDOWN_TICKS = 160;
    private static final int SOKATSUI_COOLDOWN_TICKS = 180;
    private static final int BYAKU_BANRAI_COOLDOWN_TICKS = 240;
    private static final int HAIEN_COOLDOWN_TICKS = 220;
    private static final int RAIKOHO_COOLDOWN_TICKS = 200;
    private static final int ZANGERIN_COOLDOWN_TICKS = 240;
    private static final int KUROHITSUGI_COOLDOWN_TICKS = 360;
    private static final int GORYUTENMETSU_COOLDOWN_TICKS = 400;
    private static final int CERO_COOLDOWN_TICKS = 100;
    private static final int CERO_BALA_COOLDOWN_TICKS = 40;
    private static final int GRAN_REY_CERO_COOLDOWN_TICKS = 280;
    /**
     * Shinigami reiatsu cost by selected skill index 0 to 14; getReiatsuCost clamps the index into
     * this range, so any index past the end costs 120.
     */
    private static final int[] SHINIGAMI_REIATSU_COSTS = {8, 12, 16, 20, 24, 28, 32, 36, 42, 48, 55, 65, 75, 95, 120};
    /**
     * Number of pellets castMoeruDanmaku spreads evenly around the look direction, which puts them
     * 30 degrees apart.
     */
    private static final int MOERU_DANMAKU_PELLETS = 12;
    /**
     * Dust particle options built from an RGB colour and a size; each beam, orb or burst below
     * draws with its own colour, some with a second core colour.
     */
    private static final DustParticleOptions CERO_PARTICLE = new DustParticleOptions(
            new Vector3f(0.25F, 1.0F, 0.45F), 1.05F);
    private static final DustParticleOptions CERO_BIG_PARTICLE = new DustParticleOptions(
            new Vector3f(0.35F, 1.0F, 0.55F), 1.35F);
    private static final DustParticleOptions GRAN_REY_CERO_PARTICLE = new DustParticleOptions(
            new Vector3f(0.95F, 0.08F, 0.22F), 1.75F);
    private static final DustParticleOptions GRAN_REY_CERO_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.30F, 0.72F, 1.0F), 1.25F);
    private static final DustParticleOptions BYAKURAI_WHITE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.92F, 1.0F, 1.0F), 1.05F);
    private static final DustParticleOptions BYAKURAI_BLUE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.42F, 0.82F, 1.0F), 1.0F);
    private static final DustParticleOptions ORANGE_ROOT_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 0.42F, 0.06F), 1.10F);
    private static final DustParticleOptions AIR_FIST_PARTICLE = new DustParticleOptions(
            new Vector3f(0.82F, 0.90F, 1.0F), 1.25F);
    private static final DustParticleOptions MAGMA_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 0.24F, 0.02F), 1.45F);
    private static final DustParticleOptions SHAKAHHO_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 0.03F, 0.03F), 1.35F);
    private static final DustParticleOptions YELLOW_ARC_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 0.86F, 0.08F), 1.25F);
    private static final DustParticleOptions SOKATSUI_PARTICLE = new DustParticleOptions(
            new Vector3f(0.05F, 0.42F, 1.0F), 1.45F);
    private static final DustParticleOptions SOKATSUI_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.56F, 0.86F, 1.0F), 1.15F);
    private static final DustParticleOptions BYAKU_BANRAI_PARTICLE = new DustParticleOptions(
            new Vector3f(0.82F, 0.92F, 1.0F), 1.30F);
    private static final DustParticleOptions HAIEN_PARTICLE = new DustParticleOptions(
            new Vector3f(0.62F, 0.06F, 0.95F), 1.45F);
    private static final DustParticleOptions HAIEN_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.95F, 0.42F, 1.0F), 1.20F);
    private static final DustParticleOptions RAIKOHO_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 0.88F, 0.12F), 1.50F);
    private static final DustParticleOptions RAIKOHO_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(1.0F, 1.0F, 0.78F), 1.15F);
    private static final DustParticleOptions ZANGERIN_PARTICLE = new DustParticleOptions(
            new Vector3f(0.78F, 0.92F, 1.0F), 1.20F);
    private static final DustParticleOptions KUROHITSUGI_DARK_PARTICLE = new DustParticleOptions(
            new Vector3f(0.02F, 0.00F, 0.04F), 1.70F);
    private static final DustParticleOptions KUROHITSUGI_PURPLE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.28F, 0.02F, 0.46F), 1.35F);
    private static final DustParticleOptions GORYUTENMETSU_PARTICLE = new DustParticleOptions(
            new Vector3f(0.48F, 0.05F, 1.0F), 1.65F);
    private static final DustParticleOptions GORYUTENMETSU_CORE_PARTICLE = new DustParticleOptions(
            new Vector3f(0.9F, 0.55F, 1.0F), 1.25F);
    /**
     * Kurohitsugi casts waiting for their close tick, shared by all players and levels;
     * castKurohitsugi appends from the queued packet work and onServerTick drains them.
     */
    private static final java.util.List<PendingKurohitsugi> PENDING_KUROHITSUGI = new java.util.ArrayList<>();
    /**
     * Cero Bala projectiles in flight, moved one step per server tick by tickCeroBalaProjectiles
     * and removed on a hit, a block, the age limit or the caster going offline.
     */
    private static final java.util.List<PendingCeroBala> PENDING_CERO_BALA = new java.util.ArrayList<>();

    /**
     * Where a Kurohitsugi coffin is placed: center is the middle of the box, halfWidth the
     * horizontal half extent and height the full vertical size.
     */
    private record KurohitsugiTarget(Vec3 center, double halfWidth, double height) {
    }

    /**
     * Look direction sent by the client; cast methods pass it through safeDirection, so a null,
     * non-finite or near-zero value falls back to the player's own view vector.
     */
    private final Vec3 lookDirection;

    public UseSkillPacket(Vec3 lookDirection) {
        this.lookDirection = lookDirection;
    }

    /**
     * Writes the three direction components in order; decode must read them back in the same
     * order.
     */
    public static void encode(UseSkillPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.lookDirection.f_82479_);
        buffer.writeDouble(packet.lookDirection.f_82480_);
        buffer.writeDouble(packet.lookDirection.f_82481_);
    }

    /**
     * Builds a fresh packet per message; nothing is checked here, because every cast runs the
     * value through safeDirection first.
     */
    public static UseSkillPacket decode(FriendlyByteBuf buffer) {
        return new UseSkillPacket(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
    }

    /**
     * All game work is queued with enqueueWork to run on the server's main thread, and the packet
     * is marked handled as soon as the work is queued.
     */
    public static void handle(UseSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Ignores packets with no sender, from a player for whom m_5833_ is true, or from one
            // who has not unlocked the first skill; nothing is charged and no cooldown starts.
            if (player == null || player.m_5833_() || !PlayerRaceHandler.hasUnlockedFirstSkill(player)) {
                return;
            }
            // No skill can be used while a Dangai trial is active for this player.
            if (DangaiTrainingHandler.isTrialActive(player)) {
                return;
            }

            // When the cooldown game rule is off, remaining time counts as 0, and after the cast
            // any stored cooldown is cleared instead of started.
            boolean cooldownsEnabled = BleachGameRules.cooldownsEnabled(player.m_9236_());
            long remainingCooldown = cooldownsEnabled ? getRemainingUseSkillCooldownTicks(player) : 0L;
            // Still on cooldown: the client is resent the remaining ticks with the stored label so
            // its display stays correct, and the cast is refused before any reiatsu is spent.
            if (remainingCooldown > 0L) {
                syncUseSkillCooldown(player, remainingCooldown);
                return;
            }

            int selectedSkillIndex = PlayerRaceHandler.getSelectedSkillIndex(player);
            String selectedSkillName = PlayerRaceHandler.getSelectedSkillName(player);
            boolean hollow = PlayerRaceHandler.isHollow(player);
            // Race is read straight from the BleachPlayerRace string tag; a player who is neither
            // hollow nor shinigami cannot cast.
            boolean shinigami = "shinigami".equals(player.getPersistentData().m_128461_("BleachPlayerRace"));
            if (!hollow && !shinigami) {
                return;
            }

            // For shinigami, once the eighth skill is unlocked, any selected index above 6 needs
            // one of the isModSword items in either held stack; otherwise the player gets a status
            // message and nothing is charged.
            if (shinigami && selectedSkillIndex > 6 && PlayerRaceHandler.hasUnlockedEighthSkill(player) && !isHoldingModSword(player)) {
                player.m_5661_(Component.m_237113_("Hado #32 Okasen requires a mod sword"), true);
                return;
            }

            // Reiatsu is charged before any cast runs; if tryConsumeReiatsu refuses, the request
            // ends with no cast and no cooldown.
            if (!PlayerRaceHandler.tryConsumeReiatsu(player, getReiatsuCost(player, selectedSkillIndex))) {
                return;
            }

            int cooldownTicks;
            // Hollow dispatch checks the highest tier first: index 3 or more with Gran Rey Cero
            // unlocked, then index 2 or more with Cero Bala, otherwise plain or evolved Cero. A
            // selected skill that is not unlocked drops through to the next lower branch.
            if (hollow) {
                if (selectedSkillIndex > 2 && PlayerRaceHandler.hasUnlockedGranReyCero(player)) {
                    castGranReyCero(player, packet.lookDirection);
                    cooldownTicks = GRAN_REY_CERO_COOLDOWN_TICKS;
                } else if (selectedSkillIndex > 1 && PlayerRaceHandler.hasUnlockedCeroBala(player)) {
                    castCeroBala(player, packet.lookDirection);
                    cooldownTicks = CERO_BALA_COOLDOWN_TICKS;
                } else {
                    // Evolved Cero needs index 1 or more plus the second skill; castCero then
                    // scales its strength with skill level.
                    boolean evolved = selectedSkillIndex > 0 && PlayerRaceHandler.hasUnlockedSecondSkill(player);
                    castCero(player, packet.lookDirection, evolved, PlayerRaceHandler.getSkillLevel(player));
                    cooldownTicks = CERO_COOLDOWN_TICKS;
                }
            } else if (!shinigami) {
                return;
            } else if (selectedSkillIndex > 13 && PlayerRaceHandler.hasUnlockedFifteenthSkill(player)) {
                castGoryutenmetsu(player, packet.lookDirection);
                cooldownTicks = GORYUTENMETSU_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 12 && PlayerRaceHandler.hasUnlockedFourteenthSkill(player)) {
                castKurohitsugi(player, packet.lookDirection);
                cooldownTicks = KUROHITSUGI_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 11 && PlayerRaceHandler.hasUnlockedThirteenthSkill(player)) {
                castZangerin(player);
                cooldownTicks = ZANGERIN_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 10 && PlayerRaceHandler.hasUnlockedTwelfthSkill(player)) {
                castRaikoho(player, packet.lookDirection);
                cooldownTicks = RAIKOHO_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 9 && PlayerRaceHandler.hasUnlockedEleventhSkill(player)) {
                castHaien(player, packet.lookDirection);
                cooldownTicks = HAIEN_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 8 && PlayerRaceHandler.hasUnlockedTenthSkill(player)) {
                castByakuBanrai(player, packet.lookDirection);
                cooldownTicks = BYAKU_BANRAI_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 7 && PlayerRaceHandler.hasUnlockedNinthSkill(player)) {
                // Sokatsui switches to its larger, stronger form at skill level 50 or above.
                boolean evolved = PlayerRaceHandler.getSkillLevel(player) >= 50;
                castSokatsui(player, packet.lookDirection, evolved);
                cooldownTicks = SOKATSUI_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 6 && PlayerRaceHandler.hasUnlockedEighthSkill(player)) {
                castHadoThirtyTwo(player, packet.lookDirection);
                cooldownTicks = HADO_THIRTY_TWO_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 5 && PlayerRaceHandler.hasUnlockedSeventhSkill(player)) {
                castShakahho(player, packet.lookDirection);
                cooldownTicks = SHAKAHHO_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 4 && PlayerRaceHandler.hasUnlockedSixthSkill(player)) {
                castChikyuSeiren(player, packet.lookDirection);
                cooldownTicks = CHIKYU_SEIREN_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 3 && PlayerRaceHandler.hasUnlockedFifthSkill(player)) {
                castYaKen(player, packet.lookDirection);
                cooldownTicks = YA_KEN_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 2 && PlayerRaceHandler.hasUnlockedFourthSkill(player)) {
                castHadoTwelve(player, packet.lookDirection);
                cooldownTicks = HADO_TWELVE_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 1 && PlayerRaceHandler.hasUnlockedThirdSkill(player)) {
                castMoeruDanmaku(player, packet.lookDirection);
                cooldownTicks = MOERU_DANMAKU_COOLDOWN_TICKS;
            } else if (selectedSkillIndex > 0 && PlayerRaceHandler.hasUnlockedSecondSkill(player)) {
                // Crouching when the cast runs picks the short-range Byakurai and an 80-tick
                // cooldown, against 160 ticks standing.
                boolean crouching = player.m_6144_();
                castByakurai(player, packet.lookDirection, crouching);
                cooldownTicks = crouching ? BYAKURAI_CROUCH_COOLDOWN_TICKS : BYAKURAI_COOLDOWN_TICKS;
            } else {
                castSho(player, packet.lookDirection);
                cooldownTicks = SHO_COOLDOWN_TICKS;
            }
            // The stored cooldown and the client sync both use the cooldown of the branch that
            // actually ran, labelled with the selected skill name.
            if (cooldownsEnabled) {
                startUseSkillCooldown(player, cooldownTicks, selectedSkillName);
                syncUseSkillCooldown(player, cooldownTicks, selectedSkillName);
            } else {
                clearUseSkillCooldown(player);
            }
        });
        // Runs right after queuing; the lambda above executes later, on the server thread.
        context.setPacketHandled(true);
    }

    /**
     * For hollows the cost follows the same unlock checks as the dispatch in handle: 90 for Gran
     * Rey Cero, 12 for Cero Bala, 28 for evolved Cero and 18 for plain Cero.
     */
    private static int getReiatsuCost(ServerPlayer player, int selectedSkillIndex) {
        if (PlayerRaceHandler.isHollow(player)) {
            if (selectedSkillIndex > 2 && PlayerRaceHandler.hasUnlockedGranReyCero(player)) {
                return 90;
            }
            if (selectedSkillIndex > 1 && PlayerRaceHandler.hasUnlockedCeroBala(player)) {
                return 12;
            }
            return selectedSkillIndex > 0 && PlayerRaceHandler.hasUnlockedSecondSkill(player) ? 28 : 18;
        }

        // Shinigami cost comes from the table by index clamped to 0..14, so index -1 costs 8 and
        // index 20 costs 120.
        return SHINIGAMI_REIATSU_COSTS[Math.max(0, Math.min(SHINIGAMI_REIATSU_COSTS.length - 1, selectedSkillIndex))];
    }

    /**
     * Stores the end tick as current level time plus the duration, so time 1000 with 80 ticks
     * stores 1080; a null label is stored as Use Skill.
     */
    private static void startUseSkillCooldown(ServerPlayer player, int cooldownTicks, String cooldownLabel) {
        player.getPersistentData().m_128356_(USE_SKILL_COOLDOWN_UNTIL_TAG, player.m_9236_().m_46467_() + cooldownTicks);
        player.getPersistentData().m_128359_(USE_SKILL_COOLDOWN_LABEL_TAG, cooldownLabel == null ? "Use Skill" : cooldownLabel);
    }

    /**
     * Returns the ticks left before another cast and never a negative value: an end tick of 1080
     * gives 30 at time 1050 and 0 at time 1100. Returns 0 whenever the cooldown game rule is off.
     */
    private static long getRemainingUseSkillCooldownTicks(ServerPlayer player) {
        if (!BleachGameRules.cooldownsEnabled(player.m_9236_())) {
            return 0L;
        }
        long cooldownUntil = player.getPersistentData().m_128454_(USE_SKILL_COOLDOWN_UNTIL_TAG);
        return Math.max(0L, cooldownUntil - player.m_9236_().m_46467_());
    }

    /**
     * Removes both cooldown tags and tells the client the cooldown is 0 with an empty label; it is
     * public so other code can reset a player's cooldown.
     */
    public static void clearUseSkillCooldown(ServerPlayer player) {
        player.getPersistentData().m_128473_(USE_SKILL_COOLDOWN_UNTIL_TAG);
        player.getPersistentData().m_128473_(USE_SKILL_COOLDOWN_LABEL_TAG);
        syncUseSkillCooldown(player, 0L, "");
    }

    /**
     * Syncs using the label last stored by startUseSkillCooldown; handle calls it when a cast is
     * refused mid-cooldown.
     */
    private static void syncUseSkillCooldown(ServerPlayer player, long cooldownTicks) {
        syncUseSkillCooldown(player, cooldownTicks, player.getPersistentData().m_128461_(USE_SKILL_COOLDOWN_LABEL_TAG));
    }

    /**
     * Clamps the long tick count into int range before sending, so a negative value becomes 0 and
     * anything above Integer.MAX_VALUE is capped; the packet goes only to this player.
     */
    private static void syncUseSkillCooldown(ServerPlayer player, long cooldownTicks, String cooldownLabel) {
        int safeCooldownTicks = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, cooldownTicks));
        BleachNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncUseSkillCooldownPacket(safeCooldownTicks, cooldownLabel));
    }

    /**
     * Advances queued effects only in the END phase, so each entry moves or counts down once per
     * server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Fast exit when neither queue holds anything.
        if (PENDING_KUROHITSUGI.isEmpty() && PENDING_CERO_BALA.isEmpty()) {
            return;
        }

        // Cero Bala projectiles are stepped first, even on ticks when the Kurohitsugi queue is
        // empty.
        tickCeroBalaProjectiles();

        if (PENDING_KUROHITSUGI.isEmpty()) {
            return;
        }

        // Each coffin is checked against the game time of its own level; before closeTick it is
        // redrawn and keeps pulling targets, which gives about 40 ticks of pull per cast.
        Iterator<PendingKurohitsugi> iterator = PENDING_KUROHITSUGI.iterator();
        while (iterator.hasNext()) {
            PendingKurohitsugi pending = iterator.next();
            long gameTime = pending.level.m_46467_();
            if (gameTime < pending.closeTick) {
                drawKurohitsugiCoffin(pending.level, pending.center, pending.halfWidth, pending.height, pending.closeTick - gameTime);
                pullKurohitsugiTargets(pending.level, pending.center, pending.halfWidth, pending.height, pending.casterId);
                continue;
            }

            // The caster is looked up by UUID through the level's server. The closing particles
            // always play, but damage is dealt only if the caster is found, and the entry is
            // removed either way.
            ServerPlayer player = pending.level.m_7654_().m_6846_().m_11259_(pending.casterId);
            closeKurohitsugi(pending.level, pending.center, pending.halfWidth, pending.height);
            if (player != null) {
                damageKurohitsugiTargets(player, pending.level, pending.center, pending.halfWidth, pending.height);
            }
            iterator.remove();
        }
    }

    /**
     * True when either of the two held stacks is one of the listed mod swords.
     */
    private static boolean isHoldingModSword(ServerPlayer player) {
        return isModSword(player.m_21205_()) || isModSword(player.m_21206_());
    }

    /**
     * Matches the stack against a fixed list of 25 registered items; any other stack returns
     * false.
     */
    private static boolean isModSword(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.TENSA_ZANGETSU.get())
                || stack.m_150930_(Bleach_mod.ZANGETSU_DANGAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.HYORINMARU_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SODE_NO_SHIRAYUKI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.SAKANADE.get())
                || stack.m_150930_(Bleach_mod.SAKANADE_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.SAKASHIMA_YOKOSHIMA.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU.get())
                || stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.NOZARASHI_BANKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SEALED_2.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_SHIKAI.get())
                || stack.m_150930_(Bleach_mod.RYUJIN_JAKKA_BANKAI.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_SEALED.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_1.get())
                || stack.m_150930_(Bleach_mod.MURCIELAGO_RESURRECCION_STAGE_2.get());
    }

    /**
     * Sho is the index-0 fallback; it spawns a GetsugaTenshouEntity with the HADO_ONE particle
     * preset and fixed numeric arguments that spawnFrom interprets.
     */
    private static void castSho(ServerPlayer player, Vec3 lookDirection) {
        GetsugaTenshouEntity.spawnFrom(player, lookDirection, BleachParticlePreset.HADO_ONE, 0.45F, 0.18F, -12);
    }

    /**
     * Crouching gives a short, thin beam (8 blocks, radius 0.38, 6 damage, 4 particles per step),
     * while standing gives 22 blocks, radius 1.65, 15 damage and 18 particles; both start 0.45
     * above eye height.
     */
    private static void castByakurai(ServerPlayer player, Vec3 lookDirection, boolean crouching) {
        double range = crouching ? 8.0 : 22.0;
        double radius = crouching ? 0.38 : 1.65;
        float damage = crouching ? 6.0F : 15.0F;
        int particles = crouching ? 4 : 18;

        castLinearReiatsuBeam(player, lookDirection, range, radius, damage, particles,
                BYAKURAI_WHITE_PARTICLE, BYAKURAI_BLUE_PARTICLE, 0.45);
    }

    /**
     * Fires 12 fire pellets from a small ring in front of the eyes, each tilted outward from the
     * look direction. One hit counter is shared by all pellets, so each target takes at most three
     * pellet hits per cast.
     */
    private static void castMoeruDanmaku(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        Vec3 right = perpendicularRight(direction);
        // right and up form a frame across the look direction, so the ring offsets and pellet
        // tilts can be placed around it.
        Vec3 up = right.m_82537_(direction).m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.75));
        Map<Integer, Integer> hitCounts = new HashMap<>();

        for (int pellet = 0; pellet < MOERU_DANMAKU_PELLETS; pellet++) {
            // Pellet n sits at n times 30 degrees around the ring; pellets 0, 3, 6 and 9 tilt
            // outward by 0.26 and the rest by 0.16, giving two spread widths.
            double angle = Math.PI * 2.0 * pellet / MOERU_DANMAKU_PELLETS;
            double ring = pellet % 3 == 0 ? 0.26 : 0.16;
            Vec3 offset = right.m_82490_(Math.cos(angle) * 0.28).m_82549_(up.m_82490_(Math.sin(angle) * 0.28));
            Vec3 pelletDirection = direction
                    .m_82549_(right.m_82490_(Math.cos(angle) * ring))
                    .m_82549_(up.m_82490_(Math.sin(angle) * ring))
                    .m_82541_();
            castFirePellet(player, origin.m_82549_(offset), pelletDirection, hitCounts);
        }
    }

    /**
     * Hits up to five of the nearest living targets in front of the player with root visuals, 7
     * damage, a 60-tick effect at amplifier 2 and 4 seconds of fire; it does no step-by-step walk
     * along the direction.
     */
    private static void castHadoTwelve(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0.0, 0.25, 0.0).m_82549_(direction.m_82490_(0.8));
        // The search box is built from the player's box pushed 14 blocks along direction and then
        // widened by 6, 3 and 6; isValidRootTarget then trims it to a forward cone.
        AABB area = player.m_20191_()
                .m_82369_(direction.m_82490_(14.0))
                .m_82377_(6.0, 3.0, 6.0);
        // Sorting by squared distance to the player before limit(5) keeps the five closest valid
        // targets, not the first five the query returns.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                        target -> isValidRootTarget(player, target, direction))
                .stream()
                .sorted((first, second) -> Double.compare(first.m_20280_(player), second.m_20280_(player)))
                .limit(5)
                .toList();

        for (LivingEntity target : targets) {
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
            drawOrangeRoot(level, origin, targetCenter);
            // A second root starts slightly to the side and ends higher on the target, so the two
            // lines can be told apart.
            drawOrangeRoot(level, origin.m_82520_(0.28, 0.04, 0.0), targetCenter.m_82520_(0.0, target.m_20206_() * 0.16, 0.0));
            level.m_8767_(ParticleTypes.f_123744_, targetCenter.f_82479_, targetCenter.f_82480_, targetCenter.f_82481_,
                    18, 0.35, 0.45, 0.35, 0.04);
            target.m_6469_(player.m_269291_().m_269075_(player), 7.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, true, true));
            target.m_20254_(4);
        }
    }

    /**
     * Sends an air-fist trail 15 blocks ahead in 0.55 steps; the first living target touched takes
     * 11 damage and knockback, and the method returns at once, so at most one target is hit.
     */
    private static void castYaKen(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.9));
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();
        Set<Integer> hitEntities = new HashSet<>();
        double range = 15.0;
        double step = 0.55;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            // Fist size shrinks with distance and is floored at 0.25: it is 1.0 at distance 0 and
            // 1 - 15/25.5, about 0.41, at distance 15.
            double fistScale = Math.max(0.25, 1.0 - distance / (range * 1.7));
            spawnAirFist(level, center, right, up, fistScale);

            // Hitbox is a cube of half-size 0.95 around the current point.
            AABB hitbox = new AABB(center, center).m_82400_(0.95);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                if (!hitEntities.add(target.m_19879_())) {
                    continue;
                }

                target.m_6469_(player.m_269291_().m_269075_(player), 11.0F);
                Vec3 knockback = direction.m_82490_(1.25);
                // Knockback uses the horizontal parts of direction times 1.25, with a fixed 0.25
                // upward push.
                target.m_5997_(knockback.f_82479_, 0.25, knockback.f_82481_);
                level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_(), 18, 0.35, 0.35, 0.35, 0.08);
                return;
            }
        }
    }

    /**
     * Moves a magma ball 17 blocks in 0.55 steps. At the first point that touches any living
     * target it bursts, hits every target there, splashes nearby ones and stops; if nothing is
     * touched, only the trail is drawn.
     */
    private static void castChikyuSeiren(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.95));
        Set<Integer> hitEntities = new HashSet<>();
        double range = 17.0;
        double step = 0.55;
        double radius = 0.85;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            spawnMagmaBall(level, center, radius);

            AABB hitbox = new AABB(center, center).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            // Points with no target just continue the trail; only the first occupied point
            // triggers damage.
            if (targets.isEmpty()) {
                continue;
            }

            burstMagma(level, center);
            for (LivingEntity target : targets) {
                if (!hitEntities.add(target.m_19879_())) {
                    continue;
                }

                // Direct hits take 16 damage and 5 seconds of fire and are added to hitEntities,
                // so damageMagmaSplash below does not hit them a second time.
                target.m_6469_(player.m_269291_().m_269075_(player), 16.0F);
                target.m_20254_(5);
                Vec3 knockback = direction.m_82490_(0.55);
                target.m_5997_(knockback.f_82479_, 0.12, knockback.f_82481_);
            }
            damageMagmaSplash(player, level, center, direction, hitEntities);
            return;
        }
    }

    /**
     * Moves a red orb up to 19 blocks and explodes at the first point touching a living target, or
     * at full range when nothing is touched; the orb itself deals no damage.
     */
    private static void castShakahho(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.75));
        Set<Integer> hitEntities = new HashSet<>();
        double range = 19.0;
        double step = 0.55;
        double radius = 0.70;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            spawnRedEnergyOrb(level, center, radius);

            AABB hitbox = new AABB(center, center).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            if (targets.isEmpty()) {
                continue;
            }

            explodeShakahho(player, level, center, direction, hitEntities);
            return;
        }

        // Miss case: the explosion still happens at the end of the path, 19 blocks out.
        explodeShakahho(player, level, origin.m_82549_(direction.m_82490_(range)), direction, hitEntities);
    }

    /**
     * Sweeps a widening arc of points across the look direction; every living target inside any
     * point's hitbox takes 13 damage once, and the sweep never stops early.
     */
    private static void castHadoThirtyTwo(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 right = perpendicularRight(direction);
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.85));
        Set<Integer> hitEntities = new HashSet<>();
        double range = 16.0;
        double step = 0.65;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            // The arc's half-width grows 0.24 per block from 0.70 and is capped at 4.2, reached
            // near distance 14.6; at distance 5 it is 1.9.
            double halfWidth = Math.min(4.2, 0.70 + distance * 0.24);
            double horizontalStep = 0.45;

            for (double offset = -halfWidth; offset <= halfWidth; offset += horizontalStep) {
                Vec3 point = center.m_82549_(right.m_82490_(offset));
                level.m_8767_(YELLOW_ARC_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                        3, 0.06, 0.06, 0.06, 0.012);
                // Extra particles mark only the two outer edges of the arc and its middle point.
                if (Math.abs(offset) > halfWidth - horizontalStep || Math.abs(offset) < 0.1) {
                    level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_,
                            1, 0.025, 0.025, 0.025, 0.006);
                }

                AABB hitbox = new AABB(point, point).m_82400_(0.42);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                        target -> target.m_6084_() && !target.m_5833_() && target != player);
                for (LivingEntity target : targets) {
                    if (!hitEntities.add(target.m_19879_())) {
                        continue;
                    }

                    target.m_6469_(player.m_269291_().m_269075_(player), 13.0F);
                    // On top of 0.65 forward, knockback adds a 0.18 sideways push toward the side
                    // of the arc where the target was found.
                    Vec3 knockback = direction.m_82490_(0.65).m_82549_(right.m_82490_(offset < 0 ? -0.18 : 0.18));
                    target.m_5997_(knockback.f_82479_, 0.10, knockback.f_82481_);
                }
            }
        }
    }

    /**
     * A torrent along the look direction whose hitbox grows with distance; each target is hit once
     * and the torrent does not stop at the first hit. The evolved form raises range to 25, damage
     * to 25, fire to 5 seconds and the radius cap to 2.35.
     */
    private static void castSokatsui(ServerPlayer player, Vec3 lookDirection, boolean evolved) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.85));
        Set<Integer> hitEntities = new HashSet<>();
        double range = evolved ? 25.0 : 20.0;
        double step = evolved ? 0.48 : 0.55;
        float damage = evolved ? 25.0F : 17.0F;
        int fireSeconds = evolved ? 5 : 3;
        double maxRadius = evolved ? 2.35 : 1.75;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            // In the normal form the radius at distance 10 is 0.55 + 0.7 = 1.25 and reaches its
            // 1.75 cap near distance 17; the evolved form reaches its 2.35 cap at distance 20.
            double radius = Math.min(maxRadius, 0.55 + distance * (evolved ? 0.09 : 0.07));
            spawnSokatsuiTorrent(level, center, right, up, radius, distance, evolved);

            AABB hitbox = new AABB(center, center).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                if (!hitEntities.add(target.m_19879_())) {
                    continue;
                }

                target.m_6469_(player.m_269291_().m_269075_(player), damage);
                target.m_20254_(fireSeconds);
                Vec3 knockback = direction.m_82490_(evolved ? 1.05 : 0.80);
                target.m_5997_(knockback.f_82479_, 0.12, knockback.f_82481_);
            }
        }
    }

    /**
     * A 24-block bolt in 0.45 steps whose radius grows 0.035 per block from 0.45 up to 1.25,
     * reached near distance 22.9; each target in reach takes 26 damage, a 45-tick effect at
     * amplifier 1 and knockback once.
     */
    private static void castRaikoho(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.85));
        Set<Integer> hitEntities = new HashSet<>();
        double range = 24.0;
        double step = 0.45;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            double radius = Math.min(1.25, 0.45 + distance * 0.035);
            spawnRaikohoBolt(level, center, right, up, radius, distance);

            AABB hitbox = new AABB(center, center).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                if (!hitEntities.add(target.m_19879_())) {
                    continue;
                }

                target.m_6469_(player.m_269291_().m_269075_(player), 26.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 1, false, true, true));
                Vec3 knockback = direction.m_82490_(0.95);
                target.m_5997_(knockback.f_82479_, 0.16, knockback.f_82481_);
            }
        }
    }

    /**
     * Draws nine spinning, toothed rings around the caster out to 7 blocks, then hits every living
     * target within 7 blocks horizontally for 21 damage and pushes it outward; the look direction
     * is not used.
     */
    private static void castZangerin(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0);
        Set<Integer> hitEntities = new HashSet<>();
        double maxRadius = 7.0;
        int rings = 9;

        for (int ring = 1; ring <= rings; ring++) {
            // Ring radius steps evenly, from 7/9 (about 0.78) for ring 1 to 7 for ring 9. Each
            // ring gets at least 24 samples, about 11 per block of radius, so ring 9 gets 77.
            double radius = maxRadius * ring / rings;
            int samples = Math.max(24, (int) (radius * 11.0));
            double spin = ring * 0.34;
            for (int sample = 0; sample < samples; sample++) {
                double angle = Math.PI * 2.0 * sample / samples + spin;
                // Even samples stick out by 0.32 and odd ones pull in by 0.08, giving the toothed
                // edge; the small sine on y adds a wobble.
                double tooth = sample % 2 == 0 ? 0.32 : -0.08;
                Vec3 point = center.m_82520_(Math.cos(angle) * (radius + tooth),
                        Math.sin(angle * 3.0) * 0.08,
                        Math.sin(angle) * (radius + tooth));
                level.m_8767_(ZANGERIN_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.035, 0.035, 0.035, 0.012);
                if (sample % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123766_, point.f_82479_, point.f_82480_, point.f_82481_,
                            1, 0.02, 0.02, 0.02, 0.0);
                }
            }
        }

        // The query box reaches 7 blocks out and 2 up or down from the player's box; the
        // horizontal distance check then trims its corners to a circle.
        AABB area = player.m_20191_().m_82377_(maxRadius, 2.0, maxRadius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
            double distance = Math.sqrt(offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_);
            if (distance > maxRadius || !hitEntities.add(target.m_19879_())) {
                continue;
            }

            target.m_6469_(player.m_269291_().m_269075_(player), 21.0F);
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            // A target at the caster's exact position is pushed along the player's view vector
            // instead, so the normalisation below never gets a zero vector.
            if (away.m_82556_() < 0.0001) {
                away = player.m_20154_();
            }
            // Only the horizontal part is kept and scaled to 0.95, with a fixed 0.12 upward push.
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_().m_82490_(0.95);
            target.m_5997_(away.f_82479_, 0.12, away.f_82481_);
        }
    }

    /**
     * Picks a coffin place and size now, queues a PendingKurohitsugi that closes 40 ticks later,
     * and draws an opening burst; damage happens only when onServerTick reaches the close tick.
     */
    private static void castKurohitsugi(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        KurohitsugiTarget target = findKurohitsugiTarget(player, direction);

        PENDING_KUROHITSUGI.add(new PendingKurohitsugi(level, target.center, target.halfWidth, target.height,
                player.m_20148_(), level.m_46467_() + 40L));
        level.m_8767_(KUROHITSUGI_PURPLE_PARTICLE, target.center.f_82479_, target.center.f_82480_, target.center.f_82481_,
                90, target.halfWidth * 0.7, target.height * 0.28, target.halfWidth * 0.7, 0.08);
        level.m_8767_(ParticleTypes.f_123762_, target.center.f_82479_, target.center.f_82480_, target.center.f_82481_,
                42, target.halfWidth * 0.55, target.height * 0.22, target.halfWidth * 0.55, 0.03);
    }

    /**
     * Aims at a point up to 30 blocks ahead, raised by 1.1, and draws five dragon trails from
     * points on an ellipse around the cast origin to that point, then explodes there; only the
     * explosion deals damage.
     */
    private static void castGoryutenmetsu(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 target = findTargetPoint(player, direction, 30.0).m_82520_(0.0, 1.1, 0.0);
        Vec3 baseOrigin = player.m_146892_().m_82549_(direction.m_82490_(1.2));
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();

        for (int dragon = 0; dragon < 5; dragon++) {
            // Dragon origins sit 72 degrees apart on an ellipse 2.6 across along right and 1.9
            // tall along up.
            double angle = Math.PI * 2.0 * dragon / 5.0;
            Vec3 origin = baseOrigin
                    .m_82549_(right.m_82490_(Math.cos(angle) * 2.6))
                    .m_82549_(up.m_82490_(Math.sin(angle) * 1.9));
            drawGoryutenmetsuDragon(level, origin, target, dragon);
        }

        explodeGoryutenmetsu(player, level, target);
    }

    /**
     * Draws one curving trail from origin to target; a trail too short to give a direction is
     * skipped.
     */
    private static void drawGoryutenmetsuDragon(ServerLevel level, Vec3 origin, Vec3 target, int dragonIndex) {
        Vec3 path = target.m_82546_(origin);
        double length = path.m_82553_();
        if (length < 0.0001) {
            return;
        }

        Vec3 forward = path.m_82541_();
        Vec3 right = perpendicularRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        // Uses at least 26 samples, about 2.4 per block of length, so a 20-block trail gets 48.
        int samples = Math.max(26, (int) (length * 2.4));

        for (int i = 0; i <= samples; i++) {
            double t = i / (double) samples;
            // swirl and rise both scale with 1 - t, so the curve is widest at the start and meets
            // the target exactly at t = 1; dragonIndex shifts the phase so the five trails differ.
            double swirl = Math.sin(t * Math.PI * 8.0 + dragonIndex) * (1.0 - t) * 0.9;
            double rise = Math.cos(t * Math.PI * 6.0 + dragonIndex * 0.7) * (1.0 - t) * 0.55;
            Vec3 point = origin.m_82549_(path.m_82490_(t))
                    .m_82549_(right.m_82490_(swirl))
                    .m_82549_(up.m_82490_(rise));
            // The last three samples (i above samples - 4) form a larger head, with 10 particles
            // spread 0.4 instead of 4 spread 0.14.
            double headScale = i > samples - 4 ? 0.4 : 0.14;
            level.m_8767_(GORYUTENMETSU_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                    i > samples - 4 ? 10 : 4, headScale, headScale, headScale, 0.025);
            if (i % 3 == 0) {
                level.m_8767_(GORYUTENMETSU_CORE_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.055, 0.055, 0.055, 0.012);
            }
            if (i % 7 == 0) {
                level.m_8767_(ParticleTypes.f_123799_, point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.08, 0.08, 0.08, 0.01);
            }
        }
    }

    /**
     * Blast of radius 7 around center: targets within 3 blocks take 70 damage and those from 3 to
     * 7 take 48, each with an 80-tick effect at amplifier 3 and outward horizontal knockback of
     * 1.6.
     */
    private static void explodeGoryutenmetsu(ServerPlayer player, ServerLevel level, Vec3 center) {
        double radius = 7.0;
        level.m_8767_(GORYUTENMETSU_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                220, radius * 0.35, radius * 0.24, radius * 0.35, 0.18);
        level.m_8767_(GORYUTENMETSU_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                95, radius * 0.24, radius * 0.18, radius * 0.24, 0.12);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                8, radius * 0.18, radius * 0.10, radius * 0.18, 0.0);
        level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_, center.f_82481_,
                80, radius * 0.28, radius * 0.18, radius * 0.28, 0.06);

        // The query box is 7 each way horizontally and 4.55 each way vertically; the distance
        // check below drops box corners farther than 7.
        AABB blast = new AABB(center, center).m_82377_(radius, radius * 0.65, radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, blast,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            double distance = Math.sqrt(target.m_20238_(center));
            if (distance > radius) {
                continue;
            }

            float damage = distance <= 3.0 ? 70.0F : 48.0F;
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, true, true));
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target exactly at center is pushed along the caster's view vector, so the
            // normalisation has a direction.
            if (away.m_82556_() < 0.0001) {
                away = player.m_20154_();
            }
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_().m_82490_(1.6);
            target.m_5997_(away.f_82479_, 0.35, away.f_82481_);
        }
    }

    /**
     * Chooses the coffin spot: the nearest living target in a forward cone within the search box,
     * else the first block hit along 24 blocks of sight, else the point 24 blocks ahead.
     */
    private static KurohitsugiTarget findKurohitsugiTarget(ServerPlayer player, Vec3 direction) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(direction.m_82490_(24.0));
        AABB searchArea = player.m_20191_()
                .m_82369_(direction.m_82490_(24.0))
                .m_82377_(4.0, 3.0, 4.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchArea,
                        target -> {
                            if (!target.m_6084_() || target.m_5833_() || target == player) {
                                return false;
                            }
                            Vec3 toTarget = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(eye);
                            if (toTarget.m_82556_() < 0.0001) {
                                return true;
                            }
                            // A target counts as in front when its offset from the eye,
                            // normalised, lines up with direction above 0.72; a target whose
                            // middle is at the eye is accepted.
                            return toTarget.m_82541_().m_82526_(direction) > 0.72;
                        })
                .stream()
                .sorted((first, second) -> Double.compare(first.m_20280_(player), second.m_20280_(player)))
                .toList();

        if (!targets.isEmpty()) {
            LivingEntity target = targets.get(0);
            // The coffin grows with the target but never drops below 2.6 half-width or 5.6 height;
            // a target 0.6 wide and 1.8 tall gives max(2.6, 1.25) and max(5.6, 3.2), the minimum
            // size.
            double halfWidth = Math.max(2.6, target.m_20205_() * 0.75 + 0.8);
            double height = Math.max(5.6, target.m_20206_() + 1.4);
            return new KurohitsugiTarget(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0), halfWidth, height);
        }

        HitResult hitResult = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            // For a block hit, center is raised 2.8, half the default 5.6 height, so the coffin's
            // floor sits on the hit point.
            return new KurohitsugiTarget(hitResult.m_82450_().m_82520_(0.0, 2.8, 0.0), 2.6, 5.6);
        }

        return new KurohitsugiTarget(end, 2.6, 5.6);
    }

    /**
     * Redraws the coffin for one tick; progress runs from 0 with 40 ticks left to 1 at close, and
     * the drawn box widens and heightens with it.
     */
    private static void drawKurohitsugiCoffin(ServerLevel level, Vec3 center, double baseHalfWidth, double baseHeight,
            long ticksUntilClose) {
        double progress = 1.0 - Math.max(0.0, Math.min(1.0, ticksUntilClose / 40.0));
        // Growth is at least 0.55 in width and 0.9 in height, or 16 and 12 percent when those are
        // larger; a 2.6 by 5.6 coffin ends at a half-width of 3.15 and a height of 6.5.
        double halfWidth = baseHalfWidth + progress * Math.max(0.55, baseHalfWidth * 0.16);
        double height = baseHeight + progress * Math.max(0.9, baseHeight * 0.12);
        double bottom = center.f_82480_ - height * 0.5;
        double top = bottom + height;
        // Each vertical edge gets at least 13 steps, about two per block of height.
        int edgeSamples = Math.max(13, (int) (height * 2.0));

        for (int i = 0; i <= edgeSamples; i++) {
            double t = i / (double) edgeSamples;
            double y = bottom + height * t;
            spawnKurohitsugiCorner(level, center.f_82479_ - halfWidth, y, center.f_82481_ - halfWidth);
            spawnKurohitsugiCorner(level, center.f_82479_ - halfWidth, y, center.f_82481_ + halfWidth);
            spawnKurohitsugiCorner(level, center.f_82479_ + halfWidth, y, center.f_82481_ - halfWidth);
            spawnKurohitsugiCorner(level, center.f_82479_ + halfWidth, y, center.f_82481_ + halfWidth);
        }

        // Interior particle count scales with half-width times height, with a minimum of 26, so
        // 2.6 by 5.6 gives 32. Points use a random angle and radius, so they fall in a disc inside
        // the square coffin.
        int interiorParticles = Math.max(26, (int) (halfWidth * height * 2.2));
        for (int i = 0; i < interiorParticles; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double radius = level.f_46441_.m_188500_() * halfWidth;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = bottom + level.f_46441_.m_188500_() * height;
            level.m_8767_(KUROHITSUGI_DARK_PARTICLE, x, y, z, 1, 0.04, 0.08, 0.04, 0.01);
            if (i % 3 == 0) {
                level.m_8767_(KUROHITSUGI_PURPLE_PARTICLE, x, y, z, 1, 0.03, 0.06, 0.03, 0.012);
            }
        }

        level.m_8767_(KUROHITSUGI_PURPLE_PARTICLE, center.f_82479_, top, center.f_82481_,
                10, halfWidth * 0.35, 0.10, halfWidth * 0.35, 0.025);
    }

    /**
     * One edge point is two dark particles and one purple particle.
     */
    private static void spawnKurohitsugiCorner(ServerLevel level, double x, double y, double z) {
        level.m_8767_(KUROHITSUGI_DARK_PARTICLE, x, y, z, 2, 0.035, 0.035, 0.035, 0.008);
        level.m_8767_(KUROHITSUGI_PURPLE_PARTICLE, x, y, z, 1, 0.025, 0.025, 0.025, 0.006);
    }

    /**
     * Runs each tick before closing: targets near the coffin, except the caster by UUID, are
     * pushed 0.08 toward its middle and given a 10-tick effect at amplifier 3, renewed every tick.
     */
    private static void pullKurohitsugiTargets(ServerLevel level, Vec3 center, double halfWidth, double height, UUID casterId) {
        // The pull box is 0.35 larger each way than the coffin's base size, so targets just
        // outside are drawn in too.
        AABB area = new AABB(center, center).m_82377_(halfWidth + 0.35, height * 0.5 + 0.35, halfWidth + 0.35);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                target -> target.m_6084_() && !target.m_5833_() && !target.m_20148_().equals(casterId));
        for (LivingEntity target : targets) {
            Vec3 pull = center.m_82546_(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0));
            if (pull.m_82556_() > 0.0001) {
                pull = pull.m_82541_().m_82490_(0.08);
                // Vertical pull is floored at -0.03, so targets above center are lowered only
                // slowly.
                target.m_5997_(pull.f_82479_, Math.max(-0.03, pull.f_82480_), pull.f_82481_);
            }
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false, true));
        }
    }

    /**
     * Closing burst with counts scaled by half-width times height and floors of 180, 95 and 60;
     * for 2.6 by 5.6 the products 174, 87 and 58 are below the floors, so the floors are used.
     */
    private static void closeKurohitsugi(ServerLevel level, Vec3 center, double halfWidth, double height) {
        level.m_8767_(KUROHITSUGI_DARK_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                Math.max(180, (int) (halfWidth * height * 12.0)), halfWidth * 0.48, height * 0.38, halfWidth * 0.48, 0.12);
        level.m_8767_(KUROHITSUGI_PURPLE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                Math.max(95, (int) (halfWidth * height * 6.0)), halfWidth * 0.38, height * 0.30, halfWidth * 0.38, 0.10);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_,
                Math.max(60, (int) (halfWidth * height * 4.0)), halfWidth * 0.32, height * 0.24, halfWidth * 0.32, 0.08);
    }

    /**
     * Damages everything inside the base-size coffin box, not the grown size drawn during the
     * pull: 45 damage, an 80-tick effect at amplifier 3, and a 0.65 horizontal push toward the
     * middle.
     */
    private static void damageKurohitsugiTargets(ServerPlayer player, ServerLevel level, Vec3 center, double halfWidth, double height) {
        AABB coffin = new AABB(center.f_82479_ - halfWidth, center.f_82480_ - height * 0.5, center.f_82481_ - halfWidth,
                center.f_82479_ + halfWidth, center.f_82480_ + height * 0.5, center.f_82481_ + halfWidth);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, coffin,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            target.m_6469_(player.m_269291_().m_269075_(player), 45.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3, false, true, true));
            Vec3 crush = center.m_82546_(target.m_20182_());
            if (crush.m_82556_() > 0.0001) {
                crush = crush.m_82541_().m_82490_(0.65);
                target.m_5997_(crush.f_82479_, 0.05, crush.f_82481_);
            }
        }
    }

    /**
     * Drops seven lightning strikes around a point found up to 23 blocks ahead; each strike
     * damages targets near it, and the shared hitEntities set lets a target be hit by only one
     * strike per cast.
     */
    private static void castByakuBanrai(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 targetCenter = findTargetPoint(player, direction, 23.0);
        Set<Integer> hitEntities = new HashSet<>();
        double areaRadius = 4.2;
        int strikes = 7;

        for (int strike = 0; strike < strikes; strike++) {
            // Strikes are spaced 2π/7 apart with up to 0.35 radians of random jitter; the first
            // lands on the center and the others land 0.9 to 5.1 blocks out.
            double angle = strike * (Math.PI * 2.0 / strikes) + player.m_217043_().m_188500_() * 0.35;
            double distance = strike == 0 ? 0.0 : 0.9 + player.m_217043_().m_188500_() * areaRadius;
            Vec3 strikePoint = targetCenter.m_82520_(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
            summonVisualLightning(level, strikePoint);
            drawByakuBanraiColumn(level, strikePoint);
            damageByakuBanraiStrike(player, level, strikePoint, hitEntities);
        }

        level.m_8767_(BYAKU_BANRAI_PARTICLE, targetCenter.f_82479_, targetCenter.f_82480_ + 0.25, targetCenter.f_82481_,
                42, areaRadius * 0.45, 0.25, areaRadius * 0.45, 0.06);
    }

    /**
     * Sends a purple blast up to 18 blocks; at the first point with any target, only the target
     * nearest the caster is hit (30 damage, 7 seconds of fire, a 70-tick effect) and the method
     * returns.
     */
    private static void castHaien(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 right = perpendicularRight(direction);
        Vec3 up = right.m_82537_(direction).m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.8));
        double range = 18.0;
        double step = 0.50;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 center = origin.m_82549_(direction.m_82490_(distance));
            // Width follows a half sine over the range: 0.45 at the start and end, with a peak of
            // 1.2 at distance 9.
            double width = 0.45 + Math.sin(Math.min(Math.PI, distance / range * Math.PI)) * 0.75;
            spawnHaienBlast(level, center, right, up, width);

            // The hitbox spans width horizontally and three quarters of width vertically.
            AABB hitbox = new AABB(center, center).m_82377_(width, width * 0.75, width);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                            target -> target.m_6084_() && !target.m_5833_() && target != player)
                    .stream()
                    .sorted((first, second) -> Double.compare(first.m_20280_(player), second.m_20280_(player)))
                    .toList();
            if (targets.isEmpty()) {
                continue;
            }

            LivingEntity target = targets.get(0);
            target.m_6469_(player.m_269291_().m_269075_(player), 30.0F);
            target.m_20254_(7);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 0, false, true, true));
            Vec3 knockback = direction.m_82490_(0.85);
            target.m_5997_(knockback.f_82479_, 0.12, knockback.f_82481_);
            burstHaien(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0));
            return;
        }
    }

    /**
     * Draws one step of the blast plus two edge points, the left one slightly raised and the right
     * one slightly lowered.
     */
    private static void spawnHaienBlast(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double width) {
        level.m_8767_(HAIEN_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                9, width * 0.24, width * 0.12, width * 0.24, 0.025);
        level.m_8767_(HAIEN_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                4, width * 0.11, width * 0.08, width * 0.11, 0.018);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, width * 0.15, width * 0.08, width * 0.15, 0.01);

        Vec3 left = center.m_82549_(right.m_82490_(-width * 0.75)).m_82549_(up.m_82490_(width * 0.12));
        Vec3 rightEdge = center.m_82549_(right.m_82490_(width * 0.75)).m_82549_(up.m_82490_(-width * 0.12));
        level.m_8767_(HAIEN_PARTICLE, left.f_82479_, left.f_82480_, left.f_82481_, 2, 0.035, 0.035, 0.035, 0.01);
        level.m_8767_(HAIEN_PARTICLE, rightEdge.f_82479_, rightEdge.f_82480_, rightEdge.f_82481_, 2, 0.035, 0.035, 0.035, 0.01);
    }

    /**
     * Burst drawn at the struck target's body, 0.45 of its height up.
     */
    private static void burstHaien(ServerLevel level, Vec3 center) {
        level.m_8767_(HAIEN_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_, 34, 0.55, 0.45, 0.55, 0.08);
        level.m_8767_(HAIEN_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_, 16, 0.35, 0.30, 0.35, 0.05);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.50, 0.35, 0.50, 0.05);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.32, 0.25, 0.32, 0.04);
    }

    /**
     * Returns the first block hit within range blocks of sight; with no hit it returns the
     * MOTION_BLOCKING heightmap position in the end point's column, so the point lands on ground
     * even when aiming into open air.
     */
    private static Vec3 findTargetPoint(ServerPlayer player, Vec3 direction, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        HitResult hitResult = player.m_284548_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            return hitResult.m_82450_();
        }

        BlockPos ground = player.m_284548_().m_5452_(Heightmap.Types.MOTION_BLOCKING,
                BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_));
        return Vec3.m_82539_(ground);
    }

    /**
     * Spawns a lightning bolt entity at the strike point and returns quietly if the entity type
     * creates nothing; each strike's damage is applied separately by damageByakuBanraiStrike.
     */
    private static void summonVisualLightning(ServerLevel level, Vec3 strikePoint) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning == null) {
            return;
        }

        lightning.m_6027_(strikePoint.f_82479_, strikePoint.f_82480_, strikePoint.f_82481_);
        lightning.m_20874_(true);
        level.m_7967_(lightning);
    }

    /**
     * Draws a wavy column from the strike point to 9 blocks up in 0.65 steps, 14 points; sparks
     * appear on about every other point, where height modulo 1.3 is under 0.65.
     */
    private static void drawByakuBanraiColumn(ServerLevel level, Vec3 strikePoint) {
        for (double height = 0.0; height <= 9.0; height += 0.65) {
            double wave = Math.sin(height * 2.2) * 0.14;
            level.m_8767_(BYAKU_BANRAI_PARTICLE, strikePoint.f_82479_ + wave, strikePoint.f_82480_ + height, strikePoint.f_82481_ - wave,
                    3, 0.06, 0.06, 0.06, 0.02);
            if (height % 1.3 < 0.65) {
                level.m_8767_(ParticleTypes.f_123810_, strikePoint.f_82479_ - wave, strikePoint.f_82480_ + height, strikePoint.f_82481_ + wave,
                        1, 0.025, 0.025, 0.025, 0.01);
            }
        }
    }

    /**
     * Hits targets within 1.85 horizontally and 2 vertically of the strike point that no earlier
     * strike of this cast has hit: 18 damage, a 45-tick effect at amplifier 1, 2 seconds of fire
     * and a push away from the strike.
     */
    private static void damageByakuBanraiStrike(ServerPlayer player, ServerLevel level, Vec3 strikePoint, Set<Integer> hitEntities) {
        AABB area = new AABB(strikePoint, strikePoint).m_82377_(1.85, 2.0, 1.85);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            if (!hitEntities.add(target.m_19879_())) {
                continue;
            }

            target.m_6469_(player.m_269291_().m_269075_(player), 18.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 1, false, true, true));
            target.m_20254_(2);
            Vec3 away = target.m_20182_().m_82546_(strikePoint);
            // A target exactly on the strike point gets a fixed +z push instead of a zero vector.
            if (away.m_82556_() < 0.0001) {
                away = new Vec3(0.0, 0.0, 1.0);
            }
            away = away.m_82541_().m_82490_(0.55);
            target.m_5997_(away.f_82479_, 0.18, away.f_82481_);
        }
    }

    /**
     * Draws one step of the bolt; the core moves sideways by a sine of distance and up by a
     * cosine, so the line zigzags, with sparks where distance modulo 1.35 is under 0.45.
     */
    private static void spawnRaikohoBolt(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double radius, double distance) {
        double zig = Math.sin(distance * 2.8) * radius * 0.45;
        Vec3 core = center.m_82549_(right.m_82490_(zig)).m_82549_(up.m_82490_(Math.cos(distance * 2.1) * radius * 0.18));

        level.m_8767_(RAIKOHO_PARTICLE, core.f_82479_, core.f_82480_, core.f_82481_,
                12, radius * 0.18, radius * 0.18, radius * 0.18, 0.03);
        level.m_8767_(RAIKOHO_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                5, radius * 0.08, radius * 0.08, radius * 0.08, 0.018);
        if (distance % 1.35 < 0.45) {
            level.m_8767_(ParticleTypes.f_123810_, core.f_82479_, core.f_82480_, core.f_82481_,
                    2, 0.035, 0.035, 0.035, 0.012);
        }
    }

    /**
     * Draws one step of the torrent with spreads scaled by radius; the evolved form uses more
     * particles and adds a core point above the middle.
     */
    private static void spawnSokatsuiTorrent(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double radius,
            double distance, boolean evolved) {
        int bodyParticles = evolved ? 16 : 10;
        int coreParticles = evolved ? 7 : 4;
        level.m_8767_(SOKATSUI_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                bodyParticles, radius * 0.20, radius * 0.20, radius * 0.20, 0.025);
        level.m_8767_(SOKATSUI_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                coreParticles, radius * 0.11, radius * 0.11, radius * 0.11, 0.018);
        level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_, center.f_82481_,
                evolved ? 6 : 3, radius * 0.18, radius * 0.18, radius * 0.18, 0.02);

        // The two edges tilt opposite ways by a quarter of the wave, so the sheet seems to ripple
        // along its length.
        double wave = Math.sin(distance * 1.8) * radius * 0.45;
        Vec3 leftEdge = center.m_82549_(right.m_82490_(-radius)).m_82549_(up.m_82490_(wave * 0.25));
        Vec3 rightEdge = center.m_82549_(right.m_82490_(radius)).m_82549_(up.m_82490_(-wave * 0.25));
        level.m_8767_(SOKATSUI_PARTICLE, leftEdge.f_82479_, leftEdge.f_82480_, leftEdge.f_82481_,
                3, 0.05, 0.05, 0.05, 0.012);
        level.m_8767_(SOKATSUI_PARTICLE, rightEdge.f_82479_, rightEdge.f_82480_, rightEdge.f_82481_,
                3, 0.05, 0.05, 0.05, 0.012);
        if (evolved) {
            Vec3 upper = center.m_82549_(up.m_82490_(radius * 0.55));
            level.m_8767_(SOKATSUI_CORE_PARTICLE, upper.f_82479_, upper.f_82480_, upper.f_82481_,
                    3, 0.05, 0.05, 0.05, 0.012);
        }
    }

    /**
     * Moving orb for Shakahho, with each particle spread scaled by radius.
     */
    private static void spawnRedEnergyOrb(ServerLevel level, Vec3 center, double radius) {
        level.m_8767_(SHAKAHHO_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                12, radius * 0.20, radius * 0.20, radius * 0.20, 0.025);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                3, radius * 0.12, radius * 0.12, radius * 0.12, 0.02);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, radius * 0.08, radius * 0.08, radius * 0.08, 0.005);
    }

    /**
     * Explosion of half-size 2.35: targets within 1 block of center take 18 damage and 1.05
     * knockback, others take 12 and 0.70, all with 4 seconds of fire; targets already in
     * hitEntities are skipped.
     */
    private static void explodeShakahho(ServerPlayer player, ServerLevel level, Vec3 center, Vec3 direction, Set<Integer> hitEntities) {
        level.m_8767_(SHAKAHHO_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                36, 0.85, 0.85, 0.85, 0.09);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 0.7, 0.7, 0.7, 0.08);
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_,
                18, 0.55, 0.55, 0.55, 0.08);

        AABB blast = new AABB(center, center).m_82400_(2.35);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, blast,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            if (!hitEntities.add(target.m_19879_())) {
                continue;
            }

            double distance = Math.sqrt(target.m_20238_(center));
            float damage = distance <= 1.0 ? 18.0F : 12.0F;
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
            target.m_20254_(4);
            Vec3 knockbackDirection = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.35, 0.0).m_82546_(center);
            // A target centred on the blast is pushed along the cast direction, so the
            // normalisation never gets a zero vector.
            if (knockbackDirection.m_82556_() < 0.0001) {
                knockbackDirection = direction;
            }
            knockbackDirection = knockbackDirection.m_82541_().m_82490_(distance <= 1.0 ? 1.05 : 0.70);
            target.m_5997_(knockbackDirection.f_82479_, 0.18, knockbackDirection.f_82481_);
        }
    }

    /**
     * Moving magma ball for Chikyu Seiren; four particle kinds with spreads scaled by radius.
     */
    private static void spawnMagmaBall(ServerLevel level, Vec3 center, double radius) {
        level.m_8767_(MAGMA_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                10, radius * 0.22, radius * 0.22, radius * 0.22, 0.02);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                5, radius * 0.18, radius * 0.18, radius * 0.18, 0.03);
        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, radius * 0.12, radius * 0.12, radius * 0.12, 0.01);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, radius * 0.16, radius * 0.16, radius * 0.16, 0.01);
    }

    /**
     * Larger, fixed-size burst drawn once at the first contact point.
     */
    private static void burstMagma(ServerLevel level, Vec3 center) {
        level.m_8767_(MAGMA_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 0.55, 0.55, 0.55, 0.07);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                18, 0.5, 0.5, 0.5, 0.08);
        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_, center.f_82481_,
                6, 0.35, 0.35, 0.35, 0.04);
    }

    /**
     * Splash of half-size 1.65 at the contact point: any target not already hit takes 7 damage, 3
     * seconds of fire and a small forward push.
     */
    private static void damageMagmaSplash(ServerPlayer player, ServerLevel level, Vec3 center, Vec3 direction, Set<Integer> hitEntities) {
        AABB splash = new AABB(center, center).m_82400_(1.65);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, splash,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            if (!hitEntities.add(target.m_19879_())) {
                continue;
            }

            target.m_6469_(player.m_269291_().m_269075_(player), 7.0F);
            target.m_20254_(3);
            Vec3 knockback = direction.m_82490_(0.35);
            target.m_5997_(knockback.f_82479_, 0.08, knockback.f_82481_);
        }
    }

    /**
     * Draws a fist as a central puff plus five knuckle points in the right/up frame, with every
     * offset multiplied by scale.
     */
    private static void spawnAirFist(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double scale) {
        level.m_8767_(AIR_FIST_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                6, 0.18 * scale, 0.18 * scale, 0.18 * scale, 0.02);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, 0.12 * scale, 0.12 * scale, 0.12 * scale, 0.01);

        Vec3[] knuckles = {
                center.m_82549_(right.m_82490_(-0.42 * scale)).m_82549_(up.m_82490_(0.22 * scale)),
                center.m_82549_(right.m_82490_(-0.14 * scale)).m_82549_(up.m_82490_(0.30 * scale)),
                center.m_82549_(right.m_82490_(0.14 * scale)).m_82549_(up.m_82490_(0.30 * scale)),
                center.m_82549_(right.m_82490_(0.42 * scale)).m_82549_(up.m_82490_(0.22 * scale)),
                center.m_82549_(up.m_82490_(-0.18 * scale))
        };

        for (Vec3 knuckle : knuckles) {
            level.m_8767_(AIR_FIST_PARTICLE, knuckle.f_82479_, knuckle.f_82480_, knuckle.f_82481_,
                    3, 0.05, 0.05, 0.05, 0.008);
        }
    }

    /**
     * Accepts a living target other than the player when its offset from the player, normalised,
     * lines up with direction above 0.35, a wider cone than Kurohitsugi's 0.72; a target at the
     * player's exact position is accepted.
     */
    private static boolean isValidRootTarget(ServerPlayer player, LivingEntity target, Vec3 direction) {
        if (!target.m_6084_() || target.m_5833_() || target == player) {
            return false;
        }

        Vec3 toTarget = target.m_20182_().m_82546_(player.m_20182_());
        if (toTarget.m_82556_() < 0.0001) {
            return true;
        }

        return toTarget.m_82541_().m_82526_(direction) > 0.35;
    }

    /**
     * Draws a straight line of orange dust from start to end with a small vertical sine wave,
     * using at least 8 segments and about 3 per block, so a 5-block root gets 15.
     */
    private static void drawOrangeRoot(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 path = end.m_82546_(start);
        int samples = Math.max(8, (int) (path.m_82553_() * 3.0));
        Vec3 step = path.m_82490_(1.0 / samples);
        for (int i = 0; i <= samples; i++) {
            Vec3 point = start.m_82549_(step.m_82490_(i));
            double wave = Math.sin(i * 0.9) * 0.08;
            level.m_8767_(ORANGE_ROOT_PARTICLE, point.f_82479_, point.f_82480_ + wave, point.f_82481_,
                    2, 0.035, 0.035, 0.035, 0.01);
            if (i % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_ + wave, point.f_82481_,
                        1, 0.02, 0.02, 0.02, 0.01);
            }
        }
    }

    /**
     * Plain Cero is a fixed 12-block beam with radius 0.55 and 5 damage, starting 0.32 below the
     * eyes; the evolved Cero scales with skill level.
     */
    private static void castCero(ServerPlayer player, Vec3 lookDirection, boolean evolved, int skillLevel) {
        if (!evolved) {
            castLinearReiatsuBeam(player, lookDirection, 12.0, 0.55, 5.0F, 4,
                    CERO_PARTICLE, ParticleTypes.f_123810_, -0.32);
            return;
        }

        // Evolution steps are (skillLevel - 10) / 5 clamped to 0..5; level 27 gives 3 steps, so
        // range 22.8, radius 2.11, damage 15 and 28 particles, and level 35 or more reaches the
        // cap of 5.
        int evolutionSteps = Math.max(0, Math.min(5, (skillLevel - 10) / 5));
        double range = 18.0 + evolutionSteps * 1.6;
        double radius = 1.45 + evolutionSteps * 0.22;
        float damage = 9.0F + evolutionSteps * 2.0F;
        int particles = 16 + evolutionSteps * 4;
        castLinearReiatsuBeam(player, lookDirection, range, radius, damage, particles,
                CERO_BIG_PARTICLE, ParticleTypes.f_123810_, -0.32);
    }

    /**
     * Queues a Cero Bala projectile starting just below and in front of the eyes and draws its
     * first frame; travel and damage happen in tickCeroBalaProjectiles.
     */
    private static void castCeroBala(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, -0.24, 0.0).m_82549_(direction.m_82490_(0.85));
        PENDING_CERO_BALA.add(new PendingCeroBala(level, player.m_20148_(), origin, direction));
        drawCeroBalaProjectile(level, origin);
    }

    /**
     * Moves each projectile 1.35 blocks per tick along its fixed direction and removes it when its
     * caster is not found, after 18 moves, when a block is in the way, or on its first living
     * target.
     */
    private static void tickCeroBalaProjectiles() {
        Iterator<PendingCeroBala> iterator = PENDING_CERO_BALA.iterator();
        while (iterator.hasNext()) {
            PendingCeroBala projectile = iterator.next();
            ServerPlayer player = projectile.level.m_7654_().m_6846_().m_11259_(projectile.casterId);
            // age is read and then incremented, so ages 0 to 17 move and the next tick removes the
            // projectile; the longest flight is 18 moves, about 24.3 blocks.
            if (player == null || projectile.age++ >= 18) {
                iterator.remove();
                continue;
            }

            Vec3 nextPosition = projectile.position.m_82549_(projectile.direction.m_82490_(1.35));
            // The block check covers the whole segment from the current to the next position, so a
            // wall between steps still stops it; the impact is drawn at the hit point.
            HitResult blockHit = projectile.level.m_45547_(new ClipContext(projectile.position, nextPosition,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
                drawCeroBalaImpact(projectile.level, blockHit.m_82450_());
                iterator.remove();
                continue;
            }

            projectile.position = nextPosition;
            drawCeroBalaProjectile(projectile.level, projectile.position);

            AABB hitbox = new AABB(projectile.position, projectile.position).m_82400_(0.48);
            List<LivingEntity> targets = projectile.level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            if (targets.isEmpty()) {
                continue;
            }

            // Only the first listed target is hit, for 4 damage and a 0.28 push, and the
            // projectile is removed.
            LivingEntity target = targets.get(0);
            target.m_6469_(player.m_269291_().m_269075_(player), 4.0F);
            Vec3 knockback = projectile.direction.m_82490_(0.28);
            target.m_5997_(knockback.f_82479_, 0.04, knockback.f_82481_);
            drawCeroBalaImpact(projectile.level, projectile.position);
            iterator.remove();
        }
    }

    /**
     * Per-tick frame drawn at the projectile's current position.
     */
    private static void drawCeroBalaProjectile(ServerLevel level, Vec3 position) {
        level.m_8767_(CERO_PARTICLE, position.f_82479_, position.f_82480_, position.f_82481_,
                10, 0.07, 0.07, 0.07, 0.018);
        level.m_8767_(ParticleTypes.f_123810_, position.f_82479_, position.f_82480_, position.f_82481_,
                2, 0.025, 0.025, 0.025, 0.01);
    }

    /**
     * Impact burst, wider and faster than the per-tick frame.
     */
    private static void drawCeroBalaImpact(ServerLevel level, Vec3 position) {
        level.m_8767_(CERO_PARTICLE, position.f_82479_, position.f_82480_, position.f_82481_,
                18, 0.18, 0.18, 0.18, 0.055);
        level.m_8767_(ParticleTypes.f_123810_, position.f_82479_, position.f_82480_, position.f_82481_,
                5, 0.08, 0.08, 0.08, 0.025);
    }

    /**
     * A 28-block beam in 0.5 steps with a 2.85 hitbox. It hits every target at the first point
     * that touches any, stops there, and explodes at the last target hit, or at full range when
     * nothing is hit.
     */
    private static void castGranReyCero(ServerPlayer player, Vec3 lookDirection) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, -0.28, 0.0).m_82549_(direction.m_82490_(0.8));
        Set<Integer> hitEntities = new HashSet<>();
        double range = 28.0;
        double step = 0.5;
        double radius = 2.85;
        Vec3 explosionPoint = origin.m_82549_(direction.m_82490_(range));

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 point = origin.m_82549_(direction.m_82490_(distance));
            // pulse swings between 0.64 and 1.0 with distance, which varies the particle spread
            // along the beam.
            double pulse = 0.82 + Math.sin(distance * 0.75) * 0.18;
            level.m_8767_(GRAN_REY_CERO_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                    24, radius * 0.18 * pulse, radius * 0.18 * pulse, radius * 0.18 * pulse, 0.035);
            level.m_8767_(GRAN_REY_CERO_CORE_PARTICLE, point.f_82479_, point.f_82480_, point.f_82481_,
                    9, radius * 0.08, radius * 0.08, radius * 0.08, 0.02);
            if (distance % 1.5 < step) {
                level.m_8767_(ParticleTypes.f_123799_, point.f_82479_, point.f_82480_, point.f_82481_,
                        4, radius * 0.10, radius * 0.10, radius * 0.10, 0.015);
            }

            AABB hitbox = new AABB(point, point).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                if (hitEntities.add(target.m_19879_())) {
                    target.m_6469_(player.m_269291_().m_269075_(player), 34.0F);
                    Vec3 knockback = direction.m_82490_(1.65);
                    target.m_5997_(knockback.f_82479_, 0.25, knockback.f_82481_);
                    // explosionPoint follows each newly hit target, so when several are hit at the
                    // same point it ends on the last one in query order.
                    explosionPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
                }
            }

            if (!targets.isEmpty()) {
                break;
            }
        }

        // The explosion gets the same hitEntities set, so targets the beam already hit take no
        // damage from it.
        explodeGranReyCero(player, level, explosionPoint, direction, hitEntities);
    }

    /**
     * Blast of half-size 5.2 horizontally and 3.38 vertically: targets not yet hit take 28 damage
     * and 1.35 horizontal knockback away from center, or along the beam when a target sits at
     * center.
     */
    private static void explodeGranReyCero(ServerPlayer player, ServerLevel level, Vec3 center, Vec3 direction, Set<Integer> hitEntities) {
        double radius = 5.2;
        level.m_8767_(GRAN_REY_CERO_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                150, radius * 0.35, radius * 0.28, radius * 0.35, 0.16);
        level.m_8767_(GRAN_REY_CERO_CORE_PARTICLE, center.f_82479_, center.f_82480_, center.f_82481_,
                70, radius * 0.22, radius * 0.18, radius * 0.22, 0.10);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                4, radius * 0.12, radius * 0.08, radius * 0.12, 0.0);
        level.m_8767_(ParticleTypes.f_123799_, center.f_82479_, center.f_82480_, center.f_82481_,
                55, radius * 0.25, radius * 0.18, radius * 0.25, 0.05);

        AABB blast = new AABB(center, center).m_82377_(radius, radius * 0.65, radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, blast,
                target -> target.m_6084_() && !target.m_5833_() && target != player);
        for (LivingEntity target : targets) {
            if (!hitEntities.add(target.m_19879_())) {
                continue;
            }

            target.m_6469_(player.m_269291_().m_269075_(player), 28.0F);
            Vec3 knockback = target.m_20182_().m_82546_(center);
            if (knockback.m_82556_() < 0.0001) {
                knockback = direction;
            }
            knockback = new Vec3(knockback.f_82479_, 0.0, knockback.f_82481_).m_82541_().m_82490_(1.35);
            target.m_5997_(knockback.f_82479_, 0.22, knockback.f_82481_);
        }
    }

    /**
     * Moves one pellet 13 blocks in 0.65 steps without stopping at hits. Each touch deals 3 damage
     * and 2 seconds of fire, but hitCounts caps each target at 3 hits across all pellets of the
     * cast, so 9 damage at most.
     */
    private static void castFirePellet(ServerPlayer player, Vec3 origin, Vec3 direction, Map<Integer, Integer> hitCounts) {
        ServerLevel level = player.m_284548_();
        double range = 13.0;
        double step = 0.65;
        double radius = 0.28;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 point = origin.m_82549_(direction.m_82490_(distance));
            level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_,
                    2, 0.04, 0.04, 0.04, 0.01);
            // A second particle kind appears on about every other step, where distance modulo 1.3
            // is under the step size.
            if (distance % 1.3 < step) {
                level.m_8767_(ParticleTypes.f_123762_, point.f_82479_, point.f_82480_, point.f_82481_,
                        1, 0.025, 0.025, 0.025, 0.005);
            }

            AABB hitbox = new AABB(point, point).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                int hits = hitCounts.getOrDefault(target.m_19879_(), 0);
                if (hits >= 3) {
                    continue;
                }

                hitCounts.put(target.m_19879_(), hits + 1);
                target.m_6469_(player.m_269291_().m_269075_(player), 3.0F);
                target.m_20254_(2);
            }
        }
    }

    /**
     * Shared straight beam for Byakurai and Cero: it steps 0.55 from just in front of the eyes,
     * shifted by eyeYOffset, and hits each target once per cast with the given damage and
     * knockback scaled by radius.
     */
    private static void castLinearReiatsuBeam(ServerPlayer player, Vec3 lookDirection, double range, double radius,
            float damage, int particleCount, Object primaryParticle, Object secondaryParticle, double eyeYOffset) {
        Vec3 direction = safeDirection(lookDirection, player.m_20154_());
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_146892_().m_82520_(0.0, eyeYOffset, 0.0).m_82549_(direction.m_82490_(0.7));
        Set<Integer> hitEntities = new HashSet<>();
        double step = 0.55;

        for (double distance = 0.0; distance <= range; distance += step) {
            Vec3 point = origin.m_82549_(direction.m_82490_(distance));
            // Particles are passed as Object: the primary is drawn only when it is a
            // DustParticleOptions, and a non-dust secondary draws a single f_123810_ particle
            // instead.
            if (primaryParticle instanceof DustParticleOptions dust) {
                level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_,
                        particleCount, radius * 0.14, radius * 0.14, radius * 0.14, 0.02);
            }
            // Secondary particles appear on about every other step, where distance modulo 1.1 is
            // under 0.55.
            if (distance % 1.1 < step) {
                if (secondaryParticle instanceof DustParticleOptions secondaryDust) {
                    level.m_8767_(secondaryDust, point.f_82479_, point.f_82480_, point.f_82481_,
                            Math.max(1, particleCount / 2), radius * 0.09, radius * 0.09, radius * 0.09, 0.012);
                } else {
                    level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_,
                            1, 0.03, 0.03, 0.03, 0.01);
                }
            }

            AABB hitbox = new AABB(point, point).m_82400_(radius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, hitbox,
                    target -> target.m_6084_() && !target.m_5833_() && target != player);
            for (LivingEntity target : targets) {
                if (hitEntities.add(target.m_19879_())) {
                    target.m_6469_(player.m_269291_().m_269075_(player), damage);
                    // Knockback scales with beam radius: standing Byakurai's 1.65 gives about
                    // 1.07, and plain Cero's 0.55 gives about 0.36.
                    Vec3 knockback = direction.m_82490_(radius * 0.65);
                    target.m_5997_(knockback.f_82479_, 0.08, knockback.f_82481_);
                }
            }
        }
    }

    /**
     * Prefers the client direction, then the fallback, then +z, and returns the chosen vector
     * normalised so casts can scale it by block distances.
     */
    private static Vec3 safeDirection(Vec3 direction, Vec3 fallback) {
        Vec3 selected = isUsableDirection(direction) ? direction : fallback;
        if (!isUsableDirection(selected)) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return selected.m_82541_();
    }

    /**
     * Builds a sideways axis from direction and the world up axis; if that comes out near zero,
     * the x axis is used instead, and the result is normalised for the right/up frames.
     */
    private static Vec3 perpendicularRight(Vec3 direction) {
        Vec3 right = direction.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() < 0.0001) {
            right = direction.m_82537_(new Vec3(1.0, 0.0, 0.0));
        }
        return right.m_82541_();
    }

    /**
     * A direction is usable when it is non-null, every component is finite, and its m_82556_ value
     * is above 0.0001.
     */
    private static boolean isUsableDirection(Vec3 direction) {
        return direction != null
                && Double.isFinite(direction.f_82479_)
                && Double.isFinite(direction.f_82480_)
                && Double.isFinite(direction.f_82481_)
                && direction.m_82556_() > 0.0001;
    }

    /**
     * An in-flight Cero Bala: the level, caster UUID and direction are fixed at cast time, while
     * position and age change each tick, with age starting at 0.
     */
    private static class PendingCeroBala {
        private final ServerLevel level;
        private final UUID casterId;
        private final Vec3 direction;
        private Vec3 position;
        private int age;

        private PendingCeroBala(ServerLevel level, UUID casterId, Vec3 position, Vec3 direction) {
            this.level = level;
            this.casterId = casterId;
            this.position = position;
            this.direction = direction;
        }
    }

    /**
     * A queued Kurohitsugi: the level and coffin box to use, the caster UUID used both to exclude
     * the caster from the pull and to find the caster at close, and the absolute level game time
     * at which it closes.
     */
    private record PendingKurohitsugi(ServerLevel level, Vec3 center, double halfWidth, double height, UUID casterId, long closeTick) {
    }
}
