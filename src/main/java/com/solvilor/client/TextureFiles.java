/*
 * Finds and caches the files a dragon variant is drawn from. parentModel and source pick the first
 * existing model and texture from ordered candidates. read and text load pixels and model JSON,
 * and withRider, eyeMask and positions derive per-pixel data from the model JSON for a given
 * texture size. Four caches are shared by all callers and emptied together by clearAssets: LRU
 * maps of decoded pixels, model text and derivations, plus an unbounded map of existence checks.
 * Failed model reads and derivations are cached as empty results, so they are not retried until
 * the caches are cleared.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.GeoMap;
import com.solvilor.IobBridge;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Loaders and caches for dragon textures, models and what is derived from them. */
final class TextureFiles {
    private TextureFiles() {
    }

    /** A read texture: its pixels and its size. */
    record Pixels(int[] data, int width, int height) {
    }

    /** A tiny thread-safe LRU map. */
    static final class Lru<K, V> {
        final Map<K, V> map;

        Lru(int size) {
            // Access-ordered map, with twice the size as its initial capacity. removeEldestEntry
            // drops the least recently used entry once a put pushes the count past size; for
            // example, the 49th distinct key in a 48-entry map evicts the entry untouched longest.
            map = new LinkedHashMap<>(size * 2, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > size;
                }
            };
        }

        /**
         * In access order a get moves the entry to the young end, so a read changes the map and
         * needs the lock as much as a put does.
         */
        synchronized V get(K key) {
            return map.get(key);
        }

        synchronized void put(K key, V value) {
            map.put(key, value);
        }

        synchronized void clear() {
            map.clear();
        }
    }

    /**
     * Decoded pixels of up to 48 textures; these are the master arrays that read copies from.
     */
    static final Lru<ResourceLocation, Pixels> IMAGES = new Lru<>(48);
    /**
     * Model text by id, up to 32 entries; an empty Optional records a failed read so it is not
     * read again.
     */
    static final Lru<ResourceLocation, Optional<String>> MODELS = new Lru<>(32);
    /**
     * Holds the answer for every id ever asked about, false as well as true, with no bound until
     * clearAssets.
     */
    static final Map<ResourceLocation, Boolean> EXISTS = new ConcurrentHashMap<>();
    /** Derivations (positions, rider/eye masks) keyed by kind, model JSON + texture size. */
    static final Lru<GeoKey, Optional<Object>> GEOMETRY = new Lru<>(48);

    // The model JSON is compared by identity, so equal text read twice is two keys.
    record GeoKey(String kind, String json, int width, int height) {
        @Override
        public boolean equals(Object o) {
            // Because json is compared by reference, hits need the same String instance each time.
            // text returns the cached instance while it stays in MODELS, so a model that is
            // evicted and read again starts fresh geometry entries.
            return o instanceof GeoKey k && k.json == json && k.width == width
                && k.height == height && k.kind.equals(kind);
        }

        @Override
        public int hashCode() {
            // identityHashCode keeps the hash in agreement with the reference equality above;
            // kind's hash is added after the multiplications.
            return (System.identityHashCode(json) * 31 + width) * 31 + height + kind.hashCode();
        }
    }

    /** Get-or-build a derivation whose result may legitimately be absent. */
    @Nullable
    @SuppressWarnings("unchecked")
    static <T> T geometry(String kind, String json, int width, int height, Supplier<T> work) {
        GeoKey key = new GeoKey(kind, json, width, height);
        Optional<Object> known = GEOMETRY.get(key);
        // Only a null from the cache is a miss; a cached empty Optional is a hit, so a derivation
        // that produced nothing is not run again.
        if (known == null) {
            T made;
            try {
                // A RuntimeException from work counts as no result and is cached that way; a
                // Supplier cannot throw checked exceptions.
                made = work.get();
            } catch (RuntimeException ignored) {
                made = null;
            }
            known = Optional.ofNullable(made);
            GEOMETRY.put(key, known);
        }
        // The cast is unchecked, so each kind must always be built with the same result type, or
        // the caller gets a ClassCastException where it uses the value.
        return (T) known.orElse(null);
    }

    /** Forget every cached asset. */
    static void clearAssets() {
        // Each cache is cleared under its own lock or by its own map, so a lookup running at the
        // same time may put an entry back straight after.
        IMAGES.clear();
        MODELS.clear();
        EXISTS.clear();
        GEOMETRY.clear();
    }

    /**
     * Adds the pixels the rider model covers to the keep mask. With no model or no rider
     * pixels the keep mask is returned as it is.
     */
    @Nullable
    static boolean[] withRider(@Nullable boolean[] keep, @Nullable String modelJson, Pixels texture) {
        // With no model the caller's mask comes back unchanged, and it may be null.
        if (modelJson == null) return keep;
        // GeoMap's checked exceptions are caught inside the supplier, so a failing model caches a
        // null rider mask under this kind.
        boolean[] rider = geometry("rider", modelJson, texture.width(), texture.height(), () -> {
            try {
                return GeoMap.riderPixels(modelJson, texture.width(), texture.height());
            } catch (Exception bad) {
                return null;
            }
        });
        if (rider == null) return keep;
        // The result is always a new array: the caller's keep is cloned, and the cached rider mask
        // is only read, never written. With keep null, a rider-only mask of rider's length is
        // built.
        boolean[] out = keep == null ? new boolean[rider.length] : keep.clone();
        // Precondition: keep, when given, is no longer than rider, because rider is indexed up to
        // out's length.
        for (int i = 0; i < out.length; i++) {
            out[i] |= rider[i];
        }
        return out;
    }

    /**
     * Pixels drawn by the model's eyes, or null when the model draws none.
     */
    @Nullable
    static boolean[] eyeMask(@Nullable String modelJson, Pixels texture) {
        if (modelJson == null) return null;
        // The array returned is the cached one, shared by every caller with the same model
        // instance and size, so callers must not write to it.
        return geometry("eyes", modelJson, texture.width(), texture.height(), () -> {
            try {
                boolean[] eyes = GeoMap.eyePixels(modelJson, texture.width(), texture.height());
                for (boolean eye : eyes) {
                    // Stops at the first set pixel. An all-false mask becomes null, so it is
                    // cached as an empty result.
                    if (eye) return eyes;
                }
                return null; // no eye pixels at all
            } catch (Exception bad) {
                return null;
            }
        });
    }

    /**
     * The model a variant is drawn with. A variant may name a model of its own; otherwise
     * it is the species' model.
     */
    @Nullable
    static ResourceLocation parentModel(String speciesAndVariant) {
        // Without a slash the input names no variant and no model is looked up.
        int slash = speciesAndVariant.indexOf('/');
        if (slash < 0) return null;
        String species = speciesAndVariant.substring(0, slash);
        String variant = speciesAndVariant.substring(slash + 1);
        // The leader species keeps its files in the speed_stinger folder.
        String folder = species.equals("speed_stinger_leader") ? "speed_stinger" : species;
        List<ResourceLocation> candidates = new ArrayList<>();
        String redirect = IobBridge.variantModel(species, variant);
        if (redirect != null) {
            // A redirect with a colon is used as a full id, as given. One without a colon is tried
            // under the species folder and then directly under geo/dragons, with its text used as
            // the path tail unchanged.
            if (redirect.contains(":")) {
                candidates.add(new ResourceLocation(redirect));
            } else {
                candidates.add(new ResourceLocation("isleofberk",
                    "geo/dragons/" + folder + "/" + redirect));
                candidates.add(new ResourceLocation("isleofberk",
                    "geo/dragons/" + redirect));
            }
        }
        // Next come the species' own model and then the folder's, which are the same id except for
        // the leader species; speed_stinger_leader/x falls back to
        // geo/dragons/speed_stinger.geo.json.
        candidates.add(new ResourceLocation("isleofberk", "geo/dragons/" + species + ".geo.json"));
        candidates.add(new ResourceLocation("isleofberk", "geo/dragons/" + folder + ".geo.json"));
        // The first candidate that exists wins; null is returned when none does.
        for (ResourceLocation candidate : candidates) {
            if (exists(candidate)) return candidate;
        }
        return null;
    }

    static ResourceLocation suffixed(ResourceLocation texture, String suffix) {
        // Puts the suffix before every .png in the m_135815_ part; for example, dragons/a.png with
        // _glow gives dragons/a_glow.png.
        return new ResourceLocation(texture.m_135827_(), texture.m_135815_().replace(".png", suffix + ".png"));
    }

    static boolean exists(ResourceLocation id) {
        // computeIfAbsent caches false as well as true, so m_7165_ is called only on the first
        // lookup of an id until clearAssets.
        return EXISTS.computeIfAbsent(id,
            k -> Minecraft.m_91087_().m_91098_().m_7165_(k));
    }

    // Namespaces searched for dragon textures, in order.
    static final String[] TEXTURE_HOMES = {"isleofberk", "archipelagoadditions", "offthegrid"};

    /**
     * The texture a variant is painted from. Variants with their own texture say so through
     * IobBridge; the rest are looked up under the variant's name, then a named dragon of the
     * species, then the species itself.
     */
    @Nullable
    static ResourceLocation source(String speciesAndVariant) {
        int slash = speciesAndVariant.indexOf('/');
        if (slash < 0) return null;
        String species = speciesAndVariant.substring(0, slash);
        String variant = speciesAndVariant.substring(slash + 1);
        ResourceLocation texture = IobBridge.variantTexture(species, variant, false);
        // The bridge's texture is used only if that file exists; otherwise the name search below
        // runs.
        if (texture != null && exists(texture)) return texture;
        // Named dragons are tried after the variant name. Other species fall back to their own
        // name, which the loop then tries twice; the repeat is cheap because exists caches.
        String fallback = switch (species) {
            case "deadly_nadder" -> "stormfly";
            case "gronckle" -> "meatlug";
            case "nightmare" -> "hookfang";
            case "night_light" -> "dart";
            case "stinger" -> "wildroar";
            case "zippleback" -> "pistill";
            default -> species;
        };
        String folder = species.equals("speed_stinger_leader") ? "speed_stinger" : species;
        // Names form the outer loop and namespaces the inner one: gronckle/foo tries
        // gronckle/foo.png in isleofberk, archipelagoadditions and offthegrid, then
        // gronckle/meatlug.png in all three, then gronckle/gronckle.png.
        for (String name : new String[]{variant, fallback, species}) {
            for (String home : TEXTURE_HOMES) {
                ResourceLocation found = ResourceLocation.m_135820_(
                    home + ":textures/dragons/" + folder + "/" + name + ".png");
                // A null from m_135820_ is skipped, so an id that cannot be formed does not end
                // the search.
                if (found != null && exists(found)) return found;
            }
        }
        return null;
    }

    /** The source texture's pixels; the painted texture is the fallback. */
    static Pixels parentPixels(String speciesAndVariant, Pixels own) throws IOException {
        ResourceLocation texture = source(speciesAndVariant);
        // A missing source returns own itself, not a copy. A found source is read as a fresh copy,
        // and an unreadable one throws.
        return texture == null ? own : read(texture);
    }

    /**
     * A texture's pixels, decoded once and then handed out from the LRU.
     */
    static Pixels read(ResourceLocation id) throws IOException {
        Pixels known = IMAGES.get(id);
        if (known == null) {
            // A decode failure throws before the put, so nothing is cached and the next call tries
            // again.
            known = decode(id);
            IMAGES.put(id, known);
        }
        // A copy, so callers may change the pixels they were given.
        return new Pixels(known.data().clone(), known.width(), known.height());
    }

    static Pixels decode(ResourceLocation id) throws IOException {
        // The resource and the NativeImage are both closed when the block ends, including on a
        // throw.
        try (Resource resource = Minecraft.m_91087_().m_91098_().m_142591_(id);
             NativeImage image = NativeImage.m_85058_(resource.m_6679_())) {
            int width = image.m_84982_();
            int height = image.m_85084_();
            // Pixels are stored row by row; with width 16, pixel (3, 2) lands at 2*16+3 = 35.
            int[] data = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    data[y * width + x] = image.m_84985_(x, y); // ABGR
                }
            }
            return new Pixels(data, width, height);
        }
    }

    @Nullable
    static String text(ResourceLocation id) {
        // A null here means not yet read. An empty Optional means a read failed, so its warning is
        // logged once per id until the entry is evicted or cleared.
        Optional<String> known = MODELS.get(id);
        if (known == null) {
            known = Optional.ofNullable(readText(id));
            MODELS.put(id, known);
        }
        return known.orElse(null);
    }

    @Nullable
    static String readText(ResourceLocation id) {
        // Only IOException is caught; any other failure from the resource manager reaches the
        // caller and is not cached by text.
        try (Resource resource = Minecraft.m_91087_().m_91098_().m_142591_(id)) {
            return new String(resource.m_6679_().readAllBytes(),
                StandardCharsets.UTF_8);
        } catch (IOException e) {
            SolviLor.LOG.warn("Could not read the model {}", id, e);
            return null;
        }
    }

    /**
     * The model's positions for a texture of this size, cached. Null with no model or when
     * the model cannot be followed.
     */
    @Nullable
    static float[] positions(@Nullable String modelJson, int width, int height) {
        if (modelJson == null) return null;
        // Keyed by the model's String instance and the size, so each failure is logged once per
        // key and then served as null.
        return geometry("positions", modelJson, width, height, () -> {
            try {
                return GeoMap.positions(modelJson, width, height);
            } catch (Exception e) {
                SolviLor.LOG.warn("Could not follow a dragon model", e);
                return null;
            }
        });
    }
}
