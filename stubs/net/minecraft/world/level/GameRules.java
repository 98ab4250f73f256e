/* Stand-in for Minecraft 1.18.2: GameRules, with only the members the mod uses. */
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/**
 * Only two boolean rules are registered here; Minecraft registers its whole set, of several value
 * types.
 */
public class GameRules {
    private static final Map<String, Key<BooleanValue>> KEYS = new LinkedHashMap<>();
    /** RULE_DAYLIGHT: whether the day time runs. */
    public static final Key<BooleanValue> f_46140_ = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> f_46134_ = bool("doMobSpawning", true);

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    private static Key<BooleanValue> bool(String id, boolean value) {
        Key<BooleanValue> key = new Key<>(id, value);
        KEYS.put(id, key);
        return key;
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean initial;

        Key(String id, boolean initial) {
            this.id = id;
            this.initial = initial;
        }

        public String m_46328_() { return id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public boolean m_46223_() { return value; }
        /**
         * The server is ignored; Minecraft's set also runs the rule's change callback when a
         * server is given.
         */
        public void m_46246_(boolean value, @Nullable MinecraftServer server) { this.value = value; }
    }

    /** getRule. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.initial));
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    /** createTag. */
    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        for (Key<BooleanValue> key : KEYS.values()) tag.m_128359_(key.id, String.valueOf(m_46207_(key)));
        return tag;
    }

    /** loadFromTag. */
    public void load(CompoundTag tag) {
        for (Key<BooleanValue> key : KEYS.values()) {
            if (tag.m_128441_(key.id)) m_46170_(key).m_46246_(Boolean.parseBoolean(tag.m_128461_(key.id)), null);
        }
    }
}
