/*
 * A hostile sword-carrying mob. It hunts hollow entities, Ulquiorra and players whose race check
 * reports hollow, and it sends soul-race players to the Soul Society dimension when they interact
 * with it. At spawn it gets one of six sealed swords at random. Entities of the SHINIGAMI type
 * also get a 1 in 8 chance to be shikai-capable. Each server tick, a capable, unreleased entity at
 * or below half health swaps its sealed sword for the matching shikai item, and the nested melee
 * goal reads the held item to lengthen its attack interval. Both flags are written to saved data
 * and read back on load.
 */
package com.landavex.entity;

import com.landavex.Bleach_mod;
import com.landavex.dimension.BleachDimensions;
import com.landavex.entity.goal.SoulGuidanceGoal;
import com.landavex.player.PlayerRaceHandler;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class ShinigamiEntity extends Monster {
    /**
     * Bound for the capability roll: only a draw of 0 from 0..7 qualifies, which gives a 1 in 8
     * chance.
     */
    private static final int SHIKAI_CAPABLE_CHANCE = 8;
    private static final String SHIKAI_CAPABLE_TAG = "ShinigamiCanReleaseShikai";
    private static final String SHIKAI_RELEASED_TAG = "ShinigamiShikaiReleased";

    /**
     * Set when equipment is chosen or on load. Entities of other types built on this class stay
     * incapable, because the roll is guarded by a comparison with the SHINIGAMI registry entry.
     */
    private boolean shikaiCapable;
    /**
     * Becomes true only after a sword swap succeeds. On load it is also inferred from a held
     * shikai item.
     */
    private boolean shikaiReleased;
    
    public ShinigamiEntity(EntityType<? extends ShinigamiEntity> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 18;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    /**
     * Lower priority numbers win, so soul guidance at 1 outranks melee at 2, and strolling and
     * looking run only when neither is active. Target goals prefer whoever hurt it, then hollows
     * and Ulquiorra at equal priority, then hollow-race players.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SoulGuidanceGoal(this, 1.12D, 40.0D));
        this.f_21345_.m_25352_(2, new ShinigamiMeleeAttackGoal(this, 1.08D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, HollowEntity.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, UlquiorraEntity.class, true));
        // Selects only server-side players whose race check reports hollow. The 10 is the random
        // check interval, and the two flags require line of sight but not a reachable path.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                target -> target instanceof ServerPlayer player && PlayerRaceHandler.isHollow(player)
        ));
    }

    /**
     * Spawning goes through finalizeSpawn, which does not equip on its own, so the sword is
     * handed out here.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        this.m_213945_(this.m_217043_(), difficulty);
        return data;
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        Item[] swords = new Item[] {
                Bleach_mod.ZANGETSU.get(),
                Bleach_mod.HYORINMARU.get(),
                Bleach_mod.SODE_NO_SHIRAYUKI.get(),
                Bleach_mod.SAKANADE.get(),
                Bleach_mod.KYOKA_SUIGETSU.get(),
                Bleach_mod.NOZARASHI.get()
        };
        // Uniform pick over all six sealed swords. The zero chance set on the next line applies to
        // the main-hand slot regardless of which sword was picked.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(swords[random.m_188503_(swords.length)]));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        // Example: a SHINIGAMI-type entity that draws 0 from nextInt(8) becomes capable. Any other
        // type is false without drawing at all, because && short-circuits before the roll.
        this.shikaiCapable = this.m_6095_() == Bleach_mod.SHINIGAMI.get() && random.m_188503_(SHIKAI_CAPABLE_CHANCE) == 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs only on the server, only while alive, and only until a swap succeeds. Example: with
        // 40 max health, the release fires once health is 20 or below.
        if (!this.m_9236_().f_46443_ && this.m_6084_() && this.shikaiCapable && !this.shikaiReleased
                && this.m_21223_() <= this.m_21233_() * 0.5F) {
            this.releaseShikai();
        }
    }

    public boolean isShikaiReleased() {
        return this.shikaiReleased;
    }

    private void releaseShikai() {
        Item released = getShikaiFor(this.m_21205_().m_41720_());
        // A held item with no shikai mapping, such as a replaced sword, leaves shikaiReleased
        // false, so this check repeats on every tick while the entity stays at or below half
        // health.
        if (released == null) {
            return;
        }

        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(released));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        this.shikaiReleased = true;
        this.m_5496_(SoundEvents.f_11860_, 0.85F, 1.35F);
    }

    /**
     * Maps each sealed sword to its shikai counterpart by identity comparison with the registry
     * objects. Null means the item has no mapping.
     */
    private static Item getShikaiFor(Item sealed) {
        if (sealed == Bleach_mod.ZANGETSU.get()) return Bleach_mod.ZANGETSU_SHIKAI.get();
        if (sealed == Bleach_mod.HYORINMARU.get()) return Bleach_mod.HYORINMARU_SHIKAI.get();
        if (sealed == Bleach_mod.SODE_NO_SHIRAYUKI.get()) return Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get();
        if (sealed == Bleach_mod.SAKANADE.get()) return Bleach_mod.SAKANADE_SHIKAI.get();
        if (sealed == Bleach_mod.KYOKA_SUIGETSU.get()) return Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get();
        if (sealed == Bleach_mod.NOZARASHI.get()) return Bleach_mod.NOZARASHI_SHIKAI.get();
        return null;
    }

    /**
     * Sealed: 20 ticks. Released: 40 for NOZARASHI_SHIKAI, 36 for HYORINMARU_SHIKAI or
     * SODE_NO_SHIRAYUKI_SHIKAI, and 32 for the other three. The value is read from the currently
     * held item each time the melee goal asks.
     */
    private int getAttackIntervalTicks() {
        if (!this.shikaiReleased) {
            return 20;
        }

        Item weapon = this.m_21205_().m_41720_();
        if (weapon == Bleach_mod.NOZARASHI_SHIKAI.get()) {
            return 40;
        }
        if (weapon == Bleach_mod.HYORINMARU_SHIKAI.get()
                || weapon == Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get()) {
            return 36;
        }
        return 32;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(SHIKAI_CAPABLE_TAG, this.shikaiCapable);
        tag.m_128379_(SHIKAI_RELEASED_TAG, this.shikaiReleased);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Saves without the key roll the 1 in 8 chance again using the entity's own random source.
        // Saves with the key keep the stored value.
        this.shikaiCapable = tag.m_128441_(SHIKAI_CAPABLE_TAG)
                ? tag.m_128471_(SHIKAI_CAPABLE_TAG)
                : this.m_6095_() == Bleach_mod.SHINIGAMI.get() && this.f_19796_.m_188503_(SHIKAI_CAPABLE_CHANCE) == 0;
        // Either the saved flag or a held shikai item marks the entity as released, so an entity
        // loaded with a shikai sword never swaps a second time.
        this.shikaiReleased = tag.m_128471_(SHIKAI_RELEASED_TAG) || isShikai(this.m_21205_().m_41720_());
    }

    private static boolean isShikai(Item item) {
        return item == Bleach_mod.ZANGETSU_SHIKAI.get()
                || item == Bleach_mod.HYORINMARU_SHIKAI.get()
                || item == Bleach_mod.SODE_NO_SHIRAYUKI_SHIKAI.get()
                || item == Bleach_mod.SAKANADE_SHIKAI.get()
                || item == Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get()
                || item == Bleach_mod.NOZARASHI_SHIKAI.get();
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only server-side players match the ServerPlayer pattern. Off-hand calls and all other
        // players fall through to the default interaction.
        if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
            // A soul-race player who is not already in Soul Society makes the entity swing its
            // main arm and teleports the player. A player already there gets the default
            // interaction.
            if (PlayerRaceHandler.isSoul(serverPlayer) && !serverPlayer.m_9236_().m_46472_().equals(BleachDimensions.SOUL_SOCIETY)) {
                if (!this.m_9236_().f_46443_) {
                    this.m_21011_(InteractionHand.MAIN_HAND, true);
                    BleachDimensions.teleportSoulToSociety(serverPlayer);
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Standard melee attack whose interval comes from the owning entity, so releasing shikai slows
     * attacks without replacing the goal.
     */
    private static final class ShinigamiMeleeAttackGoal extends MeleeAttackGoal {
        private final ShinigamiEntity shinigami;

        private ShinigamiMeleeAttackGoal(ShinigamiEntity shinigami, double speedModifier, boolean followingTargetEvenIfNotSeen) {
            super(shinigami, speedModifier, followingTargetEvenIfNotSeen);
            this.shinigami = shinigami;
        }

        @Override
        protected int m_25566_() {
            return this.shinigami.getAttackIntervalTicks();
        }
    }
}
