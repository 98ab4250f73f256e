/* Stand-in for Minecraft 1.18.2: MappedRegistry, with only the members the mod uses. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> extends Registry<T> {
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { super(key); }
}
