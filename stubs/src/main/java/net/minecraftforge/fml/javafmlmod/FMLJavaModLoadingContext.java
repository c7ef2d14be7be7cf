// Stand-in for the host class net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only what the mod uses (see README, stubs/).
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus = new EventBus();

    /**
     * Returns one static context from the last load, where Forge gives each mod its own context.
     */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Host loader: finds the @Mod class beside META-INF/mods.toml, constructs it inside a new context, registers the mod's
     * @Mod.EventBusSubscriber classes for this dist on their buses, then posts on the mod bus the
     * registry fill, attribute creation and spawn placement events. Client mod-bus events are the
     * caller's, on getModEventBus() of the returned context.
     */
    public static FMLJavaModLoadingContext load(Dist dist) {
        java.net.URL toml = FMLJavaModLoadingContext.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the class path");
        }
        Path root;
        try {
            String location = toml.toString();
            root = location.startsWith("jar:")
                ? Path.of(java.net.URI.create(location.substring(4, location.indexOf("!/"))))
                : Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot find the mod beside " + toml, e);
        }
        List<Class<?>> classes = classesIn(root);
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class beside " + toml));
        // The dist is whatever the caller passes in, where Forge takes it from the launch.
        DistExecutor.dist = dist;
        String modId = modClass.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        current = context;
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))
                    || !Arrays.asList(sub.value()).contains(dist)) {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.modEventBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // One RegisterEvent is posted for all registries, where Forge posts one for each registry,
        // carrying that registry's key.
        context.modEventBus.post(new RegisterEvent());
        context.modEventBus.post(new EntityAttributeCreationEvent());
        context.modEventBus.post(new SpawnPlacementRegisterEvent());
        return context;
    }

    private static List<Class<?>> classesIn(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().map(JarEntry::getName).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan the classes in " + root, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        // Each class beside the mod is loaded without initializing and checked by reflection, and
        // a class that fails to load is skipped. Forge reads the annotations from a scan of the
        // class files instead.
        names.stream().filter(n -> n.endsWith(".class") && !n.endsWith("module-info.class")).sorted().forEach(n -> {
            String name = n.substring(0, n.length() - 6).replace('/', '.');
            try {
                classes.add(Class.forName(name, false, FMLJavaModLoadingContext.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot load here (e.g. a mixin target) subscribes nothing
            }
        });
        return classes;
    }
}
