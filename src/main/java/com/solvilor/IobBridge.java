/*
 * Wraps another mod's dragon getters and setters and its static helper classes behind reflection,
 * so every lookup or call that fails turns into null, false or a skipped call rather than an
 * exception. All instance calls go through method, which looks up a public method once for each
 * class, name and parameter list and keeps the answer in METHODS, including the answer that there
 * is none. The two call overloads build on method, and the public getters, setters and texture
 * helpers build on those. The variant name falls back to the entity's saved data, reused per
 * entity through SAVED_VARIANT. The helper classes are reached by the class names in REDIRECTS and
 * BREEDING_LISTS, and the breeding-list method is kept in the volatile availableLists.
 */
package com.solvilor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.entity.PartEntity;

/**
 * Reaches IoB's dragons and utility classes by reflection, so that a missing or
 * renamed method costs only the value it would have given.
 */
public final class IobBridge {

    /**
     * Only static members are used, and the private constructor keeps the class from being
     * created.
     */
    private IobBridge() {
    }

    // ===================================================================
    // Reaching the getters by name
    // ===================================================================

    /** A method is looked up by class and name once and the answer kept, even the answer that there is none. */
    private record Key(Class<?> type, String name, List<Class<?>> parameters) {
    }

    /**
     * Shared by every thread that calls into the bridge, which is why it is a concurrent map. It
     * never shrinks, so it holds one entry for each concrete class, name and parameter list ever
     * asked about.
     */
    private static final Map<Key, Optional<Method>> METHODS = new ConcurrentHashMap<>();

    /**
     * The public method with the given name and parameters, or null if the
     * class has none.
     */
    @Nullable
    private static Method method(Class<?> type, String name, Class<?>... parameters) {
        // The varargs array is wrapped in List.of so that two lookups with the same parameter
        // types produce equal Keys, because an array compares by identity and would never match.
        // An absent method is stored as Optional.empty because a null from the mapping function
        // leaves no entry, and the failed lookup would then be repeated on every call.
        return METHODS.computeIfAbsent(new Key(type, name, List.of(parameters)),
                key -> {
                    try {
                        // getMethod sees only public methods, inherited ones included, so a
                        // protected or private getter is treated as missing.
                        return Optional.of(type.getMethod(name, parameters));
                    } catch (ReflectiveOperationException | LinkageError e) {
                        // LinkageError is caught too, so a class that fails to load while the
                        // method list is built counts as no method instead of escaping to the
                        // caller.
                        return Optional.<Method>empty();
                    }
                }).orElse(null);
    }

    /**
     * Calls {@code name()} on {@code target}. Null when there is no such
     * method, when it returns null, or when calling it throws.
     */
    @Nullable
    private static Object call(Object target, String name) {
        // Looked up on the runtime class, so each dragon subclass gets its own cache entry, and a
        // getter that only a subclass declares is still found.
        Method found = method(target.getClass(), name);
        if (found == null) {
            return null;
        }
        try {
            // An exception thrown inside the getter arrives as InvocationTargetException, which is
            // a ReflectiveOperationException. A throwing getter therefore gives null, just like a
            // missing one.
            return found.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Calls {@code name} with one argument of {@code type}. False if there is no
     * such method or calling it throws.
     */
    private static boolean call(Object target, String name, Class<?> type, Object value) {
        // The parameter type must match the declared one exactly. For example, a setter taking
        // Boolean is not found when it is asked for with boolean.class.
        Method found = method(target.getClass(), name, type);
        if (found == null) {
            return false;
        }
        try {
            found.invoke(target, value);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Unlike the getter path, a failed setter call is logged, at debug level, together
            // with the exception.
            SolviLor.LOG.debug("Could not call {} on {}", name, target, e);
            return false;
        }
    }

    /** A boolean getter on the dragon, or null if it has no getter by that name. */
    @Nullable
    public static Boolean flag(Entity dragon, String getter) {
        // A getter that returns anything other than a Boolean is treated the same as a missing
        // one.
        return call(dragon, getter) instanceof Boolean value ? value : null;
    }

    /** Calls a boolean setter on the dragon. Does nothing if it has no setter by that name. */
    public static void setFlag(Entity dragon, String setter, boolean value) {
        // The success flag from call is dropped, so callers cannot tell whether the setter ran.
        call(dragon, setter, boolean.class, value);
    }

    /** True only if the getter exists and returns true. */
    private static boolean yes(Object target, String name) {
        // Missing, throwing, null and false all collapse to false. The state checks below rely on
        // this.
        return Boolean.TRUE.equals(call(target, name));
    }

    /**
     * The species IoB reports for the entity through {@code getSpecies(true)},
     * or null when it has no such method or gives no name.
     */
    @Nullable
    public static String species(Entity entity) {
        // Looked up with a boolean parameter, and true is always passed as the argument when it is
        // called.
        Method found = method(entity.getClass(), "getSpecies", boolean.class);
        if (found == null) {
            return null;
        }
        try {
            // A result that is not a String, null included, gives null.
            return found.invoke(entity, true) instanceof String name ? name : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Whether this is one of IoB's dragons, judged by whether it reports a species. */
    public static boolean isDragon(Entity entity) {
        // Makes a reflective call on every check, so anything without a getSpecies(boolean) that
        // returns a String counts as not a dragon.
        return species(entity) != null;
    }

    // ===================================================================
    // The variant name
    // ===================================================================

    /** The name read, and the game tick it was read on. */
    private record SavedVariant(String name, long when) {
    }

    /**
     * Weak keys let an entity be collected without being removed here. Because get and put are
     * separate calls, two threads can both read the saved data for the same entity, and the later
     * put wins.
     */
    private static final Map<Entity, SavedVariant> SAVED_VARIANT = Collections.synchronizedMap(new WeakHashMap<>());

    /** How many game ticks a variant name read from the saved data is reused. */
    private static final long VARIANT_MEMORY = 100L;

    /**
     * The variant name from {@code getVariantName}, or, when that is missing or
     * empty, the {@code VariantName} from the entity's saved data. The saved
     * data is written out at most once per {@link #VARIANT_MEMORY} ticks.
     */
    public static String variantName(Entity entity) {
        // The getter is always tried first, and the cache only applies when it gives nothing
        // usable.
        if (call(entity, "getVariantName") instanceof String name && !name.isEmpty()) {
            return name;
        }
        long now = entity.f_19853_.m_46467_();
        SavedVariant known = SAVED_VARIANT.get(entity);
        // Example: a name read when now was 1000 is reused while now is 1000 through 1099, and it
        // is read again at 1100. The now - when >= 0 test makes a value that has gone backwards,
        // say to 950, count as stale rather than fresh.
        if (known != null && now - known.when >= 0L && now - known.when < VARIANT_MEMORY) {
            return known.name;
        }
        CompoundTag saved = new CompoundTag();
        // Writes the entity's whole state into a fresh tag on each miss, which is why the result
        // is kept.
        entity.m_20240_(saved);
        String savedName = saved.m_128461_("VariantName");
        // Whatever string comes back is cached, including an empty one, so the entity is not
        // written out again until the window has passed.
        SAVED_VARIANT.put(entity, new SavedVariant(savedName, now));
        return savedName;
    }

    // ===================================================================
    // The parent
    // ===================================================================

    /**
     * The entity a clicked part belongs to: the parent of a {@link PartEntity},
     * the entity itself if it is living, otherwise the value of a field named
     * {@code parent} anywhere in its class hierarchy, else the entity itself.
     */
    public static Entity partOwner(Entity target) {
        if (target instanceof PartEntity<?> part) {
            // A part entity is answered by its own parent, without any reflection.
            return part.getParent();
        }
        if (target instanceof LivingEntity) {
            return target;
        }
        // Walks from the runtime class upward and stops before Entity. The first class that
        // declares a parent field holding an Entity wins, so a subclass's field hides one declared
        // further up.
        for (Class<?> c = target.getClass(); c != null && c != Entity.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("parent");
                // getDeclaredField also finds private fields, so access is opened before the field
                // is read.
                field.setAccessible(true);
                // A parent field that is null or not an Entity does not end the search. The loop
                // moves on to the superclass.
                if (!(field.get(target) instanceof Entity parent)) {
                    continue;
                }
                return parent;
            } catch (NoSuchFieldException e) {
                // Not declared here — the parent is looked for in the classes it is subclassed from.
            } catch (ReflectiveOperationException | RuntimeException e) {
                // After logging, the loop still goes on to the superclass rather than giving up.
                SolviLor.LOG.warn("Could not read the parent of {}", target, e);
            }
        }
        // Reached when no class yields an Entity, so the caller always gets back an entity and
        // never null.
        return target;
    }

    /**
     * Each of these state checks is false when its getter is missing, throws, or returns anything
     * but true. A missing method therefore reads as the state being off.
     */
    public static boolean isFlying(Entity dragon) {
        return yes(dragon, "isFlying");
    }

    public static boolean isSitting(Entity dragon) {
        return yes(dragon, "isDragonSitting");
    }

    public static boolean isSleeping(Entity dragon) {
        return yes(dragon, "isDragonSleeping");
    }

    public static boolean isIncapacitated(Entity dragon) {
        return yes(dragon, "isDragonIncapacitated");
    }

    public static boolean isAirspaceClear(Entity dragon) {
        return yes(dragon, "isDragonOnAirspaceClear");
    }

    public static boolean stopsMovingByItself(Entity dragon) {
        return yes(dragon, "shouldStopMovingIndependently");
    }

    /** Whether taming has begun: either the food bar or the first phase has progress. */
    public static boolean beingTamed(Entity dragon) {
        // Example: a bar of 0 and a phase of 3 gives true. When the bar is above 0, the phase is
        // never asked for. A getter that returns a non-Integer counts as no progress.
        return call(dragon, "getFoodTameLimiterBar") instanceof Integer bar && bar > 0
                || call(dragon, "getPhase1Progress") instanceof Integer phase && phase > 0;
    }

    /**
     * These setters report nothing back, so a missing setter simply leaves the dragon unchanged.
     */
    public static void setFlying(Entity dragon, boolean flying) {
        call(dragon, "setIsFlying", boolean.class, flying);
    }

    public static void setFlyWanderTicks(Entity dragon, int ticks) {
        call(dragon, "setTicksFlyWandering", int.class, ticks);
    }

    // ===================================================================
    // Models and textures
    // ===================================================================

    /** The model a dragon is drawn with right now, or null if none is cached. */
    @Nullable
    public static ResourceLocation modelInUse(Entity entity) {
        // Both cache getters give null for a missing getter and for a value that is not a
        // ResourceLocation.
        return call(entity, "getModelLocationCache") instanceof ResourceLocation id ? id : null;
    }

    /** The texture a dragon is drawn with right now, or null if none is cached. */
    @Nullable
    public static ResourceLocation textureInUse(Entity entity) {
        return call(entity, "getTextureLocationCache") instanceof ResourceLocation id ? id : null;
    }

    /**
     * Sets a dragon's texture caches. False if the body texture could not be
     * set, in which case nothing else is touched. A missing glow texture
     * switches the glow layer off.
     */
    public static boolean useTextures(Entity entity, ResourceLocation body, @Nullable ResourceLocation glow,
            boolean wingLayers, @Nullable ResourceLocation wings, @Nullable ResourceLocation wingGlow) {
        // The body texture is set first, and a failure returns before any glow or wing cache is
        // touched, so a failed call changes nothing.
        if (!call(entity, "setTextureLocationCache", ResourceLocation.class, body)) {
            return false;
        }
        if (glow != null) {
            call(entity, "setGlowLayerLocationCache", ResourceLocation.class, glow);
        }
        // Set on every call, so a null glow turns the glow layer off even if an earlier call had
        // set a glow texture.
        call(entity, "setPreventGlowLayer", boolean.class, glow == null);
        // When wingLayers is false, the wing caches and the wing-glow flag keep whatever they held
        // before.
        if (wingLayers) {
            if (wings != null) {
                call(entity, "setWingLayerLocationCache", ResourceLocation.class, wings);
            }
            if (wingGlow != null) {
                call(entity, "setWingGlowLayerLocationCache", ResourceLocation.class, wingGlow);
            }
            call(entity, "setPreventWingGlowLayer", boolean.class, wingGlow == null);
        }
        return true;
    }

    /**
     * Whether IoB's {@code getAvailableLists} gives a non-empty list for these
     * two. The method is found by name and parameter count once and kept.
     */
    public static boolean hasBreedingList(Entity first, Entity second) {
        @SuppressWarnings("OptionalAssignedToNull")
        Optional<Method> lists = availableLists;
        // A null field means the search has not run yet, while Optional.empty means it ran and
        // found nothing. The search therefore runs once, whatever its outcome.
        if (lists == null) {
            Method found = null;
            try {
                // Matched by name and parameter count only. The parameter types are checked on
                // each call below.
                for (Method m : Class.forName(BREEDING_LISTS).getMethods()) {
                    if (m.getName().equals("getAvailableLists") && m.getParameterCount() == 2) {
                        found = m;
                    }
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // No such class — this IoB does not have one; there is nothing to look up.
            }
            lists = Optional.ofNullable(found);
            // Two threads may both run the search, and each stores its own result. The volatile
            // field makes the stored Optional visible to other threads.
            availableLists = lists;
        }
        if (lists.isEmpty()) {
            return false;
        }
        Method m = lists.get();
        // Checking the declared parameter types first turns a mismatched pair into false without
        // invoking anything.
        if (!m.getParameterTypes()[0].isInstance(first) || !m.getParameterTypes()[1].isInstance(second)) {
            return false;
        }
        try {
            // A null receiver means the method is called as static. A result that is not a List
            // and an empty list both give false.
            return m.invoke(null, first, second) instanceof List<?> found && !found.isEmpty();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Null until hasBreedingList first runs, and never null after that.
     */
    @Nullable
    private static volatile Optional<Method> availableLists;

    private static final String REDIRECTS = "nordmods.iobvariantloader.util.model_redirect.ModelRedirectUtil",
            BREEDING_LISTS = "nordmods.iobvariantloader.util.breeding_list.BreedingListUtil";

    @Nullable
    private static Method redirect(String name, Class<?>... parameters) {
        try {
            // Class.forName runs on every call. A missing class is not cached, so it is searched
            // for each time, while a found class's methods are kept in METHODS.
            return method(Class.forName(REDIRECTS), name, parameters);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /** The texture IoB's model redirects give for this variant, or null if there is none. */
    @Nullable
    public static ResourceLocation variantTexture(String species, String variant, boolean baby) {
        try {
            if (species.equals("speed_stinger_leader")) {
                // The leader is asked as a speed stinger with a "_leader" suffix.
                Method m = redirect("getVariantTexturePath", String.class, String.class, String.class, boolean.class);
                // The arguments are the variant, the base species "speed_stinger", the "_leader"
                // suffix, and the baby flag, in that order.
                return m == null ? null
                        : (ResourceLocation) m.invoke(null, variant, "speed_stinger", "_leader", baby);
            }
            Method m = redirect("getVariantTexturePath", String.class, String.class, boolean.class);
            // Here the variant is passed before the species. A result that is not a
            // ResourceLocation throws ClassCastException, which is caught below.
            return m == null ? null : (ResourceLocation) m.invoke(null, variant, species, baby);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The model IoB's model redirects give for this variant, or null if there
     * is none or it is empty or just {@code .json}.
     */
    @Nullable
    public static String variantModel(String species, String variant) {
        try {
            Method m = redirect("getModel", String.class, String.class, boolean.class);
            if (m == null) {
                return null;
            }
            // The third argument is always false. A non-String result throws ClassCastException,
            // which is a RuntimeException and so gives null.
            String model = (String) m.invoke(null, species, variant, false);
            // Example: a result of "" or ".json" gives null, and any other non-null string is
            // returned as it is.
            return model == null || model.isEmpty() || model.equals(".json") ? null : model;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
