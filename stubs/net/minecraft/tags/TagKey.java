/* Stand-in for Minecraft 1.18.2: TagKey, with only the members the mod uses. */
package net.minecraft.tags;

import java.util.Objects;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    /** Stand-in for the data-pack contents: the ids of the registry entries in this tag. */
    public final Set<ResourceLocation> values;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Set<ResourceLocation> values) {
        this.registry = registry;
        this.location = location;
        this.values = values;
    }

    /** create. */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Each call makes a new key with an empty set of entries, whereas the game interns keys
        // and fills tag contents from data packs.
        return new TagKey<>(registry, location, new java.util.HashSet<>());
    }

    static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String name, String... ids) {
        TagKey<T> tag = m_203882_(registry, new ResourceLocation(name));
        for (String id : ids) tag.values.add(new ResourceLocation(id));
        return tag;
    }

    public ResourceKey<? extends Registry<T>> registry() { return registry; }
    public ResourceLocation location() { return location; }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry == registry && t.location.equals(location); }
    @Override public int hashCode() { return Objects.hash(registry, location); }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
