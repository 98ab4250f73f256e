/* Stand-in for Minecraft Forge 1.18.2: ForgeConfigSpec, with only the members the mod uses. */
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

/**
 * The values of one config file, with their sections, comments, defaults and checks. load reads the
 * TOML file, puts the default in place of any missing or invalid value (writing the file back then),
 * and from there on the values answer get.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedConfig data;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        values.forEach(v -> v.spec = this);
    }

    /**
     * Forge's ForgeConfigSpec has no load(Path): its config tracker reads and writes the file and
     * hands the spec the loaded config.
     */
    public void load(Path file) {
        try {
            CommentedConfig read = TomlFormat.newConfig();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    read = new TomlParser().parse(reader);
                }
            }
            CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
            boolean changed = !Files.exists(file);
            for (ConfigValue<?> v : values) {
                Object raw = read.get(v.path);
                if (!v.test.test(raw)) {
                    // Forge reports such corrections through its logger rather than standard
                    // error.
                    if (raw != null) System.err.println("Config " + file.getFileName() + ": " + String.join(".", v.path)
                            + " = " + raw + " is invalid, using the default " + v.def);
                    raw = v.def;
                    changed = true;
                }
                // Keys in the file that the spec does not define are left out of the values but do
                // not by themselves make the file be rewritten; Forge's correction removes them
                // and counts that as a change.
                out.set(v.path, raw);
            }
            comments.forEach(out::setComment);
            if (changed) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                new TomlWriter().write(out, file, WritingMode.REPLACE);
            }
            data = out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            note(List.copyOf(section), null);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private void note(List<String> path, String extra) {
            String text = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            if (text != null) comments.put(path, text);
            comment = null;
        }

        private <V extends ConfigValue<?>> V add(V value, String extra) {
            note(value.path, extra);
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue,
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max),
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max),
                    "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)), null);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(comments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T def;
        final Predicate<Object> test;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, Predicate<Object> test) {
            this.path = path;
            this.def = def;
            this.test = test;
        }

        @Override
        public T get() {
            if (spec == null || spec.data == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return convert(spec.data.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) {
            super(path, def, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, Predicate<Object> test) {
            super(path, def, test);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, Predicate<Object> test) {
            super(path, def, test);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
