package com.landavex.client;

import org.junit.jupiter.api.Test;
import standin.Host;
import com.landavex.Bleach_mod;

class ProbeTest {
    @Test
    void probe() {
        for (int i = 0; i < 8; i++) {
            Host host = ClientTest.start();
            host.run("/bleachrace shinigami");
            host.run("/bleachlevel set 15");
            ClientTest.hold(host, Bleach_mod.ZANGETSU.get());
            host.run("key J");
            System.out.println(host.run("button Speak with him") + " t=" + host.player().m_9236_().m_46467_() + " " + host.player().getPersistentData());
            var before = host.player();
            host.tick(200);
            System.out.println("same=" + (before == host.player()) + " dim=" + host.player().m_9236_().m_46472_().m_135782_() + " hp=" + host.player().m_21223_() + " " + host.player().getPersistentData() + " ents=" + host.player().m_9236_().entities());
            System.out.println(host.client.renderGui(1).text + " t=" + host.player().m_9236_().m_46467_());
            System.out.println(host.run("button Speak with him") + " msgs=" + host.player().messages.size() + " " + host.player().getPersistentData().m_128461_("BleachMeditating") + host.player().getPersistentData().m_128451_("BleachShikaiMeditationProgress") + " t=" + host.player().m_9236_().m_46467_() + " screen=" + host.client.f_91080_);
        }
    }
}
