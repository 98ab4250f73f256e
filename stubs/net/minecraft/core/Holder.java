/* Stand-in for Minecraft 1.18.2: Holder, with only the members the mod uses. */
package net.minecraft.core;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** value. */
    T m_203334_();

    /** unwrapKey: empty for a direct holder. */
    Optional<ResourceKey<T>> m_203543_();

    /** is(key). */
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().filter(key::equals).isPresent(); }

    /** direct: a value with no registry key. */
    static <T> Holder<T> m_205709_(T value) { return of(null, value); }

    /** Stand-in for a registry's Holder.Reference: the value under its key. */
    static <T> Holder<T> of(@Nullable ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override public T m_203334_() { return value; }
            @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
            @Override public String toString() { return "Holder{" + (key != null ? key : value) + "}"; }
        };
    }
}
