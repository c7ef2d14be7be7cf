/*
 * Renders mod entities, players and held items into a recording buffer, then checks which render
 * types and textures were drawn. It also checks the mixin config and refmap, read as raw
 * resources. render sends an entity through the client's entity render dispatcher into a fresh
 * MultiBufferSource.Recorder, and textures and renderTypes turn the recorded passes into strings
 * to compare. Entities summoned on the server are read back from the client level by id after a
 * tick, so the tests see the synced client copy. The mixin test reads the class file with ASM and
 * cross-checks its annotation targets against the refmap.
 */
package com.landavex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landavex.Bleach_mod;
import com.landavex.client.model.LegacySpiritModel;
import com.landavex.entity.BankaiTrialSpiritEntity;
import com.landavex.entity.BankaiTrialSwordEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;

import standin.Host;

/** R1-R6: entity renderers, player layers and body handlers, NPC layers, disguise item rendering, the mixin. */
class RenderTest {
    private final Host host = Host.start();
    /**
     * Taken once from the host's client; every render helper draws through it.
     */
    private final EntityRenderDispatcher dispatcher = host.client.getEntityRenderDispatcher();

    @Test
    void everyEntityTypeRendersThroughItsRegisteredRendererRecordingItsTexture() {
        List<ResourceLocation> ids = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
            .filter(id -> id.m_135827_().equals("bleach_mod")).toList();
        assertEquals(25, ids.size());
        for (ResourceLocation id : ids) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            // Each type is created straight in the client level, with no server copy behind it.
            Entity entity = type.m_20615_(host.client.f_91073_);
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) dispatcher.getRenderer(entity);
            // The renderer must come from a provider registered for this exact type, not from a
            // fallback.
            assertTrue(renderer != null && dispatcher.providers.containsKey(type), id.toString());
            PoseStack pose = new PoseStack();
            List<String> textures = textures(render(entity, pose));
            // A renderer must pop every pose it pushes, so the stack has to end at the depth it
            // was handed over with.
            assertEquals(1, pose.depth(), id.toString());
            // The wave draws nothing; the trial sword carries no item until the server configures it.
            if (!id.m_135815_().equals("getsuga_tenshou") && !id.m_135815_().equals("bankai_trial_sword")) {
                // The hollow is checked against its first model texture rather than the texture
                // its renderer reports.
                String texture = id.m_135815_().equals("hollow") ? "bleach_mod:textures/entity/hollow_model/hollow_1.png"
                    : renderer.m_5478_(entity).toString();
                assertTrue(textures.contains(texture), id + " " + textures);
            }
        }
        for (String spirit : List.of("zangetsu", "hyorinmaru")) {
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(Bleach_mod.id(spirit + "_spirit")).m_20615_(host.client.f_91073_);
            // Both spirits use LegacySpiritModel and record one pass with their own texture; for
            // example, zangetsu gives bleach_mod:textures/entity/zangetsu.png.
            assertTrue(((LivingEntityRenderer<?, ?>) dispatcher.getRenderer(entity)).m_7200_() instanceof LegacySpiritModel);
            assertEquals(List.of("bleach_mod:textures/entity/" + spirit + ".png"), textures(render(entity, new PoseStack())));
        }
    }

    @Test
    void trialSpiritAndSwordShowTheServersSwordOnTheirClientCopies() {
        BankaiTrialSpiritEntity spirit = (BankaiTrialSpiritEntity) host.summon("bleach_mod:bankai_trial_spirit", 3.0D);
        BankaiTrialSwordEntity sword = (BankaiTrialSwordEntity) host.summon("bleach_mod:bankai_trial_sword", 2.0D);
        // Configuring twice shows that the client copy follows each change, not only the first.
        for (String zanpakutou : List.of("hyorinmaru", "sode_no_shirayuki")) {
            spirit.configure(host.player(), zanpakutou);
            // One tick carries the server's change to the client copy, which is looked up by the
            // server entity's id.
            host.tick(1);
            assertTrue(textures(render(host.client.f_91073_.m_6815_(spirit.m_19879_()), new PoseStack()))
                .contains("bleach_mod:textures/entity/" + zanpakutou + ".png"), zanpakutou);
        }
        sword.configure(host.player(), new ItemStack(Bleach_mod.HYORINMARU.get()), true);
        host.tick(1);
        // The item the server chose must reach the client copy of the sword.
        assertEquals(Bleach_mod.HYORINMARU.get(), ((BankaiTrialSwordEntity) host.client.f_91073_.m_6815_(sword.m_19879_())).m_7846_().m_41720_());
    }

    @Test
    void vastoLordeHollowPlayerDrawsItsModelWithTheBasePartsHiddenThenRestored() {
        host.run("/bleachrace hollow");
        // Each round maxes progression and evolves through the menu; three rounds end at the Vasto
        // Lorde form drawn below.
        for (int stage = 1; stage <= 3; stage++) {
            host.run("/bleachrace progression max");
            host.run("key O");
            host.run("button Evolve");
        }
        List<MultiBufferSource.Pass> passes = render(host.localPlayer(), new PoseStack());
        // The base body pass is kept but draws no vertices, because its parts are hidden during
        // the draw.
        assertEquals(0, passes.get(0).vertices);
        // The four Vasto Lorde overlays follow in this fixed order.
        assertEquals(List.of("bleach_mod:textures/entity/vasto_lorde_white.png", "bleach_mod:textures/entity/vasto_lorde_black.png",
            "bleach_mod:textures/entity/vasto_lorde_horn.png", "bleach_mod:textures/entity/vasto_lorde_eye.png"),
            textures(passes.subList(1, passes.size())));
        PlayerModel<?> model = ((PlayerRenderer) dispatcher.getRenderer(host.localPlayer())).m_7200_();
        // After rendering, the parts checked here are set again, so the hiding does not carry into
        // later draws of the shared model.
        assertTrue(model.f_102810_.f_104207_ && model.f_102808_.f_104207_ && model.f_103378_.f_104207_);
    }

    @Test
    void iceLayersFollowHyorinmaruBankaiInHandOrSheathed() {
        host.run("/bleachrace shinigami");
        // The skin id lets the test name the translucent skin pass that the bankai adds.
        String skin = host.localPlayer().m_108560_().toString();
        // The ice layer draws the white Vasto Lorde texture under entity_translucent; this string
        // is that render type's text.
        String ice = "entity_translucent[bleach_mod:textures/entity/vasto_lorde_white.png]";
        assertFalse(renderTypes().contains(ice));
        ClientTest.hold(host, Bleach_mod.HYORINMARU_BANKAI.get());
        assertTrue(renderTypes().containsAll(List.of("entity_translucent[" + skin + "]", ice)));
        // B while sneaking puts the bankai away, and the ice pass must still be drawn afterwards.
        host.run("key B sneak");
        assertTrue(host.localPlayer().m_21205_().m_41619_());
        assertTrue(renderTypes().contains(ice));
    }

    @Test
    void npcLayersFollowTheNpcsForms() {
        String white = "bleach_mod:textures/entity/vasto_lorde_white.png";
        // At full health Ulquiorra draws only his base texture; at 40% the second stage and the
        // white layer appear.
        assertEquals(List.of("bleach_mod:textures/entity/ulquiorra.png"), npcTextures("ulquiorra", 1.0F));
        assertTrue(npcTextures("ulquiorra", 0.4F).containsAll(List.of("bleach_mod:textures/entity/ulquiorra_second_stage.png", white)));
        // Ichigo shows his bankai outfit at 40% and gains the mask only at 20%, so the mask
        // threshold lies between the two.
        List<String> ichigo = npcTextures("ichigo", 0.4F);
        assertTrue(ichigo.contains("bleach_mod:textures/entity/bankai_outfit.png"));
        assertFalse(ichigo.contains("bleach_mod:textures/entity/low_health_hollow_mask.png"));
        assertTrue(npcTextures("ichigo", 0.2F).contains("bleach_mod:textures/entity/low_health_hollow_mask.png"));
        // Rukia's bankai outfit likewise first appears somewhere between 40% and 20% health.
        assertFalse(npcTextures("rukia", 0.4F).contains("bleach_mod:textures/entity/sode_no_shirayuki_bankai_outfit.png"));
        assertTrue(npcTextures("rukia", 0.2F).contains("bleach_mod:textures/entity/sode_no_shirayuki_bankai_outfit.png"));
        assertTrue(npcTextures("wandering_soul", 1.0F).contains(white));
    }

    @Test
    void disguisedKyokaStackRendersTheChosenItemsModel() {
        host.run("/bleachrace shinigami");
        ClientTest.hold(host, Bleach_mod.KYOKA_SUIGETSU_SHIKAI.get());
        assertEquals("[SimpleBakedModel[bleach_mod:kyoka_suigetsu_shikai#inventory]]", renderHeldItem());
        // Sneaking with Z opens the disguise selection; the first item it draws becomes the
        // expected choice.
        host.run("key Z sneak");
        ItemStack chosen = host.client.renderGui(1.0F).items.get(0);
        // A click at (20, 30) picks the first slot, and the plain Z that follows applies the
        // disguise.
        host.client.f_91080_.m_6375_(20.0D, 30.0D, 0);
        host.run("key Z");
        ItemRenderer items = host.client.m_91291_();
        // The held stack must now render with the model the item renderer resolves for the chosen
        // item.
        assertEquals(List.of(items.m_174264_(chosen, null, null, 0)).toString(), renderHeldItem());
    }

    @Test
    void mixinConfigDeclaresTheLivingEntityRendererMixinAndItsRefmap() throws Exception {
        JsonObject config = json("/bleach_mod.mixins.json");
        // The class name is the config's package joined with its first client mixin entry.
        String name = config.get("package").getAsString() + "." + config.getAsJsonArray("client").get(0).getAsString();
        assertEquals("com.landavex.mixin.client.LivingEntityRendererMixin", name);
        ClassNode node = new ClassNode();
        try (InputStream in = getClass().getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
            // SKIP_CODE reads only the class structure and its annotations, since no method bodies
            // are needed.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        // @Mixin has class retention, so ASM keeps it among the invisible annotations.
        AnnotationNode mixin = node.invisibleAnnotations.stream()
            .filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
        // ASM stores annotation values as alternating names and values, and a class value appears
        // as a Type.
        assertEquals(List.of("value", List.of(Type.getType(LivingEntityRenderer.class))), mixin.values);
        // Every method and INVOKE target the mixin names maps to the runtime's SRG name.
        Set<String> named = new TreeSet<>();
        // Only annotated methods are scanned, and each method and target string found is gathered,
        // sorted, in the set.
        node.methods.stream().filter(m -> m.visibleAnnotations != null)
            .forEach(m -> m.visibleAnnotations.forEach(a -> targets(a.values, named)));
        JsonObject refmap = json("/" + config.get("refmap").getAsString()).getAsJsonObject("mappings")
            .getAsJsonObject(name.replace('.', '/'));
        // The refmap must hold exactly the names the mixin uses, no more and no fewer.
        assertEquals(named, new TreeSet<>(refmap.keySet()));
        // The regex keeps the SRG name between the owner's ';' and the '('; for example,
        // Lpkg/Owner;m_7392_(I)V becomes m_7392_.
        List<String> srg = named.stream().map(n -> refmap.get(n).getAsString().replaceAll(".*;(m_\\d+_)\\(.*", "$1")).toList();
        // The expected order follows the sorted names, not the order in which the annotations
        // appear.
        assertEquals(List.of("m_7695_", "m_6494_", "m_7225_", "m_7392_"), srg);
    }

    /** Collects the `method` and `target` values of a mixin annotation and of the annotations nested in it. */
    @SuppressWarnings("unchecked")
    private static void targets(List<Object> values, Set<String> named) {
        // Values alternate name and value, so i steps by two; when values is null, as on an
        // annotation with nothing set, the loop does not run.
        for (int i = 0; values != null && i < values.size(); i += 2) {
            Object value = values.get(i + 1);
            if (values.get(i).equals("method")) {
                named.addAll((List<String>) value);
            } else if (values.get(i).equals("target")) {
                named.add((String) value);
            }
            // A single value is wrapped in a list so that lists and plain values are walked the
            // same way, reaching annotations nested in arrays too.
            for (Object nested : value instanceof List<?> list ? list : List.of(value)) {
                if (nested instanceof AnnotationNode annotation) {
                    targets(annotation.values, named);
                }
            }
        }
    }

    private JsonObject json(String resource) throws Exception {
        // A missing resource gives a null stream and the reader throws, which fails the test.
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Renders the client's copy of an NPC summoned on the server and brought to that share of its health. */
    private List<String> npcTextures(String id, float health) {
        LivingEntity npc = (LivingEntity) host.summon("bleach_mod:" + id, 3.0D);
        // Health is set to that share of the maximum; for example, 0.2F of a maximum of 50 gives
        // 10.
        npc.m_21153_(npc.m_21233_() * health);
        host.tick(1);
        // After one tick, the client copy is fetched by the server entity's id and rendered.
        List<String> textures = textures(render(host.client.f_91073_.m_6815_(npc.m_19879_()), new PoseStack()));
        npc.m_146870_();
        return textures;
    }

    private String renderHeldItem() {
        ItemRenderer items = host.client.m_91291_();
        // The list is cleared first so that only the models of this one render are returned.
        items.renderedModels.clear();
        items.m_269128_(host.localPlayer().m_21205_(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 15728880,
            OverlayTexture.f_118083_, new PoseStack(), new MultiBufferSource.Recorder(), host.client.f_91073_, 0);
        return items.renderedModels.toString();
    }

    private List<String> renderTypes() {
        return render(host.localPlayer(), new PoseStack()).stream().map(p -> p.renderType.toString()).toList();
    }

    private List<MultiBufferSource.Pass> render(Entity entity, PoseStack pose) {
        MultiBufferSource.Recorder buffer = new MultiBufferSource.Recorder();
        dispatcher.render(entity, 0.0F, pose, buffer, 15728880);
        return buffer.passes;
    }

    private static List<String> textures(List<MultiBufferSource.Pass> passes) {
        // String.valueOf turns a pass with no texture into the text null instead of throwing.
        return passes.stream().map(p -> String.valueOf(p.renderType.texture())).toList();
    }
}
