// Stand-in for the host class net.minecraft.world.entity.Entity: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    private UUID uuid;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean customNameVisible;
    private Component customName;
    private int remainingFireTicks;
    private int ticksFrozen;
    private CompoundTag persistentData;
    protected List<ItemEntity> capturedDrops;

    public int f_19797_;
    public int f_19802_;
    public boolean f_19864_;
    public boolean f_19794_;
    public float f_19789_;
    public float f_19859_;
    public float f_19860_;
    protected final RandomSource f_19796_ = RandomSource.create();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.bb = makeBoundingBox();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    // Host: the synched data, which the host sends to the client copies.
    public SynchedEntityData getEntityData() {
        return f_19804_;
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public void m_8119_() {
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19797_++;
        // Fire-immune entities are not handled here: Minecraft burns their fire off four ticks at
        // a time without damage, while this stub damages every entity.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) {
                m_6469_(m_269291_().m_269549_(), 1.0F);
            }
            remainingFireTicks--;
        }
        // Freezing damages every entity here; in Minecraft only living entities take freeze
        // damage, during their own step.
        if (ticksFrozen > 0) {
            if (ticksFrozen >= m_146891_() && f_19797_ % 40 == 0) {
                m_6469_(m_269291_().freeze(), 1.0F);
            }
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
    }

    // The motion step of the subclasses that move themselves (living entities, thrown projectiles, items);
    // the base tick moves nothing.
    protected void moveByMotion() {
        if (!deltaMovement.equals(Vec3.f_82478_)) {
            move(deltaMovement);
        }
    }

    // Moves by the motion; without noPhysics a downward move stops on top of a non-air block or at the
    // level's bottom (landing applies fall damage).
    protected void move(Vec3 motion) {
        // Only the block straight below is checked, and only on downward moves; Minecraft collides
        // the whole bounding box with block shapes in every direction, so walls and ceilings stop
        // nothing in this stub.
        Vec3 next = position.m_82549_(motion);
        if (f_19794_ || motion.f_82480_ > 0.0D) {
            onGround = false;
            m_146884_(next);
            return;
        }
        BlockPos below = BlockPos.m_274561_(next.f_82479_, next.f_82480_ - 1.0E-3D, next.f_82481_);
        double top;
        if (next.f_82480_ <= level.m_141937_()) {
            top = level.m_141937_();
        } else if (!level.m_8055_(below).m_60795_()) {
            top = below.m_123342_() + 1.0D;
        } else {
            f_19789_ -= (float) motion.f_82480_;
            onGround = false;
            m_146884_(next);
            return;
        }
        float fallen = f_19789_ + (float) (position.f_82480_ - top);
        boolean landed = !onGround;
        f_19789_ = 0.0F;
        onGround = true;
        deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
        m_6034_(next.f_82479_, top, next.f_82481_);
        if (landed && fallen > 0.0F) {
            causeFallDamage(fallen, 1.0F);
        }
    }

    public boolean causeFallDamage(float distance, float multiplier) {
        return false;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion and rotation are saved here as separate float keys; Minecraft writes
        // them as the lists Pos and Motion of doubles and Rotation of floats, so saved data is not
        // interchangeable.
        tag.m_128362_("UUID", uuid);
        tag.m_128350_("PosX", (float) position.f_82479_);
        tag.m_128350_("PosY", (float) position.f_82480_);
        tag.m_128350_("PosZ", (float) position.f_82481_);
        tag.m_128350_("MotionX", (float) deltaMovement.f_82479_);
        tag.m_128350_("MotionY", (float) deltaMovement.f_82480_);
        tag.m_128350_("MotionZ", (float) deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Silent", silent);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        m_6034_(tag.m_128457_("PosX"), tag.m_128457_("PosY"), tag.m_128457_("PosZ"));
        m_20334_(tag.m_128457_("MotionX"), tag.m_128457_("MotionY"), tag.m_128457_("MotionZ"));
        m_146922_(tag.m_128457_("YRot"));
        m_146926_(tag.m_128457_("XRot"));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        silent = tag.m_128471_("Silent");
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public RandomSource getRandom() {
        return m_217043_();
    }

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    public void m_146870_() {
        removed = true;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_6074_() {
        m_146870_();
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean isSpectator() {
        return m_5833_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }
        f_19864_ = true;
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        // Only genericKill gets past invulnerability in this stub; Minecraft lets through every
        // source tagged as bypassing invulnerability, such as falling out of the world.
        return removed || invulnerable && !"genericKill".equals(source.getMsgId());
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public void m_19970_(LivingEntity attacker, Entity target) {
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double m_20227_(double fraction) {
        return position.f_82480_ + m_20206_() * fraction;
    }

    public Vec3 m_146892_() {
        return position.m_82520_(0.0D, m_20206_() * 0.85F, 0.0D);
    }

    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public float m_20205_() {
        return type.getWidth();
    }

    public float m_20206_() {
        return type.getHeight();
    }

    public AABB m_20191_() {
        return bb;
    }

    private AABB makeBoundingBox() {
        double half = m_20205_() / 2.0D;
        return new AABB(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half,
                position.f_82479_ + half, position.f_82480_ + m_20206_(), position.f_82481_ + half);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.position);
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : position;
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        f_19860_ = xRot;
        f_19859_ = yRot;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_20072_() {
        return false;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void m_6858_(boolean sprinting) {
    }

    public Component getCustomName() {
        return customName;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component m_5446_() {
        // Without a custom name this stub shows the type's id string; Minecraft shows the type's
        // translated description.
        return customName != null ? customName : Component.m_237113_(String.valueOf(type));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void m_20254_(int seconds) {
        // Fire protection does not shorten the burn here, as it does for living entities in
        // Minecraft.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int m_146891_() {
        return 140;
    }

    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    // While a death is being handled the drop is captured for LivingDropsEvent instead of spawned.
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_()) {
            return null;
        }
        // Minecraft returns null on the client and gives the new item the default pickup delay;
        // this stub does neither.
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.m_7967_(item);
        }
        return item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + position + "]";
    }
}
