package com.landavex.network;

import com.landavex.Bleach_mod;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

class NProbeTest {
    static void p(Object o) { System.out.println(o); }

    ServerPlayer knower(Host host, ItemStack sword) {
        p(host.run("/bleachrace shinigami"));
        p(host.run("/bleachlevel set 15"));
        ServerPlayer player = host.player();
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        p(host.run("/bleachprogress shikai add 5"));
        p(host.run("key J"));
        p(host.run("button What your name?"));
        p(host.run("tick 80"));
        return player;
    }

    @Test
    void release() {
        Host host = Host.start();
        ServerPlayer player = knower(host, new ItemStack(Bleach_mod.ZANGETSU.get()));
        p(host.run("key G"));
        p(player.m_21205_());
        p(host.run("key G sneak"));
        p(player.m_21205_());
        p(host.run("key G"));
        p(player.m_21205_());
        Entity hollow = host.summon("bleach_mod:hollow", 5);
        p(((LivingEntity) hollow).m_21223_());
        p(host.run("key Z"));
        p(host.run("tick 10"));
        p(((LivingEntity) hollow).m_21223_());
        p(player.getPersistentData());
        p(host.client.renderGui(1f).text);
    }

    @Test
    void menuAndPortal() {
        Host host = Host.start();
        p(host.run("/bleachrace hollow"));
        p(host.run("key O"));
        p(host.client.renderGui(1f).text);
        p(host.run("/bleachrace progression max"));
        host.client.m_91152_(null);
        p(host.run("key O"));
        p(host.client.f_91080_ == null ? null : host.client.f_91080_.children());
        host.client.m_91152_(null);
        p(host.run("key M"));
        p(host.player().m_9236_().m_6443_(Entity.class, host.player().m_20191_().m_82400_(5), e -> e != host.player()));
        p(host.run("/bleachrace shinigami"));
        p(host.run("key M sneak"));
    }

    @Test
    void skillMaskKyoka() {
        Host host = Host.start();
        p(host.run("/bleachrace shinigami"));
        p(host.run("/bleachlevel set 5"));
        p(host.run("key H"));
        p(host.client.renderGui(1f).text);
        p(host.run("/bleachrace hollow"));
        p(host.run("key N sneak"));
        p(host.run("key N"));
        p(host.client.renderGui(1f).text);
        Host h2 = host;
        ServerPlayer player = knower(host, new ItemStack(Bleach_mod.KYOKA_SUIGETSU.get()));
        p(host.run("key G"));
        p(player.m_21205_());
        p(host.run("key Z sneak"));
        p(host.client.f_91080_ == null ? null : host.client.f_91080_.children());
    }
}
