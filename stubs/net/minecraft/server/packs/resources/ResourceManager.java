/* Stand-in for Minecraft 1.18.2: ResourceManager, with only the members the mod uses. */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource. */
    Resource m_142591_(ResourceLocation location) throws IOException;

    /** hasResource. */
    boolean m_7165_(ResourceLocation location);

    /** listResources: the files under <namespace>/<path>/ whose file name passes the filter, in every namespace. */
    Collection<ResourceLocation> m_6540_(String path, Predicate<String> filter);

    /** The resources on the class path under a root ("data" for the server, "assets" for the client): every mod's and the game's. */
    static ResourceManager ofClasspath(String root) { return new Classpath(root); }

    final class Classpath implements ResourceManager {
        private final String root;
        private final ClassLoader loader = ResourceManager.class.getClassLoader();

        Classpath(String root) { this.root = root; }

        private String file(ResourceLocation location) { return root + "/" + location.m_135827_() + "/" + location.m_135815_(); }

        @Override
        public Resource m_142591_(ResourceLocation location) throws IOException {
            InputStream in = loader.getResourceAsStream(file(location));
            if (in == null) throw new FileNotFoundException(location.toString());
            return new Resource() {
                @Override public ResourceLocation m_7843_() { return location; }
                @Override public InputStream m_6679_() { return in; }
                @Override public void close() throws IOException { in.close(); }
            };
        }

        @Override
        public boolean m_7165_(ResourceLocation location) { return loader.getResource(file(location)) != null; }

        @Override
        public Collection<ResourceLocation> m_6540_(String path, Predicate<String> filter) {
            Set<ResourceLocation> found = new TreeSet<>();
            try {
                // Only class-path roots are scanned in this stub, whereas the game lists resources
                // from its loaded resource packs, with higher packs overriding lower ones.
                for (Enumeration<URL> urls = loader.getResources(root); urls.hasMoreElements(); ) {
                    URL url = urls.nextElement();
                    if (url.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) url.openConnection();
                        connection.setUseCaches(false);
                        try (JarFile jar = connection.getJarFile()) {
                            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) add(found, e.nextElement().getName(), path, filter);
                        }
                    } else {
                        Path base = Paths.get(url.toURI()).getParent();
                        try (Stream<Path> files = Files.walk(base.resolve(root))) {
                            files.filter(Files::isRegularFile).forEach(f -> add(found, base.relativize(f).toString().replace('\\', '/'), path, filter));
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return found;
        }

        /** name is <root>/<namespace>/<path>/...; kept when under the path and the file name passes. */
        private void add(Set<ResourceLocation> found, String name, String path, Predicate<String> filter) {
            String[] parts = name.split("/", 3);
            if (parts.length < 3 || !parts[0].equals(root) || !parts[2].startsWith(path + "/") || name.endsWith("/")) return;
            if (filter.test(parts[2].substring(parts[2].lastIndexOf('/') + 1))) found.add(new ResourceLocation(parts[1], parts[2]));
        }
    }
}
