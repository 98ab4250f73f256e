/* Stand-in for Minecraft 1.18.2: DimensionDataStorage, a level's SavedData by name, in <folder>/<name>.dat. */
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File folder;

    public DimensionDataStorage(File folder) { this.folder = folder; }

    private File file(String name) { return new File(folder, name + ".dat"); }

    /** computeIfAbsent: loaded from its file the first time, else made new. */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data == null) {
            data = create.get();
            m_164855_(name, data);
        }
        return data;
    }

    /** get: null when neither cached nor on disk. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && file(name).exists()) {
            try {
                data = load.apply(NbtIo.m_128937_(file(name)).m_128469_("data"));
                cache.put(name, data);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return (T) data;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** save: every dirty one to its file. */
    public void m_78151_() {
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }
}
