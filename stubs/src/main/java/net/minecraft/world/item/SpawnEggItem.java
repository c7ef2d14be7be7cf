// Stand-in for the host class net.minecraft.world.item.SpawnEggItem: only what the mod uses (see README, stubs/).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    /**
     * Ignores the tag; the game takes the type from an id under EntityTag when one is present.
     */
    public EntityType<?> m_43228_(CompoundTag tag) {
        return defaultType;
    }

    // No block to click here: the mob appears two blocks ahead of the player, with the spawn-egg finalizeSpawn.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        Entity entity = m_43228_(stack.m_41783_()).m_20615_(level);
        if (entity == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        Vec3 look = player.m_20154_();
        Vec3 at = player.m_20182_().m_82520_(look.f_82479_ * 2.0D, 0.0D, look.f_82481_ * 2.0D);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && !ForgeEventFactory.onFinalizeSpawn(mob, serverLevel, MobSpawnType.SPAWN_EGG)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        level.m_7967_(entity);
        // Shrinks in creative too; the game keeps the egg for a player who can build instantly.
        stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
