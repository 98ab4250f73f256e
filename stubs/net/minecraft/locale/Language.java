/* Stand-in for Minecraft 1.18.2: Language, with only the members the mod uses. */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) { this.entries = entries; }

    /** getInstance: at first use, every assets/<namespace>/lang/en_us.json among the resources. */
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
        // Through the class loader, as the game's resources are found (the JVM's class path may
        // be a launcher's, as under exec:java).
        ResourceManager assets = ResourceManager.ofClasspath("assets");
        for (ResourceLocation file : assets.m_6540_("lang", name -> name.equals("en_us.json"))) {
            try (Resource resource = assets.m_142591_(file); InputStream in = resource.m_6679_()) {
                read(in, all);
            } catch (Exception ignored) {
                // unreadable files add no text
            }
        }
        return all;
    }

    private static void read(InputStream in, Map<String, String> into) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> into.put(e.getKey(), e.getValue().getAsString()));
    }
}
