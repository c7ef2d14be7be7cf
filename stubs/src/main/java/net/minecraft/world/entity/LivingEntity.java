// Stand-in for the host class net.minecraft.world.entity.LivingEntity: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private boolean swinging;
    private int swingTime;
    private float attackAnim;
    private float oAttackAnim;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = (supplier != null ? supplier : m_21183_().m_22265_()).createInstances();
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    public float m_21223_() {
        return health;
    }

    public float getHealth() {
        return m_21223_();
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float getMaxHealth() {
        return m_21233_();
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    /**
     * No LivingHealEvent is posted here, so nothing can change or cancel the amount, unlike Forge.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    public boolean m_142391_() {
        return true;
    }

    public boolean m_21255_() {
        return false;
    }

    // Effects: MobEffectEvent.Applicable (DENY blocks), then the effect is added or upgraded, then Added.
    public boolean m_7292_(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == Event.Result.DENY) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        MobEffectInstance oldCopy = old == null ? null : new MobEffectInstance(old);
        boolean changed;
        if (old == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(instance.m_19544_(), added);
            applyEffect(added);
            changed = true;
        } else {
            changed = old.update(instance);
            if (changed) {
                applyEffect(old);
            }
        }
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, oldCopy, instance, source));
        return changed;
    }

    public boolean m_21195_(MobEffect effect) {
        // No MobEffectEvent.Remove is posted in this stub, so removal cannot be cancelled as in
        // Forge; an effect running out in tickEffects also comes through here, with no Expired
        // event.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        unapplyEffect(removed);
        return true;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    private void applyEffect(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        AttributeInstance attribute = effect.getAttribute() == null ? null : m_21051_(effect.getAttribute());
        if (attribute != null) {
            effect.addModifier(attribute, instance.m_19564_());
            m_21153_(health);
        }
        if (effect == MobEffects.f_19617_) {
            absorption = Math.max(absorption, 4.0F * (instance.m_19564_() + 1));
        }
    }

    private void unapplyEffect(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        AttributeInstance attribute = effect.getAttribute() == null ? null : m_21051_(effect.getAttribute());
        if (attribute != null) {
            effect.removeModifier(attribute);
            m_21153_(health);
        }
        if (effect == MobEffects.f_19617_) {
            absorption = 0.0F;
        }
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = instance.m_19544_();
            int interval = Math.max(1, (effect == MobEffects.f_19605_ ? 50 : 40) >> instance.m_19564_());
            if (instance.m_19557_() % interval == 0) {
                if (effect == MobEffects.f_19605_ && health < m_21233_()) {
                    m_5634_(1.0F);
                } else if (effect == MobEffects.f_19615_) {
                    m_6469_(m_269291_().wither(), 1.0F);
                }
            }
            if (!instance.tick() && activeEffects.get(effect) == instance) {
                m_21195_(effect);
            }
        }
    }

    // Equipment
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return m_6844_(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        m_8061_(slot, stack);
    }

    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) {
                armor.add(m_6844_(slot));
            }
        }
        return armor;
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    private void updateSwingTime() {
        oAttackAnim = attackAnim;
        // The swing always lasts six ticks in this stub; Minecraft shortens or lengthens it with
        // haste and mining fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
    }

    public float m_21324_(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return oAttackAnim + delta * partialTick;
    }

    // The held and worn items' attribute modifiers follow the equipment, checked each tick.
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            // A slot counts as changed only when the stack object differs, and no
            // LivingEquipmentChangeEvent is posted; Minecraft compares the stacks' contents, and
            // Forge posts that event.
            if (previous == current) {
                continue;
            }
            if (!previous.m_41619_()) {
                modifiers(previous, slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = m_21051_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.getId());
                    }
                });
            }
            if (!current.m_41619_()) {
                modifiers(current, slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = m_21051_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.getId());
                        instance.m_22118_(modifier);
                    }
                });
            }
            lastEquipment.put(slot, current);
        }
    }

    /**
     * Only the item's own modifiers are read, not those in the stack's tag or added by
     * ItemAttributeModifierEvent, as Forge's ItemStack lookup does.
     */
    private static Multimap<Attribute, AttributeModifier> modifiers(ItemStack stack, EquipmentSlot slot) {
        return stack.m_41720_().m_7167_(slot);
    }

    // Tick: Entity's tick (tickCount, fire, freezing), the move by the motion, then invulnerability, effects, equipment, AI, travel.
    // LivingTickEvent is posted by the level before this tick runs.
    @Override
    public void m_8119_() {
        Vec3 before = m_20182_();
        super.m_8119_();
        moveByMotion();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        updateSwingTime();
        tickEffects();
        updateEquipmentModifiers();
        if (!m_21224_()) {
            aiStep();
            travel();
        }
        double dx = m_20185_() - before.f_82479_;
        double dz = m_20189_() - before.f_82481_;
        f_267362_.update((float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D), 0.4F);
    }

    protected void aiStep() {
    }

    // Gravity (also on the ground: the move finds the ground again, or a fall when it is gone) and drag.
    protected void travel() {
        Vec3 motion = m_20184_();
        double y = isNoGravity() ? motion.f_82480_ : (motion.f_82480_ - 0.08D) * 0.98D;
        // Drag ignores the block underfoot; Minecraft uses the block's friction times 0.91, which
        // gives 0.546 only on ordinary blocks, not on ice or slime.
        double drag = m_20096_() ? 0.546D : 0.91D;
        m_20334_(motion.f_82479_ * drag, y, motion.f_82481_ * drag);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Jump boost does not shorten the fall here; Minecraft also subtracts its amplifier plus
        // one from the distance.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) {
            return false;
        }
        return m_6469_(m_269291_().fall(), damage);
    }

    // Damage path: LivingAttackEvent, invulnerability, hurt frames, LivingHurtEvent, armour and
    // resistance, absorption, LivingDamageEvent, health, death.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) {
            return false;
        }
        // Shields are never checked in this stub, so a blocking entity still takes the hit.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        // Fire resistance here blocks only these two message ids; Minecraft blocks every source
        // tagged as fire, lava and fireballs included.
        if (isFire(source) && m_21023_(MobEffects.f_19607_)) {
            return false;
        }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
        }
        f_19864_ = true;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
        }
        Entity direct = source.m_7640_();
        if (direct != null && !source.bypassesArmor()) {
            knockback(0.4D, direct.m_20185_() - m_20185_(), direct.m_20189_() - m_20189_());
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    private static boolean isFire(DamageSource source) {
        return "onFire".equals(source.getMsgId()) || "inFire".equals(source.getMsgId());
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Armour items lose no durability here and protection enchantments reduce nothing, unlike
        // Minecraft.
        if (!source.bypassesArmor()) {
            float armor = (float) m_21133_(Attributes.f_22284_);
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float effective = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / (2.0F + toughness / 4.0F)));
            amount *= 1.0F - effective / 25.0F;
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !"genericKill".equals(source.getMsgId())) {
            amount = Math.max(0.0F, amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F);
        }
        float afterAbsorption = Math.max(amount - absorption, 0.0F);
        absorption = Math.max(0.0F, absorption - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        if (damage.getAmount() != 0.0F) {
            m_21153_(health - damage.getAmount());
        }
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted, unlike Forge, so listeners cannot change or cancel
        // knockback.
        strength *= 1.0D - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0D || x * x + z * z < 1.0E-5D) {
            return;
        }
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    // Death: LivingDeathEvent (cancelled = stays alive), drops through LivingDropsEvent, removal.
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        capturedDrops = new ArrayList<>();
        // Only the custom loot runs here; Minecraft also drops the loot table, equipment and
        // experience within the same capture.
        dropCustomDeathLoot(source);
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) {
            drops.forEach(m_9236_()::m_7967_);
        }
        // Removal is immediate in this stub; Minecraft keeps a dead mob for its death animation
        // and removes it twenty ticks later.
        m_146870_();
    }

    protected void dropCustomDeathLoot(DamageSource source) {
    }

    @Override
    public void m_6074_() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void m_6703_(LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    // Melee: ATTACK_DAMAGE as a mob attack.
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            m_19970_(this, target);
        }
        return hurt;
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Active effects and attribute values are neither saved nor loaded here; Minecraft stores
        // them under ActiveEffects and Attributes.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        return super.saveWithoutId(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
        absorption = tag.m_128457_("AbsorptionAmount");
    }
}
