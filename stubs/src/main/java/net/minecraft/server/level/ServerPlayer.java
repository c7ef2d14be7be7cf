// Stand-in for the host class net.minecraft.server.level.ServerPlayer: only what the mod uses (see README, stubs/).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    // Death as for any living entity; a listed player that really died is then respawned by the player list.
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasRemoved = m_213877_();
        super.m_6667_(source);
        if (!wasRemoved && m_213877_() && f_8924_.m_6846_().m_11314_().contains(this)) {
            f_8924_.m_6846_().respawn(this);
        }
    }

    // Moving to another level: the player's level changes and the new level holds it (the old one drops it).
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    // Respawn or End exit: the new player takes Forge's PlayerPersisted data, and everything else only when kept.
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
        }
        if (keepEverything) {
            for (int i = 0; i < old.m_150109_().m_6643_(); i++) {
                m_150109_().m_6836_(i, old.m_150109_().m_8020_(i).m_41777_());
            }
            m_150109_().f_35977_ = old.m_150109_().f_35977_;
            foodData = old.foodData;
            m_21153_(old.m_21223_());
        }
    }
}
