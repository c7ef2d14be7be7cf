// Stand-in for the host class net.minecraft.world.damagesource.DamageSource: only what the mod uses (see README, stubs/).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * In this stub a plain flag sets armor bypass, while the game reads it from the damage type's
 * tags.
 */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesArmor;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesArmor) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesArmor = bypassesArmor;
    }

    public String getMsgId() {
        return msgId;
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public boolean bypassesArmor() {
        return bypassesArmor;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
