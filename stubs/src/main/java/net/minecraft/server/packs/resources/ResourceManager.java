// Stand-in for the game's ResourceManager: lists data files of every data root on the classpath (the mod's included).
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {

    /**
     * listResources: files under data/&lt;ns&gt;/&lt;folder&gt;/, keyed ns:folder/path, whose id the filter accepts.
     */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Map.Entry<String, URL> file : classpathFiles("data", p -> true).entrySet()) {
            String rel = file.getKey().substring("data/".length());
            int slash = rel.indexOf('/');
            if (slash < 0 || !rel.startsWith(folder + "/", slash + 1)) continue;
            ResourceLocation id = ResourceLocation.m_135820_(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
            // Here the first classpath root that lists an id keeps it, whereas in the game the
            // file from the highest-priority pack wins.
            if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(file.getValue()));
        }
        return out;
    }

    /** Every file below the classpath folder root whose path, from root on, the filter accepts, by that path. */
    public static Map<String, URL> classpathFiles(String root, Predicate<String> filter) {
        Map<String, URL> out = new LinkedHashMap<>();
        try {
            for (URL base : Collections.list(ResourceManager.class.getClassLoader().getResources(root))) {
                if (base.getProtocol().equals("jar")) {
                    var jar = ((JarURLConnection) base.openConnection()).getJarFile();
                    for (var e : Collections.list(jar.entries())) {
                        if (!e.isDirectory() && e.getName().startsWith(root + "/") && filter.test(e.getName())) {
                            out.putIfAbsent(e.getName(), new URL("jar:" + new File(jar.getName()).toURI() + "!/" + e.getName()));
                        }
                    }
                } else {
                    Path dir = Path.of(base.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = root + "/" + dir.relativize(f).toString().replace(File.separatorChar, '/');
                            if (filter.test(rel)) out.putIfAbsent(rel, f.toUri().toURL());
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + root + " on the classpath", e);
        }
        return out;
    }
}
