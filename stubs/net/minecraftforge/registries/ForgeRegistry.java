/* Stand-in for Minecraft Forge 1.18.2: ForgeRegistry, a view of the game's named entries of one kind. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** The entries live with the game's own classes (which keep each entry's name); this reads and adds to them. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final List<ForgeRegistry<?>> ALL = new ArrayList<>();
    private final ResourceLocation name;
    private final Supplier<Collection<V>> entries;
    private final Function<V, ResourceLocation> keyOf;
    private final BiConsumer<V, ResourceLocation> naming;

    public ForgeRegistry(ResourceLocation name, Supplier<Collection<V>> entries, Function<V, ResourceLocation> keyOf,
            BiConsumer<V, ResourceLocation> naming) {
        this.name = name;
        this.entries = entries;
        this.keyOf = keyOf;
        this.naming = naming;
        ALL.add(this);
    }

    /** Every registry, in the order the registry events fire. */
    public static List<ForgeRegistry<?>> all() {
        return ALL;
    }

    public ResourceLocation getRegistryName() {
        return name;
    }

    public void register(ResourceLocation key, V value) {
        if (containsKey(key)) throw new IllegalArgumentException("Duplicate id " + key + " in " + name);
        naming.accept(value, key);
    }

    public boolean containsKey(ResourceLocation key) {
        return getValue(key) != null;
    }

    public V getValue(ResourceLocation key) {
        for (V v : entries.get()) if (Objects.equals(keyOf.apply(v), key)) return v;
        return null;
    }

    public ResourceLocation getKey(V value) {
        return keyOf.apply(value);
    }

    public Collection<V> getValues() {
        return List.copyOf(entries.get());
    }

    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
