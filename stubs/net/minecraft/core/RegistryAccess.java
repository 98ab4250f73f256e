/* Stand-in for Minecraft 1.18.2: RegistryAccess, with only the members the mod uses. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** builtinCopy: a fresh set of registries, each made on first use. */
    public static RegistryAccess m_206197_() { return new RegistryAccess(); }

    /** registryOrThrow. */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<E>>) k));
    }
}
