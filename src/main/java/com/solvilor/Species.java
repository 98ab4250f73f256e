/*
 * Builds the journal's species list once the server has started. load() clears three shared maps,
 * keeps the entity types in the isleofberk namespace that look like dragons, and then reads every
 * variant_collections and extras JSON file from the server's resources, pairing each
 * "dragon/variant" key with a solvilor species. of() later uses those pairs to place a live
 * dragon on a journal page, and all() and label() list and name every species known. Until load()
 * has run, GROUPS is empty, so of() returns each dragon's own base id.
 */
package com.solvilor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Reads the dragon species and variants out of the installed resource packs. */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Species {

    /**
     * Keys are "<dragon path>/<variant in lower case>", for example "deadly_nadder/rare_blue",
     * mapped to a solvilor species id; the first pairing stored for a key is kept.
     */
    private static final Map<String, ResourceLocation> GROUPS = new ConcurrentHashMap<>();
    /**
     * Maps each variant species to the isleofberk dragon it was first seen on; its keys are the
     * variant species that all() lists beside DRAGONS.
     */
    private static final Map<ResourceLocation, ResourceLocation> BASE = new ConcurrentHashMap<>();
    private static final Set<ResourceLocation> DRAGONS = ConcurrentHashMap.newKeySet();

    /**
     * Strips one rarity or rider suffix from a group name, so "nadder_rare" becomes "nadder"
     * before add() maps it on.
     */
    private static final Pattern NOT_SPECIES = Pattern.compile("(_riders?|_rare|_event|_common|_uncommon)$");
    /**
     * find() matches anywhere in the path, so any type whose path merely contains one of these
     * words is left out.
     */
    private static final Pattern NOT_A_DRAGON = Pattern.compile("egg|bolt|proj|spike|lightning|cloud|poison");

    private Species() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        try {
            load(event.getServer());
        } catch (RuntimeException exception) {
            // load() clears the maps first, so after a failure the journal keeps whatever was read
            // before the exception.
            SolviLor.LOG.error("Could not read the variant packs' species; the journal will list fewer", exception);
        }
    }

    /** Every species we know about, the dragons and the separate variant species, sorted by label. */
    public static List<ResourceLocation> all() {
        // The two sets never overlap: DRAGONS holds isleofberk ids and BASE holds solvilor ids.
        List<ResourceLocation> out = new ArrayList<>(DRAGONS);
        out.addAll(BASE.keySet());
        out.sort(Comparator.comparing(Species::label));
        return out;
    }

    /** The journal page species this dragon belongs to. */
    public static ResourceLocation of(Entity dragon) {
        ResourceLocation base = EntityType.m_20613_(dragon.m_6095_());
        String variant = IobBridge.variantName(dragon);
        // Without a variant name, or before load() has filled GROUPS, the dragon stays on its own
        // type's page.
        if (variant.isEmpty() || GROUPS.isEmpty()) return base;
        // The key uses only the path of the type id, so "isleofberk:deadly_nadder" with variant
        // "Rare_Blue" looks up "deadly_nadder/rare_blue"; an unmapped variant falls back to the
        // base id.
        ResourceLocation group = GROUPS.get(base.m_135815_() + "/" + variant.toLowerCase(Locale.ROOT));
        return group == null ? base : group;
    }

    public static String label(ResourceLocation id) {
        // Variant species are never looked up in the entity registry, and a registered type whose
        // text still begins with "entity." also falls through to the name built from the path.
        if (!BASE.containsKey(id) && ForgeRegistries.ENTITIES.containsKey(id)) {
            String registered = ForgeRegistries.ENTITIES.getValue(id).m_20676_().getString();
            if (!registered.startsWith("entity.")) return registered;
        }
        StringBuilder out = new StringBuilder();
        // Title-cases each underscore-separated word, so "monstrous_nightmare" becomes "Monstrous
        // Nightmare"; empty pieces from doubled underscores are skipped.
        for (String word : id.m_135815_().split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * The maps are cleared so that a second server start rebuilds them from scratch instead of
     * mixing in stale entries.
     */
    static void load(MinecraftServer server) {
        GROUPS.clear();
        BASE.clear();
        DRAGONS.clear();

        Set<String> bases = new HashSet<>();
        for (EntityType<?> type : ForgeRegistries.ENTITIES) {
            ResourceLocation id = type.getRegistryName();
            // Only types in the isleofberk namespace count; their paths form the set of base
            // dragon names that add() checks against.
            if (id == null || !id.m_135827_().equals("isleofberk")) continue;
            if (NOT_A_DRAGON.matcher(id.m_135815_()).find()) continue;
            bases.add(id.m_135815_());
            DRAGONS.add(id);
        }

        ResourceManager resources = server.m_177941_();
        // Collections are read before extras, because add() lets an extra claim a key only when no
        // collection has claimed it already.
        for (ResourceLocation file : resources.m_6540_("variant_collections", name -> name.endsWith(".json"))) {
            String[] parts = file.m_135815_().split("/");
            // The group is the second path segment, so "variant_collections/nadder_rare/x.json"
            // gives "nadder_rare"; paths with fewer than three segments carry no group and are
            // skipped.
            if (parts.length < 3) continue;
            JsonObject json = read(resources, file);
            if (json == null) continue;
            try {
                readCollection(json, parts[1], bases);
            } catch (RuntimeException exception) {
                // Each file is handled inside its own try, so one malformed file doesn't stop the
                // others from loading.
                SolviLor.LOG.warn("Skipping odd variant collection {}: {}", file, exception.toString());
            }
        }
        for (ResourceLocation file : resources.m_6540_("extras", name -> name.endsWith(".json"))) {
            // The dragon is the file name without ".json", so "extras/any/deadly_nadder.json"
            // gives "deadly_nadder".
            String dragon = file.m_135815_().substring(file.m_135815_().lastIndexOf('/') + 1).replace(".json", "");
            JsonObject json = read(resources, file);
            if (json == null) continue;
            try {
                readExtras(json, dragon, bases);
            } catch (RuntimeException exception) {
                SolviLor.LOG.warn("Skipping odd extras file {}: {}", file, exception.toString());
            }
        }

        SolviLor.LOG.info("Journal knows {} dragon species", DRAGONS.size() + BASE.size());
    }

    /** Pairs every named variant in a collection with the group it belongs to. */
    static void readCollection(JsonObject json, String group, Set<String> bases) {
        // Expects {"variant_lists": [{"dragon": ..., "variants": [...]}]}; entries that are
        // missing a field or have the wrong type are skipped silently.
        if (!json.has("variant_lists") || !json.get("variant_lists").isJsonArray()) return;
        for (JsonElement element : json.getAsJsonArray("variant_lists")) {
            if (element == null || !element.isJsonObject()) continue;
            JsonObject entry = element.getAsJsonObject();
            String dragon = string(entry.get("dragon"));
            if (dragon == null || !entry.has("variants") || !entry.get("variants").isJsonArray()) continue;
            for (JsonElement variant : entry.getAsJsonArray("variants")) {
                String name = string(variant);
                if (name != null) add(dragon, name, group, bases, false);
            }
        }
    }

    /** Pairs the extra variant names of one dragon with their groups. */
    static void readExtras(JsonObject json, String dragon, Set<String> bases) {
        if (!json.has("extras") || !json.get("extras").isJsonArray()) return;
        for (JsonElement element : json.getAsJsonArray("extras")) {
            if (element == null || !element.isJsonObject()) continue;
            JsonObject entry = element.getAsJsonObject();
            // An entry without a variant_group is dropped; otherwise both its single "name" and
            // every string in its "names" array join that group.
            String group = string(entry.get("variant_group"));
            if (group == null) continue;
            String name = string(entry.get("name"));
            if (name != null) add(dragon, name, group, bases, true);
            if (entry.has("names") && entry.get("names").isJsonArray()) {
                for (JsonElement each : entry.getAsJsonArray("names")) {
                    String other = string(each);
                    if (other != null) add(dragon, other, group, bases, true);
                }
            }
        }
    }

    // Returns null if the element isn't a non-empty string rather than failing.
    @Nullable
    private static String string(@Nullable JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) return null;
        String text = element.getAsString();
        return text.isEmpty() ? null : text;
    }

    /** The group a variant belongs to. */
    static ResourceLocation groupOf(String dragonAndVariant) {
        return GROUPS.get(dragonAndVariant);
    }

    private static void add(String dragon, String variant, String group, Set<String> bases, boolean extra) {
        // "alpha_nadder_rare" loses its suffix first, giving "alpha_nadder", then its prefix,
        // giving "nadder", which then becomes "deadly_nadder".
        String name = NOT_SPECIES.matcher(group.toLowerCase(Locale.ROOT)).replaceAll("");
        if (name.startsWith("alpha_")) name = name.substring("alpha_".length());
        // Short group names map to the full species name.
        if (name.equals("nadder")) name = "deadly_nadder";
        if (name.equals("nightmare")) name = "monstrous_nightmare";
        // A group whose cleaned name is already a base dragon makes no new species, and neither
        // does a variant of a dragon outside the registered set.
        if (name.isEmpty() || !bases.contains(dragon) || bases.contains(name)) return;
        String key = dragon + "/" + variant.toLowerCase(Locale.ROOT);
        // An explicit variant list always wins over an extra.
        if (extra && GROUPS.containsKey(key)) return;
        ResourceLocation species = ResourceLocation.m_135820_("solvilor:" + name);
        // A name that can't be parsed as a resource location gives null and is skipped rather than
        // throwing.
        if (species == null) return;
        // putIfAbsent means that, among collections, the file read first decides a key's species
        // and the first dragon seen decides a species' base.
        GROUPS.putIfAbsent(key, species);
        BASE.putIfAbsent(species, new ResourceLocation("isleofberk", dragon));
    }

    @Nullable
    private static JsonObject read(ResourceManager resources, ResourceLocation file) {
        try (Resource resource = resources.m_142591_(file);
             Reader reader = new InputStreamReader(resource.m_6679_(), StandardCharsets.UTF_8)) {
            JsonReader json = new JsonReader(reader);
            // Lenient parsing accepts slightly malformed JSON; a missing resource, a parse error
            // or a non-object root all end in null.
            json.setLenient(true);
            return JsonParser.parseReader(json).getAsJsonObject();
        } catch (Exception exception) {
            SolviLor.LOG.debug("Could not read {}", file, exception);
            return null;
        }
    }
}
