/* Stand-in for Minecraft 1.18.2: Language, with only the members the mod uses. */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) { this.entries = entries; }

    /** getInstance: at first use, every assets/<namespace>/lang/en_us.json on the class path. */
    public static synchronized Language m_128107_() {
        if (instance == null) instance = new Language(loadClassPath());
        return instance;
    }

    /** inject. */
    public static synchronized void m_128114_(Language language) { instance = language; }

    /** getOrDefault: the key itself when there is no text for it. */
    public String m_6834_(String key) { return entries.getOrDefault(key, key); }

    /** has. */
    public boolean m_6722_(String key) { return entries.containsKey(key); }

    private static Map<String, String> loadClassPath() {
        Map<String, String> all = new HashMap<>();
        String lang = "assets/[^/]+/lang/en_us\\.json";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root.resolve("assets"), 3)) {
                        for (Path p : (Iterable<Path>) files::iterator)
                            if (root.relativize(p).toString().replace(File.separatorChar, '/').matches(lang)) {
                                try (InputStream in = Files.newInputStream(p)) { read(in, all); }
                            }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        for (var e : java.util.Collections.list(zip.entries()))
                            if (e.getName().matches(lang)) try (InputStream in = zip.getInputStream(e)) { read(in, all); }
                    }
                }
            } catch (Exception ignored) {
                // entries without assets (or unreadable ones) add no text
            }
        }
        return all;
    }

    private static void read(InputStream in, Map<String, String> into) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
    }
}
