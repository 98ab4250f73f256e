/* Stand-in for Minecraft 1.18.2: Registry, with only the members the mod uses. */
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.Fluid;

public abstract class Registry<T> implements Iterable<T> {
    /** DIMENSION_REGISTRY. */
    public static final ResourceKey<Registry<Level>> f_122819_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** ITEM_REGISTRY. */
    public static final ResourceKey<Registry<Item>> f_122904_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    /** FLUID_REGISTRY. */
    public static final ResourceKey<Registry<Fluid>> f_122899_ = ResourceKey.m_135788_(new ResourceLocation("fluid"));
    /** CHUNK_GENERATOR: the generator codecs by name. */
    public static final Registry<Codec<? extends ChunkGenerator>> f_122890_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("worldgen/chunk_generator")));

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    protected Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** register. */
    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        // In this stub, register keeps only an id-to-value map in insertion order and gives no
        // numeric id, unlike the game's MappedRegistry, which numbers each entry; a second value
        // under the same id here silently replaces the first.
        registry.byId.put(id, value);
        return value;
    }

    /** key. */
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    /** get. */
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) { return byId.get(id); }

    /** getOptional. */
    public Optional<T> m_6612_(@Nullable ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }

    /** getKey. */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    /** keySet. */
    public Set<ResourceLocation> m_6566_() { return byId.keySet(); }

    /** containsKey. */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
