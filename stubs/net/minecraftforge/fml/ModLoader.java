/* Stand-in for Minecraft Forge 1.18.2: ModLoader, the host's mod loading (find, build, register, configure, set up). */
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    /** One mod of a mods.toml, with the jar or folder that holds it. */
    public record ModFile(String modId, Path root) implements IModInfo, IModFileInfo, IModFile {
        public String getModId() { return modId; }
        public IModFileInfo getOwningFile() { return this; }
        public IModFile getFile() { return this; }
        public Path findResource(String... pathName) { return root.resolve(String.join("/", pathName)); }
    }

    /**
     * Loads every mod listed in a META-INF/mods.toml on the class path, as Forge does: builds its
     * @Mod class with its own event bus, registers its @Mod.EventBusSubscriber classes, fires the
     * registry events, loads its configs from gameDir/config, then fires the setup events.
     */
    public static void loadMods(Path gameDir) {
        ModList list = ModList.get();
        ModLoadingContext context = ModLoadingContext.get();
        try {
            // The stand-in dragon mod shares the class folder with the mod, so its description has a
            // name of its own; it is listed first, as the mod loads after it.
            List<URL> descriptions = new ArrayList<>(Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/isleofberk.mods.toml")));
            descriptions.addAll(Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml")));
            for (URL url : descriptions) {
                Path toml = toPath(url);
                Path root = toml.getParent().getParent();
                List<Class<?>> annotated = annotatedClasses(root);
                Config description;
                try (Reader reader = Files.newBufferedReader(toml)) {
                    description = new TomlParser().parse(reader);
                }
                List<Config> mods = description.get("mods");
                for (Config mod : mods) {
                    ModContainer container = new ModContainer(new ModFile(mod.get("modId"), root));
                    list.containers.add(container);
                    context.setActiveContainer(container);
                    construct(container, annotated);
                }
            }
            for (ForgeRegistry<?> registry : ForgeRegistry.all()) postEvent(new RegisterEvent(registry));
            for (ModContainer c : list.containers) {
                for (ModConfig config : c.getConfigs()) {
                    if (config.getType() != ModConfig.Type.SERVER) config.load(gameDir.resolve("config"));
                }
            }
            postEvent(new FMLCommonSetupEvent());
            if (FMLEnvironment.dist == Dist.CLIENT) postEvent(new FMLClientSetupEvent());
        } catch (IOException e) {
            throw new RuntimeException("Could not load mods", e);
        } finally {
            context.setActiveContainer(null);
        }
    }

    /** Posts an event to every mod's own bus, with that mod as the active one. */
    public static void postEvent(Event event) {
        for (ModContainer c : ModList.get().containers) {
            ModLoadingContext.get().setActiveContainer(c);
            try {
                c.getEventBus().post(event);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    private static void construct(ModContainer container, List<Class<?>> annotated) {
        String id = container.getModId();
        try {
            for (Class<?> c : annotated) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(id)) {
                    var constructor = c.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    container.instance = constructor.newInstance();
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("Mod " + id + " failed to build", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Mod " + id + " failed to build", e);
        }
        if (container.instance == null) throw new IllegalStateException("No @Mod class for " + id);
        for (Class<?> c : annotated) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(id))) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    /** The classes under root that mention the @Mod annotations (a cheap look at the class bytes first). */
    private static List<Class<?>> annotatedClasses(Path root) throws IOException {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (!bytes.contains("Lnet/minecraftforge/fml/common/Mod")) continue;
            String rel = root.relativize(file).toString().replace('\\', '/');
            String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(Mod.class) || c.isAnnotationPresent(Mod.EventBusSubscriber.class)) found.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable here (e.g. needs a library that is absent): it is no mod class
            }
        }
        return found;
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            try {
                return Path.of(uri);
            } catch (FileSystemNotFoundException e) {
                FileSystems.newFileSystem(uri, Map.of());
                return Path.of(uri);
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
