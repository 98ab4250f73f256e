package com.solvilor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Resolving the model redirect files the dragon pack set up for its variants.
 *
 * A variant is not just its species with a different skin. It has its own name and its own model,
 * and the pack points each one to its own model file. Berk Lineage learns of them by reading the pack,
 * so the list grows with the pack and never needs changing here.
 */
public final class Variants
{

    private Variants() {}

    private static final Logger LOG = LogUtils.getLogger();

    /** A variant's own model, as the pack declared it. */
    public record Model(ResourceLocation location, String label, String variant) {}

    /** The dragon's shape, measured from a model. */
    public record Measure(Map<String, Double> proportions, double body, boolean walksOnWings) {}

    /** The catalogue: folder -> variant name -> the kind that stands for it (species@model). */
    private static volatile Map<String, Map<String, String>> kinds;

    /** The model behind each kind. */
    private static final Map<String, Model> MODELS = new HashMap<>();

    /**
     * Cache of measure results per kind. An empty Optional records that a kind had no model or
     * could not be measured, so that outcome is not retried either.
     */
    private static final Map<String, Optional<Measure>> MEASURES = new HashMap<>();

    /** The folder a species is kept in. */
    public static String folder(String species)
    {
        // The creatures the pack keeps under another name. One entry each, named beside its folder.
        return switch (species)
        {
            // readRedirects maps the folder "nightmare" back to this species when it builds kinds.
            case "monstrous_nightmare" -> "nightmare";
            case "speed_stinger_leader" -> "speed_stinger";
            default -> species;
        };
    }

    /** The species a kind belongs to, whatever its variant. */
    public static String base(String kind)
    {
        // For "night_fury@day_model" the result is "night_fury". A kind without '@' is already a
        // plain species and is returned whole.
        int at = kind.indexOf('@');
        return at < 0 ? kind : kind.substring(0, at);
    }

    /**
     * A kind is a variant exactly when it carries the '@' that readRedirects puts between the
     * species and the model name.
     */
    public static boolean isVariant(String kind)
    {
        return kind.indexOf('@') >= 0;
    }

    /**
     * The kind of dragon a species and variant stand for. Without a variant, or with one the pack
     * has no model for, it is the species itself.
     */
    public static String kindOf(String species, String variant)
    {
        // An empty variant returns before load(), so plain species never trigger the scan.
        if (variant.isEmpty()) return species;
        // Lookup goes by folder, not by species, so monstrous_nightmare is found under
        // "nightmare". Both a folder with no redirects and a variant name missing from it fall
        // back to the plain species.
        var byVariant = load().get(folder(species));
        String kind = byVariant == null ? null : byVariant.get(variant);
        return kind == null ? species : kind;
    }

    /** The model behind a kind, read once. */
    @Nullable
    public static Model model(String kind)
    {
        // load() fills MODELS as a side effect, so it must run before the lookup; the catalogue it
        // returns is not needed here.
        load();
        // This is the same lock readRedirects holds while it adds models.
        synchronized (MODELS)
        {
            return MODELS.get(kind);
        }
    }

    /**
     * What a variant is called.
     *
     * The name the pack gives is used as it is, unless it is a translation key; then it is its
     * translation, or, when there is none, the words of the model's own name.
     */
    @Nullable
    public static String label(String kind)
    {
        Model model = model(kind);
        if (model == null) return null;
        String label = model.label();

        // The label is treated as a translation key only when it has no space and has a dot after
        // the first character: "dragon.berk.day" qualifies, while "Day Fury" and ".day" do not.
        if (label.indexOf(' ') < 0 && label.indexOf('.') > 0)
        {
            String translated = null;
            // Any runtime or linkage error from the lookup is swallowed and handled like a missing
            // translation.
            try {translated = Language.m_128107_().m_6834_(label);}
            catch (RuntimeException | LinkageError ignored) {}
            // A null result, or one equal to the key itself, counts as untranslated. In that case
            // the text after '@' in the kind is passed to Hybrid.words instead.
            if (translated == null || translated.equals(label))
                label = Hybrid.words(kind.substring(kind.indexOf('@') + 1));
            else
                label = translated;
        }

        return label;
    }

    /** The shape of a kind's own model, weighed once. Null when it has no model of its own, or it could not be read. */
    @Nullable
    public static Measure measure(String kind)
    {
        // The cache is checked under the lock, but the reading and measuring below run outside it,
        // so slow file work never holds MEASURES.
        synchronized (MEASURES)
        {
            Optional<Measure> known = MEASURES.get(kind);
            // A stored empty Optional means an earlier attempt found nothing, so this returns null
            // without reading again.
            if (known != null) return known.orElse(null);
        }

        Model model = model(kind);
        Measure measure = null;

        if (model != null)
        {
            // read returns null when no mod has the file or reading fails, and measure then stays
            // null.
            String json = read(model.location());
            if (json != null)
                try
                {
                    measure = measureModel(json);
                }
                catch (RuntimeException e)
                {
                    // Bad JSON or a missing array surfaces here as a runtime exception from Gson.
                    // The failure is logged and cached as null.
                    LOG.warn("Could not measure {}", model.location(), e);
                }
        }

        synchronized (MEASURES)
        {
            // The result is stored even when it is null, which is what keeps a failed kind from
            // being weighed more than once.
            MEASURES.put(kind, Optional.ofNullable(measure));
        }

        return measure;
    }

    /**
     * Uses double-checked loading. The volatile field is read once into a local, and only a null
     * value takes the class lock and scans. The second check inside the lock stops a thread that
     * was waiting from scanning again.
     */
    private static Map<String, Map<String, String>> load()
    {
        Map<String, Map<String, String>> known = kinds;
        if (known != null) return known;

        synchronized (Variants.class)
        {
            if (kinds != null) return kinds;

            Map<String, Map<String, String>> found = new HashMap<>();

            try
            {
                // Every loaded mod is searched, so any mod can add redirect files under its own
                // id.
                for (IModInfo mod : ModList.get().getMods())
                {
                    String id = mod.getModId();
                    IModFileInfo file = ModList.get().getModFileById(id);
                    if (file == null) continue;

                    // Only the top level of assets/<modid>/model_redirects is listed; subfolders
                    // are not walked.
                    Path folder = file.getFile().findResource("assets", id, "model_redirects");
                    if (!Files.isDirectory(folder)) continue;

                    try (Stream<Path> files = Files.list(folder))
                    {
                        for (Path path : files.toList())
                        {
                            String name = path.getFileName().toString();
                            if (!name.endsWith(".json")) continue;
                            // Strips the five characters of ".json", so "nightmare.json" becomes
                            // the folder "nightmare".
                            String folderName = name.substring(0, name.length() - 5);
                            // Mods that share a folder name merge into one inner map, and a
                            // repeated variant name keeps the last one read.
                            try
                            {
                                readRedirects(folderName, Files.readString(path), found);
                            }
                            catch (IOException | RuntimeException e)
                            {
                                // A malformed file is skipped; the other files and mods still
                                // count.
                                LOG.warn("Skipped variant models in {}", path, e);
                            }
                        }
                    }
                }
            }
            catch (IOException | RuntimeException | LinkageError e)
            {
                // Without them every variant is its parent, and the mod still runs.
                LOG.debug("Could not read variant models", e);
            }

            // The catalogue is published even when the scan failed part-way, holding whatever was
            // gathered before the error, so the scan never runs a second time.
            kinds = found;
            LOG.info("Lineage: {} dragon variants with models of their own",
                found.values().stream().mapToInt(Map::size).sum());
            return found;
        }
    }

    /**
     * Parses one redirect file for one folder, adding variant name to kind in found and a Model
     * for each new kind in MODELS. A file without a "redirects" array adds nothing, and an entry
     * missing "name" or "model" is skipped.
     */
    static void readRedirects(String folder, String json, Map<String, Map<String, String>> found)
    {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonArray redirects = root.has("redirects") ? root.getAsJsonArray("redirects") : new JsonArray();

        // Only "nightmare" is mapped back to its species here; every other folder name is used
        // unchanged as the species.
        String species = folder.equals("nightmare") ? "monstrous_nightmare" : folder;

        for (JsonElement element : redirects)
        {
            JsonObject redirect = element.getAsJsonObject();
            if (!redirect.has("name") || !redirect.has("model")) continue;

            String variant = redirect.get("name").getAsString();
            ResourceLocation location = ResourceLocation.m_135820_(redirect.get("model").getAsString());
            if (location == null) continue;

            // day_model.geo.json -> day_model. That is the model's own name; it is all we have,
            // and it is enough to tell the variants apart.
            String file = location.m_135815_();
            // Only the last path segment is kept, so two models with the same file name in
            // different folders share one kind.
            file = file.substring(file.lastIndexOf('/') + 1).replace(".geo.json", "").replace(".json", "");

            String kind = species + "@" + file;

            // Several variant names that point at the same model file share one kind.
            found.computeIfAbsent(folder, f -> new HashMap<>()).put(variant, kind);

            synchronized (MODELS)
            {
                // computeIfAbsent keeps the first Model registered for a kind. Its label and
                // variant come from the first redirect read, and later redirects to the same model
                // file change nothing. Without "dragon_name", the label is Hybrid.words of the
                // model's file name.
                MODELS.computeIfAbsent(kind, k -> new Model(
                    location,
                    redirect.has("dragon_name") ? redirect.get("dragon_name").getAsString() : Hybrid.words(k.substring(k.indexOf('@') + 1)),
                    variant));
            }
        }
    }

    @Nullable
    private static String read(ResourceLocation location)
    {
        // Looks under assets/<namespace>/<path> in each mod file, in getMods order, and returns
        // the text of the first regular file found. It returns null when no mod has the file, or
        // when any error occurs, which also ends the search.
        try
        {
            for (IModInfo mod : ModList.get().getMods())
            {
                IModFileInfo file = ModList.get().getModFileById(mod.getModId());
                if (file == null) continue;

                Path path = file.getFile().findResource("assets", location.m_135827_(), location.m_135815_());
                if (Files.isRegularFile(path)) return Files.readString(path);
            }
        }
        catch (IOException | RuntimeException | LinkageError e)
        {
            LOG.debug("Could not read {}", location, e);
        }

        return null;
    }

    /**
     * Weighing a model.
     *
     * Each part is measured by the surface of its boxes rather than their volume. The body's size is
     * the square root of its surface, and each shape's proportion is the square root of its own
     * surface over that, so the ratios between parts do not depend on the model's units.
     */
    public static Measure measureModel(String json)
    {
        // Only the first entry of "minecraft:geometry" is weighed. Missing keys or wrong types
        // throw here, and measure catches that.
        JsonArray geometry = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("minecraft:geometry");
        JsonObject first = geometry.get(0).getAsJsonObject();

        // A model can carry its equipment as bones of its own, so some of its bones are gear, not dragon.
        Map<String, JsonObject> bones = new LinkedHashMap<>();
        // The LinkedHashMap keeps bones in file order, and a repeated bone name keeps the later
        // bone.
        for (JsonElement element : first.getAsJsonArray("bones"))
        {
            JsonObject bone = element.getAsJsonObject();
            bones.put(bone.get("name").getAsString(), bone);
        }
        // GeoMap.notDragon is given the full bone map, so gear detection sees every bone. The
        // bones it returns are skipped below.
        Set<String> gear = GeoMap.notDragon(bones);

        // Memo of each bone's part, shared by every partOf call for this model, so each bone is
        // resolved only once.
        Map<String, BodyParts.Part> parts = new HashMap<>();
        Map<String, Double> area = new HashMap<>();
        boolean walksOnWings = false;

        for (String name : bones.keySet())
        {
            if (gear.contains(name)) continue;

            BodyParts.Part part = partOf(name, bones, parts, 0);

            // A wing forearm bone ("wfarm") that hangs under no body part of its own is a wing
            // the dragon walks on.
            JsonObject parent = parentOf(name, bones);
            // Example: a "wfarm_l" bone whose parent "root" resolves to no part counts. The same
            // bone under a parent whose part is WINGS does not.
            if (part == BodyParts.Part.WINGS && (parent == null || partOf(parent.get("name").getAsString(), bones, parts, 0) == null)
                && name.toLowerCase(java.util.Locale.ROOT).contains("wfarm"))
                walksOnWings = true;

            // Bones with no part pool their surface under "BODY", the reference that every
            // proportion is divided by.
            String key = part == null ? "BODY" : BodyParts.gene(part);

            JsonObject bone = bones.get(name);
            // The part is still resolved for bones without cubes, so their children can inherit it
            // through the memo, but such bones add no surface.
            if (!bone.has("cubes")) continue;

            for (JsonElement cube : bone.getAsJsonArray("cubes"))
            {
                JsonArray size = cube.getAsJsonObject().getAsJsonArray("size");
                if (size == null || size.size() < 3) continue;

                double x = size.get(0).getAsDouble();
                double y = size.get(1).getAsDouble();
                double z = size.get(2).getAsDouble();
                // Surface of one box: a 2 x 3 x 4 cube adds 2*(6+12+8) = 52. Cubes of the same key
                // are summed.
                area.merge(key, 2 * (x * y + y * z + z * x), Double::sum);
            }
        }

        // Example: a BODY surface of 100 gives body 10, and a shape with surface 64 gets
        // sqrt(64)/10 = 0.8. Doubling every box edge quadruples both surfaces and leaves 0.8
        // unchanged.
        double body = Math.sqrt(area.getOrDefault("BODY", 0.0));
        Map<String, Double> proportions = new HashMap<>();

        // No body, no proportions. A model with nothing to compare its parts to has no shape to read.
        if (body > 0) for (String shape : Genome.SHAPES)
        {
            double a = area.getOrDefault(shape, 0.0);
            // Shapes in Genome.SHAPES with no surface are left out rather than stored as 0.
            if (a > 0) proportions.put(shape, Math.sqrt(a) / body);
        }

        return new Measure(proportions, body, walksOnWings);
    }

    @Nullable
    private static JsonObject parentOf(String name, Map<String, JsonObject> bones)
    {
        JsonObject bone = bones.get(name);
        // Returns null when the bone is unknown, has no "parent" key, or names a parent that is
        // not among the bones.
        return bone != null && bone.has("parent") ? bones.get(bone.get("parent").getAsString()) : null;
    }

    @Nullable
    private static BodyParts.Part partOf(String name, Map<String, JsonObject> bones, Map<String, BodyParts.Part> known, int depth)
    {
        // Parents are resolved before the bone itself, and only then is the bone memoised. In a
        // parent loop, the recursion therefore runs until depth passes 64, where the parent is
        // treated as absent.
        if (known.containsKey(name)) return known.get(name);

        // A bone's part comes from its own name and its parent's part: "hair" under "head" is still
        // the head. Walked only up to a depth, so a loop in the data cannot run forever.
        JsonObject parent = depth > 64 ? null : parentOf(name, bones);
        BodyParts.Part above = parent == null ? null : partOf(parent.get("name").getAsString(), bones, known, depth + 1);

        // A wing forearm bone ("wfarm") with no part above it is a wing.
        BodyParts.Part part = above == null && name.toLowerCase(java.util.Locale.ROOT).contains("wfarm")
            ? BodyParts.Part.WINGS : BodyParts.of(name, above);
        // Null parts are memoised too, which is why the lookup at the top uses containsKey rather
        // than a null check.
        known.put(name, part);
        return part;
    }

}
