// Stand-in for the host class net.minecraft.world.entity.player.Player: only what the mod uses (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    static {
        BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("player"), TYPE);
        DefaultAttributes.put(TYPE, LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D).add(Attributes.f_22283_).m_22265_());
    }

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = f_36096_;
    public final List<Message> messages = new ArrayList<>();

    public record Message(Component text, boolean actionBar) {
    }

    protected Player(Level level, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) {
            setUUID(gameProfile.getId());
        }
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    // Saved with the player (logout, respawn file): the inventory slots and the selected slot.
    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Each slot is written as its 0 to 40 index in an int Slot tag, whereas the game writes a
        // byte with armor from 100 and offhand at 150 and also saves food, experience and
        // abilities.
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                CompoundTag item = inventory.m_8020_(slot).m_41739_(new CompoundTag());
                item.m_128405_("Slot", slot);
                items.add(item);
            }
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        return super.saveWithoutId(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Slots missing from the list keep their current items here; the game clears the inventory
        // before loading.
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            inventory.m_6836_(items.m_128728_(i).m_128451_("Slot"), ItemStack.m_41712_(items.m_128728_(i)));
        }
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return m_150109_();
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public void m_213846_(Component message) {
        messages.add(new Message(message, false));
    }

    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(slotIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_;
            case OFFHAND -> Inventory.OFFHAND_SLOT;
            case FEET -> Inventory.ARMOR_START;
            case LEGS -> Inventory.ARMOR_START + 1;
            case CHEST -> Inventory.ARMOR_START + 2;
            case HEAD -> Inventory.ARMOR_START + 3;
        };
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    // Forge's toss: the dropped item posts ItemTossEvent and is spawned only when not cancelled.
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // The dropped item gets no pickup delay, thrower or random spread here, unlike the game,
        // which gives a 40-tick pickup delay.
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3D, m_20189_(), stack);
        item.m_20256_(m_20154_().m_82490_(0.3D));
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            return null;
        }
        m_9236_().m_7967_(item);
        return item;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return m_36176_(stack, includeThrowerName);
    }

    // Host: right-click with the item in hand; the returned stack replaces the one in hand.
    public InteractionResult useItem(InteractionHand hand) {
        // The game also refuses in spectator mode or while the item is on cooldown and posts
        // Forge's right-click event first.
        ItemStack stack = m_21120_(hand);
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || after.m_41619_()) {
            m_21008_(hand, after.m_41619_() ? ItemStack.EMPTY : after);
        }
        return result.m_19089_();
    }

    // Host: right-click on an entity.
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return m_5833_() ? InteractionResult.PASS : entity.m_6096_(this, hand);
    }

    // Host: a melee attack with the main hand: AttackEntityEvent, ATTACK_DAMAGE as a player attack, hurtEnemy.
    public void attack(Entity target) {
        // Damage is the flat ATTACK_DAMAGE value here; the game scales it by attack cooldown and
        // adds enchantment bonus, critical hits, sweeping and knockback.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this))) {
            return;
        }
        ItemStack weapon = m_21205_();
        if (target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_))
                && target instanceof LivingEntity living) {
            weapon.hurtEnemy(living, this);
        }
    }

    public boolean canEat() {
        return foodData.m_38721_();
    }

    // Eating completes at once: food is added, one item used, then LivingEntityUseItemEvent.Finish.
    public void eat(ItemStack stack, FoodProperties food) {
        ItemStack used = stack.m_41777_();
        foodData.eat(food);
        stack.m_41774_(1);
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            foodData.tick(m_9236_().m_46791_() == Difficulty.PEACEFUL);
        }
        inventory.tick(m_9236_());
    }
}
