// Stand-in for the host class net.minecraft.server.packs.resources.ResourceManager: only what the mod uses (see README, stubs/).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * listJson has no counterpart in the game's ResourceManager, whose listResources gives Resource
 * objects keyed by the full path, folder and .json included. Each call here rereads every file
 * from the class path and datapacks.
 */
public interface ResourceManager {
    // Host: each data/<ns>/<folder>/**/*.json, keyed <ns>:<path below folder without .json>, as text.
    Map<ResourceLocation, String> listJson(String folder);

    static ResourceManager classPath() {
        return folder -> {
            Map<String, String> files = new TreeMap<>();
            try {
                Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("jar")) {
                        JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry entry = e.nextElement();
                            if (!entry.isDirectory()) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    files.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("file")) {
                        readData(Paths.get(root.toURI()).getParent(), files);
                    }
                }
                // After the class path: each pack folder in the working folder's datapacks/, as a world's datapacks/ feeds a server.
                if (Files.isDirectory(Paths.get("datapacks"))) {
                    try (Stream<Path> packs = Files.list(Paths.get("datapacks"))) {
                        for (Path pack : (Iterable<Path>) packs.filter(Files::isDirectory).sorted()::iterator) {
                            if (Files.isDirectory(pack.resolve("data"))) {
                                readData(pack, files);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            Map<ResourceLocation, String> result = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
            files.forEach((name, text) -> {
                String[] parts = name.split("/", 3);
                String prefix = folder + "/";
                if (parts.length == 3 && parts[0].equals("data") && parts[2].startsWith(prefix) && name.endsWith(".json")) {
                    String path = parts[2].substring(prefix.length(), parts[2].length() - ".json".length());
                    result.put(new ResourceLocation(parts[1], path), text);
                }
            });
            return result;
        };
    }

    // Each file below base/data, keyed by its path from base.
    private static void readData(Path base, Map<String, String> files) throws IOException {
        try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put(base.relativize(p).toString().replace('\\', '/'), Files.readString(p));
            }
        }
    }
}
