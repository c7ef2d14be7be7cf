// Stand-in for the host class net.minecraft.world.entity.Mob: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected int f_21364_;
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D);
    }

    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (spawnType == MobSpawnType.SPAWNER) {
            return true;
        }
        BlockPos below = pos.m_7495_();
        // The host asks the block below whether it is a valid spawn for the type, but this stub
        // only needs a non-empty collision shape below and a Level.
        return level instanceof Level world && !world.m_8055_(below).m_60812_(world, below).m_83281_();
    }

    // AI on the server: despawn check, then target selector, goal selector, navigation and look control.
    @Override
    protected void aiStep() {
        super.aiStep();
        if (m_9236_().f_46443_) {
            return;
        }
        checkDespawn();
        if (!noAi && !m_213877_()) {
            f_21346_.tick();
            f_21345_.tick();
            navigation.tick();
            lookControl.tick();
        }
    }

    private void checkDespawn() {
        if (this instanceof Enemy && m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            m_146870_();
            return;
        }
        if (persistenceRequired) {
            return;
        }
        // The host also despawns at random beyond 32 blocks after a long idle time, but this stub
        // removes only past 128 blocks or in peaceful.
        double nearest = -1.0D;
        for (Player player : m_9236_().m_6907_()) {
            double d = m_20280_(player);
            if (!player.m_5833_() && (nearest < 0.0D || d < nearest)) {
                nearest = d;
            }
        }
        if (nearest > 128.0D * 128.0D && m_6785_(nearest)) {
            m_146870_();
        }
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            this.target = event.getNewTarget();
        }
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances[slot.ordinal()] = chance;
    }

    // Each equipped stack drops with its slot's chance (0.085 unless set).
    @Override
    protected void dropCustomDeathLoot(DamageSource source) {
        super.dropCustomDeathLoot(source);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            // Unlike the host, this ignores looting, recent hits, the vanishing curse and chances
            // above 1, and it never randomizes durability.
            if (!stack.m_41619_() && m_217043_().m_188501_() < dropChances[slot.ordinal()]) {
                m_5552_(stack, 0.0F);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The host first handles leads and name tags before it calls m_6071_, but this stub goes
        // straight to it.
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
    }

    // As the host's: no default equipment here (subclasses that want it call m_213945_ themselves).
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData,
            CompoundTag tag) {
        return spawnData;
    }

    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) {
            return null;
        }
        T created = type.m_20615_(m_9236_());
        if (created == null) {
            return null;
        }
        Mob mob = created;
        // The host also copies baby state and invulnerability, but this stub does not.
        mob.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        mob.noAi = noAi;
        mob.persistenceRequired = persistenceRequired;
        if (getCustomName() != null) {
            mob.m_6593_(getCustomName());
            mob.m_20340_(isCustomNameVisible());
        }
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = m_6844_(slot);
                if (!stack.m_41619_()) {
                    mob.m_8061_(slot, stack.m_41777_());
                    mob.m_21409_(slot, dropChances[slot.ordinal()]);
                    m_8061_(slot, ItemStack.f_41583_);
                }
            }
        }
        m_9236_().m_7967_(mob);
        m_146870_();
        return created;
    }
}
