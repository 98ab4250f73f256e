/*
 * Finds where each texture pixel lands on a Bedrock-style geometry model, given as JSON. The
 * public entry points parse the model and hand a Visitor to the private walk. That walk picks the
 * wanted bones and sorts the dragon's bones from rider and gear bones with notDragon. For each
 * mapped cube face it takes a UV rectangle from rectangle, samples its pixels in texels, places
 * each sample on the unrotated cube with point, then turns it through the cube's and ancestors'
 * rotations. limbPixels first resolves each bone's limb via the memoised limbOf before walking.
 */
package com.solvilor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps a dragon's 3-D surface onto the texture.
 *
 * For every texel a cube face covers it works out where that texel sits on the
 * model in 3-D — {@link #positions} gives the position of each pixel.
 *
 * Every cube face is sampled, not the front alone.
 */
public final class GeoMap {

    /** Cube faces, in the order the face index uses. */
    private static final String[] FACES = {"east", "north", "west", "south", "up", "down"};

    /** Receives each textured point as it is reached. */
    public interface Visitor {
        /**
         * u and v are pixel coordinates in the output image, and x, y, z the sample's model
         * position after every rotation. A pixel gets samples² calls per face covering it, and
         * more when several faces share it.
         */
        void visit(int u, int v, double x, double y, double z);
    }

    /** A rotation laid at a pivot. */
    private record Turn(double[] pivot, double[] rotation) {}

    private GeoMap() {}

    /**
     * The model-space position of every texel on the dragon's bones. Flat, 3
     * floats per texel, row-major with stride {@code 3 * width}; a texel the
     * model never paints is left {@link Float#NaN}.
     */
    public static float[] positions(String geoJson, int width, int height) {
        // Three floats per pixel. NaN is the marker for "never painted" that the lambda below
        // checks.
        float[] out = new float[width * height * 3];
        Arrays.fill(out, Float.NaN);
        walk(geoJson, width, height, 1, (u, v, x, y, z) -> {
            // Row-major index. For width 64, pixel u=3, v=2 starts at (2*64+3)*3 = 393.
            int i = (v * width + u) * 3;
            /* A texel may be reached more than once; the first reading wins. */
            if (Float.isNaN(out[i])) {
                out[i] = (float) x;
                out[i + 1] = (float) y;
                out[i + 2] = (float) z;
            }
        });
        return out;
    }

    /** Which texels are the eyes. */
    public static boolean[] eyePixels(String geoJson, int width, int height) {
        boolean[] out = new boolean[width * height];
        // Matches every dragon bone whose lower-cased name contains "eye". Child bones of an eye
        // bone count only if their own names match.
        walk(geoJson, width, height, 1, "eye", false, (u, v, x, y, z) -> out[v * width + u] = true);
        return out;
    }

    /** Which texels belong to the bones that are not the dragon: its riders and
     *  its gear. */
    public static boolean[] riderPixels(String geoJson, int width, int height) {
        boolean[] out = new boolean[width * height];
        // The empty filter matches every name, so riders=true selects exactly the bones that
        // notDragon reports.
        walk(geoJson, width, height, 1, "", true, (u, v, x, y, z) -> out[v * width + u] = true);
        return out;
    }

    /** Visits the model-space position of each sampled texel on the dragon's
     *  own bones, {@code samples × samples} points per texel. */
    public static void walk(String geoJson, int width, int height, int samples, Visitor visitor) {
        // The empty filter makes every dragon bone count. Rider and gear bones are excluded
        // because riders is false.
        walk(geoJson, width, height, samples, "", false, visitor);
    }

    /* Bones named like "someone_body", "someone_head" or "someone_helmet" mark a
     * person; bones named for riding gear are not the dragon either. */
    private static final Pattern PERSON_PART =
            Pattern.compile("^([A-Za-z]+)_(?i:body|head|helmet)$");
    /**
     * Searched anywhere in the name, without regard to case.
     */
    private static final Pattern GEAR =
            Pattern.compile("(?i)(saddle|bags|rider|passenger)");

    /** The bones that are not the dragon: its people, and its gear. */
    static Set<String> notDragon(Map<String, JsonObject> bones) {
        /* Name prefixes of the people on the model, e.g. "rider_". */
        Set<String> people = new HashSet<>();
        // First pass: collect person prefixes, so any bone sharing one counts as that person's.
        for (String name : bones.keySet()) {
            Matcher m = PERSON_PART.matcher(name);
            // "Knight_Head" yields "knight_", and later "knight_arm" and its descendants are
            // marked too.
            if (m.matches()) people.add(m.group(1).toLowerCase(Locale.ROOT) + "_");
        }
        /* A bone is not the dragon if it, or any ancestor, belongs to a person
         * or is gear (names starting with "not" excepted). */
        Set<String> out = new HashSet<>();
        for (String name : bones.keySet()) {
            int step = 0;
            // Climbs from the bone through its parents for at most 64 steps, which also ends any
            // parent cycle. It stops when a parent name has no bone.
            for (String at = name; at != null && step < 64;
                 at = bones.get(at) != null && bones.get(at).has("parent")
                         ? bones.get(at).get("parent").getAsString() : null, step++) {
                String lower = at.toLowerCase(Locale.ROOT);
                boolean person = people.stream().anyMatch(lower::startsWith);
                // Parsed as person || (gear && not "not…"), so the "not" exception spares gear
                // names only, never person prefixes.
                if (person || GEAR.matcher(at).find() && !lower.startsWith("not")) {
                    out.add(name);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Which texels the given limbs carry. A limb is a bone and every bone
     * nested below it: a bone inherits the limb of its nearest ancestor that
     * has one.
     */
    public static boolean[] limbPixels(String geo, int width, int height,
            Set<Limbs.Limb> wanted) {
        boolean[] out = new boolean[width * height];
        if (wanted.isEmpty()) return out;
        // Only the first entry of "minecraft:geometry" is used.
        JsonObject model = JsonParser.parseString(geo)
                .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, JsonObject> bones = new LinkedHashMap<>();
        // putIfAbsent keeps the first bone of a repeated name in file order. The walk's own map
        // keeps the last one instead.
        for (var e : model.getAsJsonArray("bones"))
            bones.putIfAbsent(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject());
        Map<String, Object[]> solved = new HashMap<>(); /* bone → {part, limb} */
        Set<String> reached = new HashSet<>();
        // solved is shared across this loop, so each bone's part and limb are computed once even
        // when many descendants ask for them.
        for (String name : bones.keySet()) {
            Object[] mine = limbOf(name, bones, solved, 0);
            if (mine[1] != null && wanted.contains(mine[1])) reached.add(name);
        }
        // Bones are matched by exact name, and rider is false, so rider and gear bones are never
        // painted even when their limb is wanted.
        walk(geo, width, height, 1, reached::contains, false,
                (u, v, x, y, z) -> out[v * width + u] = true);
        return out;
    }

    private static Object[] limbOf(String name, Map<String, JsonObject> bones,
            Map<String, Object[]> solved, int depth) {
        // Already resolved: reuse the same {part, limb} array.
        Object[] known = solved.get(name);
        if (known != null) return known;
        JsonObject bone = bones.get(name);
        String parent = bone.has("parent") ? bone.get("parent").getAsString() : null;
        // With no parent in the map, or past 64 levels (which bounds any cycle), the bone is
        // treated as a root with null part and limb.
        Object[] up = parent != null && bones.containsKey(parent) && depth <= 64
                ? limbOf(parent, bones, solved, depth + 1) : new Object[] {null, null};
        // The part is worked out from the bone's name together with its parent's part.
        BodyParts.Part part = BodyParts.of(name, (BodyParts.Part) up[0]);
        Limbs.Limb limb = (Limbs.Limb) up[1];
        // Only a bone whose ancestors carry no limb asks Limbs.starting. Below it, every
        // descendant reuses that limb unchanged.
        if (limb == null) {
            // A missing pivot counts as x = 0.
            float pivotX = bone.has("pivot") ? bone.getAsJsonArray("pivot").get(0).getAsFloat() : 0f;
            limb = Limbs.starting(name, false, part, (BodyParts.Part) up[0], pivotX, holdsWing(name, bones));
        }
        Object[] mine = {part, limb};
        // Stored before returning so later calls and descendants hit the memo.
        solved.put(name, mine);
        return mine;
    }

    /** Whether this bone is an ancestor of a bone named like a wing. */
    private static boolean holdsWing(String name, Map<String, JsonObject> bones) {
        for (var e : bones.entrySet()) {
            // Only bones whose names contain "wing" start a climb. The check runs over every bone,
            // so each call costs about bones × depth.
            if (!e.getKey().toLowerCase(Locale.ROOT).contains("wing")) continue;
            String at = e.getKey();
            for (int steps = 0; at != null && steps++ < 64; ) {
                JsonObject b = bones.get(at);
                // The climb starts at the parent, so a wing bone never counts as holding itself,
                // only its ancestors do.
                at = b != null && b.has("parent") ? b.get("parent").getAsString() : null;
                if (name.equals(at)) return true;
            }
        }
        return false;
    }

    private static void walk(String geoJson, int width, int height, int samples,
                             String boneFilter, boolean riders, Visitor visitor) {
        // Only the bone name is lower-cased, so a filter containing capitals never matches.
        walk(geoJson, width, height, samples, name ->
                name.toLowerCase(Locale.ROOT).contains(boneFilter), riders, visitor);
    }

    private static void walk(String geoJson, int width, int height, int samples,
                             Predicate<String> wanted, boolean rider,
                             Visitor visitor) {

        JsonObject model = JsonParser.parseString(geoJson)
                .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = model.getAsJsonObject("description");
        // Texture units to pixels: texture_width 64 drawn at width 256 gives 4 pixels per unit.
        double atlasW = width / description.get("texture_width").getAsDouble();
        double atlasH = height / description.get("texture_height").getAsDouble();

        // Used for parent lookups. With repeated names the last bone wins.
        Map<String, JsonObject> bones = new HashMap<>();
        for (var e : model.getAsJsonArray("bones"))
            bones.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject());

        /* Rider and gear bones are walked only when riders are asked for, and
         * the dragon's own bones only when they are not. */
        Set<String> nonDragon = notDragon(bones);

        // File order is kept, so with positions the earliest bone and cube to cover a pixel decide
        // its value.
        for (var e : model.getAsJsonArray("bones")) {
            JsonObject bone = e.getAsJsonObject();
            if (!bone.has("cubes")) continue;
            if (!wanted.test(bone.get("name").getAsString())) continue;
            // Passes dragon bones when rider is false and non-dragon bones when it is true.
            if (nonDragon.contains(bone.get("name").getAsString()) != rider) continue;

            for (var c : bone.getAsJsonArray("cubes")) {
                JsonObject cube = c.getAsJsonObject();
                if (!cube.has("uv")) continue;  /* no UVs: nothing to map */

                /* the cube's own turn first, then its bone's, then each ancestor's */
                List<Turn> turns = new ArrayList<>();
                // Listed innermost first, and applied in list order: the cube turns about its own
                // pivot before its bone and each ancestor carry it further.
                addTurn(turns, cube);
                JsonObject scan = bone;
                // At most 64 levels. A parent name missing from the map ends the chain.
                for (int step = 0; scan != null && step < 64; step++) {
                    addTurn(turns, scan);
                    scan = scan.has("parent") ? bones.get(scan.get("parent").getAsString()) : null;
                }

                double[] origin = vector(cube, "origin");
                double[] size = vector(cube, "size");
                // x is mirrored: a cube from origin x 2 with size 3 spans 2..5, which becomes
                // -5..-2, so its minimum corner is -5.
                double[] cmin = {-(origin[0] + size[0]), origin[1], origin[2]};

                for (int f = 0; f < FACES.length; f++) {
                    double[] rect = rectangle(cube, size, f);
                    if (rect == null) continue;
                    // A cube's "mirror" flag defaults to false when absent.
                    texels(rect, atlasW, atlasH, width, height, samples, f, cmin, size, turns,
                            cube.has("mirror") && cube.get("mirror").getAsBoolean(), visitor);
                }
            }
        }
    }

    /* ── Faces ──────────────────────────────────────────────────────────────── */

    /** The rectangle a cube spends on one face, or null if that face has none.
     *  Box UVs are kept in texel units, like the model. */
    private static double[] rectangle(JsonObject cube, double[] size, int face) {
        // "uv" is either a per-face object or a two-number box origin.
        JsonElement uv = cube.get("uv");
        if (uv.isJsonObject()) {                          /* per-face UVs */
            JsonObject f = uv.getAsJsonObject().getAsJsonObject(FACES[face]);
            // A face missing from the per-face object is not sampled.
            if (f == null) return null;
            JsonArray origin = f.getAsJsonArray("uv");
            // uv_size may be negative. texels takes the min/max of the span and measures fractions
            // from the origin side.
            JsonArray span = f.getAsJsonArray("uv_size");
            return new double[] {origin.get(0).getAsDouble(), origin.get(1).getAsDouble(),
                    span.get(0).getAsDouble(), span.get(1).getAsDouble()};
        }
        /* standard box layout, measured from the texture's top */
        double u = uv.getAsJsonArray().get(0).getAsDouble();
        double v = uv.getAsJsonArray().get(1).getAsDouble();
        // Box layout floors the sizes. uv [0,0] and size 4×6×2 give east (0,2,2,6), north
        // (2,2,4,6), west (6,2,2,6), south (8,2,4,6), up (2,0,4,2) and down (6,0,4,2).
        double w = Math.floor(size[0]), h = Math.floor(size[1]), d = Math.floor(size[2]);
        return switch (face) {
            case 0 -> new double[] {u,             v + d, d, h};  /* east  */
            case 1 -> new double[] {u + d,         v + d, w, h};  /* north */
            case 2 -> new double[] {u + d + w,     v + d, d, h};  /* west  */
            case 3 -> new double[] {u + d + w + d, v + d, w, h};  /* south */
            case 4 -> new double[] {u + d,         v,     w, d};  /* up    */
            default -> new double[] {u + d + w,    v,     w, d};  /* down  */
        };
    }

    /** Sample one face's texels, then carry every sample into the model's
     *  space. */
    private static void texels(double[] rect, double atlasW, double atlasH, int width, int height,
                               int samples, int face, double[] cmin, double[] size,
                               List<Turn> turns, boolean mirror, Visitor visitor) {
        // Scales the rectangle from texture units into pixels.
        double uOrg = rect[0] * atlasW, vOrg = rect[1] * atlasH;
        double uSize = rect[2] * atlasW, vSize = rect[3] * atlasH;
        // A zero-width or zero-height face is skipped, which also keeps the divisions below from
        // dividing by zero.
        if (Math.abs(uSize) < 1e-6 || Math.abs(vSize) < 1e-6) return;

        /* tiny face overhangs must not spill onto a neighbouring cell */
        int u0 = (int) Math.floor(Math.min(uOrg, uOrg + uSize) + 1e-6);
        // The 1e-6 nudges keep an edge at 4.0000001 from reaching pixel 4. Without them, ceil
        // would give 5.
        int u1 = (int) Math.ceil(Math.max(uOrg, uOrg + uSize) - 1e-6);
        int v0 = (int) Math.floor(Math.min(vOrg, vOrg + vSize) + 1e-6);
        int v1 = (int) Math.ceil(Math.max(vOrg, vOrg + vSize) - 1e-6);
        // Pixel ranges are clipped to the image, so a UV outside the texture paints nothing there.
        for (int v = Math.max(0, v0); v < Math.min(height, v1); v++)
            for (int u = Math.max(0, u0); u < Math.min(width, u1); u++)
                for (int s = 0; s < samples; s++) for (int t = 0; t < samples; t++) {
                    /* fraction across the face at the sample's centre */
                    double a = clamp((u + (s + 0.5) / samples - uOrg) / uSize);
                    // Fractions are clamped because a pixel's sample can fall past a face edge
                    // when the face starts mid-pixel.
                    double b = clamp((v + (t + 0.5) / samples - vOrg) / vSize);
                    int worn = face;
                    if (mirror) {
                        a = 1 - a;
                        // A mirrored cube reads the face backwards and swaps east with west, since
                        // those faces trade sides when x is flipped.
                        if (face == 0) worn = 2; else if (face == 2) worn = 0;
                    }
                    double[] p = point(worn, a, b, cmin, size);
                    // Rotations run in list order: cube first, then bone, then ancestors outward.
                    for (Turn turn : turns) rotate(p, turn);
                    visitor.visit(u, v, p[0], p[1], p[2]);
                }
    }

    /** Where a face point sits on the cube before anything turns it. {@code a, b}
     *  are fractions (0..1) across the face's width and down its height. */
    private static double[] point(int face, double a, double b, double[] m, double[] size) {
        double x0 = m[0], y0 = m[1], z0 = m[2];
        double x1 = x0 + size[0], y1 = y0 + size[1], z1 = z0 + size[2];
        return switch (face) {
            // On east, a=0 is the z1 edge and b=0 the top (y1). Halfway across a 4-deep face gives
            // z1-2.
            case 0 -> new double[] {x1, y1 - b * size[1], z1 - a * size[2]}; /* east:  u->-z */
            case 1 -> new double[] {x1 - a * size[0], y1 - b * size[1], z0}; /* north: u->-x */
            case 2 -> new double[] {x0, y1 - b * size[1], z0 + a * size[2]}; /* west:  u->+z */
            case 3 -> new double[] {x0 + a * size[0], y1 - b * size[1], z1}; /* south: u->+x */
            // Up and down lie at y1 and y0, with b running along z instead of down y.
            case 4 -> new double[] {x1 - a * size[0], y1, z1 - b * size[2]}; /* up:    v->-z */
            default -> new double[] {x1 - a * size[0], y0, z0 + b * size[2]}; /* down: v->+z */
        };
    }

    /* ── Rotation ───────────────────────────────────────────────────────────── */

    /**
     * Adds a cube's or bone's own rotation about its pivot, if it has one. The
     * x axis is mirrored to match the cube coordinates, so the pivot's x and
     * the x and y angles are negated.
     */
    private static void addTurn(List<Turn> turns, JsonObject owner) {
        // Owners without a rotation add nothing, even if they have a pivot.
        if (!owner.has("rotation")) return;
        double[] deg = vector(owner, "rotation");
        // A missing pivot reads as the origin.
        double[] pivot = vector(owner, "pivot");
        pivot[0] = -pivot[0];
        turns.add(new Turn(pivot, new double[] {
                Math.toRadians(-deg[0]), Math.toRadians(-deg[1]), Math.toRadians(deg[2])}));
    }

    /** Rotates the point about the turn's pivot: about x, then y, then z. */
    private static void rotate(double[] p, Turn turn) {
        // Moves the point so the pivot is the origin, rotates it, then moves it back.
        double x = p[0] - turn.pivot[0], y = p[1] - turn.pivot[1], z = p[2] - turn.pivot[2];
        double cos = Math.cos(turn.rotation[0]), sin = Math.sin(turn.rotation[0]);
        double yy = y * cos - z * sin, zz = y * sin + z * cos;
        cos = Math.cos(turn.rotation[1]); sin = Math.sin(turn.rotation[1]);
        // The y step uses zz from the x step, and the z step uses xx and yy, so the three
        // rotations compose as X, then Y, then Z.
        double xx = x * cos + zz * sin;
        zz = -x * sin + zz * cos;
        cos = Math.cos(turn.rotation[2]); sin = Math.sin(turn.rotation[2]);
        x = xx * cos - yy * sin;
        y = xx * sin + yy * cos;
        p[0] = x + turn.pivot[0]; p[1] = y + turn.pivot[1]; p[2] = zz + turn.pivot[2];
    }

    private static double[] vector(JsonObject obj, String key) {
        // A missing key gives zeros. A present array must hold at least three numbers.
        double[] out = new double[3];
        if (obj.has(key)) {
            JsonArray a = obj.getAsJsonArray(key);
            for (int i = 0; i < 3; i++) out[i] = a.get(i).getAsDouble();
        }
        return out;
    }

    private static double clamp(double v) {
        // Limits a face fraction to 0..1.
        return Math.max(0, Math.min(1, v));
    }
}
