/*
 * Runs the Kyoka Suigetsu abilities on the server, keeping all of their state as tags in each
 * player's persistent data. prepareCounter opens a 120-tick window. During it, hurt and
 * harmful-effect events on a player holding the shikai are turned back onto an attacker, who is
 * remembered by UUID, and the player is moved 1.4 blocks behind them. toggleCloneInvisibility
 * spawns a clone, hides the player for 100 ticks and points nearby mobs at the clone. onLivingTick
 * keeps this going and ends it on timeout, when m_6084_ fails or when the blade is no longer held.
 */
package com.landavex.item;

import com.landavex.Bleach_mod;
import com.landavex.entity.KyokaPlayerCloneEntity;
import com.landavex.fx.KyokaMirrorBreakFx;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "bleach_mod")
public final class KyokaSuigetsuAbilityHandler {
    /**
     * These keys carry all of the handler's state between events; the class itself has no mutable
     * fields.
     */
    private static final String ACTIVE_TAG = "BleachKyokaSuigetsuActive";
    private static final String COUNTER_UNTIL_TAG = "BleachKyokaCounterUntil";
    private static final String EXCHANGE_ATTACKER_UUID_TAG = "BleachKyokaExchangeAttacker";
    private static final String CLONE_INVISIBLE_UNTIL_TAG = "BleachKyokaCloneInvisibleUntil";
    private static final String CLONE_UUID_TAG = "BleachKyokaCloneUuid";
    /**
     * 120 ticks. prepareCounter stores the level time plus this value, and isDamageExchangeActive
     * treats that end tick as still inside the window.
     */
    private static final int COUNTER_TICKS = 6 * 20;
    /**
     * Clone invisibility lasts 100 ticks from the toggle unless it is cleared earlier.
     */
    private static final int CLONE_INVISIBILITY_TICKS = 100;
    private static final DustParticleOptions KYOKA_PARTICLE =
            new DustParticleOptions(new Vector3f(0.72F, 0.45F, 1.0F), 1.25F);

    private KyokaSuigetsuAbilityHandler() {
    }

    public static boolean isKyokaShikai(ItemStack stack) {
        return stack.m_150930_(Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
    }

    public static boolean isHoldingKyokaShikai(Player player) {
        return isKyokaShikai(player.m_21205_()) || isKyokaShikai(player.m_21206_());
    }

    /**
     * An absent flag reads as false, so the first call stores and returns true. The particle burst
     * is larger when switching on (42 and 10 particles) than when switching off (20 and 4).
     */
    public static boolean toggleActive(ServerPlayer player) {
        boolean active = !player.getPersistentData().m_128471_(ACTIVE_TAG);
        player.getPersistentData().m_128379_(ACTIVE_TAG, active);
        spawnKyokaFx(player.m_284548_(),
                player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D),
                active);
        return active;
    }

    /**
     * Removes the flag, the counter window and the remembered attacker, then removes any clone
     * without the mirror-break effect.
     */
    public static void deactivateForMugetsu(ServerPlayer player) {
        player.getPersistentData().m_128473_(ACTIVE_TAG);
        player.getPersistentData().m_128473_(COUNTER_UNTIL_TAG);
        player.getPersistentData().m_128473_(EXCHANGE_ATTACKER_UUID_TAG);
        clearCloneInvisibility(player, false);
    }

    /**
     * Calling again while a window is open restarts it from the current time rather than adding to
     * it; at time 1000 the window runs to 1120.
     */
    public static void prepareCounter(ServerPlayer player) {
        player.getPersistentData().m_128356_(
                COUNTER_UNTIL_TAG,
                player.m_9236_().m_46467_() + COUNTER_TICKS);
        spawnKyokaFx(player.m_284548_(),
                player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D),
                true);
    }

    public static void toggleCloneInvisibility(ServerPlayer player) {
        // A second call while invisibility is still running ends it early, with the mirror-break
        // effect.
        if (isCloneInvisibilityActive(player)) {
            clearCloneInvisibility(player, true);
            return;
        }

        KyokaPlayerCloneEntity clone = Bleach_mod.KYOKA_PLAYER_CLONE.get().m_20615_(player.m_9236_());
        // If creation returns null, nothing is stored and the player stays visible.
        if (clone == null) {
            return;
        }
        clone.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        clone.m_146922_(player.m_146908_());
        clone.m_146926_(player.m_146909_());
        clone.f_20883_ = player.f_20883_;
        clone.f_20885_ = player.f_20885_;
        // f_20884_ and f_20886_ take the same player values as f_20883_ and f_20885_, and f_19860_
        // and f_19859_ take m_146909_ and m_146908_, so each pair on the clone starts equal.
        clone.f_20884_ = player.f_20883_;
        clone.f_20886_ = player.f_20885_;
        clone.f_19860_ = player.m_146909_();
        clone.f_19859_ = player.m_146908_();
        clone.m_20242_(true);
        clone.m_20331_(true);
        clone.m_20225_(true);
        clone.m_6593_(player.m_5446_());
        clone.m_20340_(true);
        clone.setOwner(player.m_20148_(), player.m_36316_().getName());
        player.m_284548_().m_7967_(clone);

        // The UUID is stored only after the clone is added to the level; getClone later finds it
        // by this UUID.
        player.getPersistentData().m_128362_(CLONE_UUID_TAG, clone.m_20148_());
        player.getPersistentData().m_128356_(
                CLONE_INVISIBLE_UNTIL_TAG,
                player.m_9236_().m_46467_() + CLONE_INVISIBILITY_TICKS);
        player.m_6842_(true);
        // Mobs are redirected once here; onLivingTick repeats this every 10 ticks while the
        // invisibility lasts.
        redirectNearbyMobsToClone(player, clone);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // An absent tag reads as 0, which means no clone invisibility is running.
        long invisibleUntil = player.getPersistentData().m_128454_(CLONE_INVISIBLE_UNTIL_TAG);
        if (invisibleUntil <= 0L) {
            return;
        }
        // Expiry is checked before the other conditions, so a timed-out invisibility ends with the
        // mirror-break effect even if the blade was dropped on the same tick.
        if (player.m_9236_().m_46467_() >= invisibleUntil) {
            clearCloneInvisibility(player, true);
            return;
        }
        if (!player.m_6084_() || !isHoldingKyokaShikai(player)) {
            clearCloneInvisibility(player, false);
            return;
        }

        // m_6842_(true) is set again on every tick of the window.
        player.m_6842_(true);
        // On every 10th value of f_19797_ mobs are pointed at the clone. If the clone cannot be
        // found or is not a LivingEntity, mobs targeting the player are cleared instead.
        if (player.f_19797_ % 10 == 0) {
            Entity clone = getClone(player);
            if (clone instanceof LivingEntity livingClone) {
                redirectNearbyMobsToClone(player, livingClone);
            } else {
                clearMobTargets(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isHoldingKyokaShikai(player)) {
            return;
        }
        // Outside the counter window, hits land on the player normally.
        if (!isDamageExchangeActive(player)) {
            return;
        }
        LivingEntity attacker = getLivingAttacker(event);
        // Falls back to the last remembered attacker when the damage source names no living
        // entity.
        if (attacker == null) {
            attacker = getStoredExchangeAttacker(player);
        }
        if (attacker == null || attacker == player || !attacker.m_6084_()) {
            return;
        }
        rememberExchangeAttacker(player, attacker);
        teleportBehind(player, attacker);
        // The attacker takes the same amount through a source from the player's m_269291_. The
        // original hurt is then cancelled, so the player takes none of it.
        attacker.m_6469_(player.m_269291_().m_269425_(), event.getAmount());
        spawnKyokaFx(player.m_284548_(),
                attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.5D, 0.0D),
                true);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player) ||
                !isHoldingKyokaShikai(player) ||
                !isDamageExchangeActive(player)) {
            return;
        }
        // Tries, in order, the effect source, a projectile source's owner, the remembered attacker
        // if m_6084_ holds, and then the nearest living entity in range.
        LivingEntity attacker = getEffectAttacker(event, player);
        if (attacker == null || attacker == player || !attacker.m_6084_()) {
            return;
        }
        MobEffectInstance effect = event.getEffectInstance();
        // Only HARMFUL effects are turned back; beneficial and neutral ones stay on the player.
        if (effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) {
            return;
        }
        // This event fires once the effect is added, so the effect is removed from the player
        // before a copy goes to the attacker.
        player.m_21195_(effect.m_19544_());
        rememberExchangeAttacker(player, attacker);
        teleportBehind(player, attacker);
        attacker.m_7292_(new MobEffectInstance(effect));
        spawnKyokaFx(player.m_284548_(),
                attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.5D, 0.0D),
                true);
    }

    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player) ||
                !isHoldingKyokaShikai(player) ||
                !isDamageExchangeActive(player)) {
            return;
        }
        MobEffectInstance effect = event.getEffectInstance();
        if (effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) {
            return;
        }

        // Harmful effects are passed on to the likely attacker and never reach the player.
        LivingEntity attacker = getStoredExchangeAttacker(player);
        // A remembered attacker that cannot be found or fails m_6084_ is replaced by the nearest
        // candidate.
        if (attacker == null || !attacker.m_6084_()) {
            attacker = nearestLikelyAttacker(player);
        }
        if (attacker != null && attacker != player && attacker.m_6084_()) {
            attacker.m_7292_(new MobEffectInstance(effect));
            spawnKyokaFx(player.m_284548_(),
                    attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.5D, 0.0D),
                    true);
        }
        // DENY is set even when no attacker is found, so the harmful effect never reaches the
        // player during the window.
        event.setResult(Event.Result.DENY);
    }

    /**
     * The window includes its end tick: with counterUntil 1120, time 1120 is active and 1121 is
     * not. On the first check past the end the tag is removed, so later calls return false early.
     */
    private static boolean isDamageExchangeActive(ServerPlayer player) {
        long counterUntil = player.getPersistentData().m_128454_(COUNTER_UNTIL_TAG);
        if (counterUntil <= 0L) {
            return false;
        }
        if (player.m_9236_().m_46467_() <= counterUntil) {
            return true;
        }
        player.getPersistentData().m_128473_(COUNTER_UNTIL_TAG);
        return false;
    }

    private static void rememberExchangeAttacker(ServerPlayer player, LivingEntity attacker) {
        player.getPersistentData().m_128362_(EXCHANGE_ATTACKER_UUID_TAG, attacker.m_20148_());
    }

    /**
     * Returns null when no UUID is stored, when no entity with it is found in the player's level,
     * or when that entity is not a LivingEntity.
     */
    private static LivingEntity getStoredExchangeAttacker(ServerPlayer player) {
        if (!player.getPersistentData().m_128403_(EXCHANGE_ATTACKER_UUID_TAG)) {
            return null;
        }
        Entity attacker = player.m_284548_()
                .m_8791_(player.getPersistentData().m_128342_(EXCHANGE_ATTACKER_UUID_TAG));
        return attacker instanceof LivingEntity livingAttacker ? livingAttacker : null;
    }

    /**
     * True only while the stored expiry is still ahead of the current level time; an absent tag
     * reads as 0.
     */
    private static boolean isCloneInvisibilityActive(ServerPlayer player) {
        long invisibleUntil = player.getPersistentData().m_128454_(CLONE_INVISIBLE_UNTIL_TAG);
        return invisibleUntil > player.m_9236_().m_46467_();
    }

    /**
     * With mirrorBreak, the effect spawns at the clone, or at the player when the clone cannot be
     * found. Both tags are then removed, and m_6842_ is reset to whether the player has effect
     * f_19609_.
     */
    private static void clearCloneInvisibility(ServerPlayer player, boolean mirrorBreak) {
        Entity clone = getClone(player);
        if (clone != null) {
            if (mirrorBreak) {
                KyokaMirrorBreakFx.spawn(player.m_284548_(), clone);
            }
            clone.m_146870_();
        } else if (mirrorBreak) {
            KyokaMirrorBreakFx.spawn(player.m_284548_(), player);
        }
        player.getPersistentData().m_128473_(CLONE_INVISIBLE_UNTIL_TAG);
        player.getPersistentData().m_128473_(CLONE_UUID_TAG);
        player.m_6842_(player.m_21023_(MobEffects.f_19609_));
    }

    private static Entity getClone(ServerPlayer player) {
        if (!player.getPersistentData().m_128403_(CLONE_UUID_TAG)) {
            return null;
        }
        UUID cloneUuid = player.getPersistentData().m_128342_(CLONE_UUID_TAG);
        return player.m_284548_().m_8791_(cloneUuid);
    }

    private static void redirectNearbyMobsToClone(ServerPlayer player, LivingEntity clone) {
        // Searches the player's bounding box grown by 24, 8 and 24. Every mob in it that passes
        // m_6084_ and fails m_5833_ is set to target the clone, including mobs that were not
        // targeting the player.
        AABB area = player.m_20191_().m_82377_(24.0D, 8.0D, 24.0D);
        List<Mob> mobs = player.m_284548_().m_6443_(
                Mob.class,
                area,
                candidate -> candidate.m_6084_() && !candidate.m_5833_());
        for (Mob mob : mobs) {
            mob.m_6710_(clone);
        }
    }

    private static void clearMobTargets(ServerPlayer player) {
        // Uses a wider box (32, 10, 32) and changes only mobs whose m_5448_ is this player,
        // setting their target to null.
        AABB area = player.m_20191_().m_82377_(32.0D, 10.0D, 32.0D);
        List<Mob> mobs = player.m_284548_().m_6443_(
                Mob.class,
                area,
                candidate -> candidate.m_5448_() == player);
        for (Mob mob : mobs) {
            mob.m_6710_(null);
        }
    }

    /**
     * Prefers the source's m_7639_ entity, then its direct entity, then the owner of a direct
     * projectile; returns null when none of these is a LivingEntity.
     */
    private static LivingEntity getLivingAttacker(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker) {
            return livingAttacker;
        }
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof LivingEntity livingDirect) {
            return livingDirect;
        }
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity projectileOwner) {
            return projectileOwner;
        }
        return null;
    }

    private static LivingEntity getEffectAttacker(MobEffectEvent.Added event, ServerPlayer player) {
        Entity source = event.getEffectSource();
        if (source instanceof LivingEntity livingSource) {
            return livingSource;
        }
        if (source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity projectileOwner) {
            return projectileOwner;
        }

        LivingEntity storedAttacker = getStoredExchangeAttacker(player);
        if (storedAttacker != null && storedAttacker.m_6084_()) {
            return storedAttacker;
        }
        return nearestLikelyAttacker(player);
    }

    /**
     * Picks the entity with the smallest m_20280_ to the player within a box grown by 12, 6 and
     * 12. Ties keep the first one found, and an empty box gives null.
     */
    private static LivingEntity nearestLikelyAttacker(ServerPlayer player) {
        AABB area = player.m_20191_().m_82377_(12.0D, 6.0D, 12.0D);
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        List<LivingEntity> entities = player.m_284548_().m_6443_(
                LivingEntity.class,
                area,
                candidate -> candidate != player && candidate.m_6084_() && !candidate.m_5833_());
        for (LivingEntity entity : entities) {
            double distance = entity.m_20280_(player);
            if (distance < nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Moves the player 1.4 blocks from the attacker, against the horizontal part of the attacker's
     * m_20154_, turned to the attacker's m_146908_ while keeping the player's own m_146909_. For a
     * look of (0, 0, 1) the player lands at the attacker's position plus (0, 0, -1.4). If that
     * horizontal part is near zero (squared length below 0.0001), the direction from attacker to
     * player is used instead, with its vertical part kept. If both stand at one point, (0, 0, 1)
     * is used.
     */
    private static void teleportBehind(ServerPlayer player, LivingEntity attacker) {
        Vec3 look = attacker.m_20154_();
        Vec3 behind = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        if (behind.m_82556_() < 0.0001D) {
            behind = player.m_20182_().m_82546_(attacker.m_20182_());
        }
        if (behind.m_82556_() < 0.0001D) {
            behind = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 target = attacker.m_20182_().m_82549_(behind.m_82541_().m_82490_(1.4D));
        player.m_8999_(player.m_284548_(),
                target.f_82479_, target.f_82480_, target.f_82481_,
                attacker.m_146908_(), player.m_146909_());
    }

    /**
     * Two bursts at the same point, the tinted dust and f_123771_, with larger counts when active
     * (42 and 10) than when not (20 and 4).
     */
    private static void spawnKyokaFx(ServerLevel level, Vec3 center, boolean active) {
        level.m_8767_(
                KYOKA_PARTICLE,
                center.f_82479_, center.f_82480_, center.f_82481_,
                active ? 42 : 20,
                0.45D, 0.65D, 0.45D,
                0.02D);
        level.m_8767_(
                ParticleTypes.f_123771_,
                center.f_82479_, center.f_82480_, center.f_82481_,
                active ? 10 : 4,
                0.3D, 0.45D, 0.3D,
                0.018D);
    }
}
