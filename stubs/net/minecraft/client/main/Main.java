/* Stand-in for Minecraft 1.18.2 with Forge: the game's main. It loads the mods as Forge does, shows the
 * title screen, opens a single-player world (unless a preview is asked for) and reads commands from
 * standard input, one a line, run as the local player. */
package net.minecraft.client.main;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.fml.ModLoader;

public class Main {
    private static final String END = "\u0000end";
    private static Minecraft mc;

    public static void main(String[] args) throws Exception {
        File gameDir = new File(args.length > 0 ? args[0] : "run");
        start(gameDir);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        // With a preview asked for, the game stays on the title screen and ticks on its own, 20 a
        // second, as the game does; otherwise the world opens and only `tick` moves time on.
        boolean preview = System.getProperty("solvilor.preview") != null;
        if (!preview) openWorld(new File(gameDir, "saves/world"));
        while (true) {
            String line = preview ? lines.poll(50, TimeUnit.MILLISECONDS) : lines.take();
            if (line == null) {
                mc.runTick();
                continue;
            }
            if (line.equals(END) || line.trim().equals("stop")) break;
            try {
                run(line.trim());
            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
        mc.leaveWorld();
        System.out.println("Stopped.");
        System.exit(0);
    }

    /** Bootstraps the game, builds the client on its title screen and loads the mods, as the game does. */
    public static Minecraft start(File gameDir) {
        gameDir.mkdirs();
        net.minecraft.server.Bootstrap.m_135870_();
        mc = new Minecraft(gameDir);
        ModLoader.loadMods(gameDir.toPath());
        ModLoader.postEvent(new RegisterClientReloadListenersEvent(mc.reloadListeners));
        mc.m_91391_();
        mc.runTick();
        return mc;
    }

    /** The world in the folder, made with a new seed when it has none yet. */
    public static void openWorld(File folder) throws IOException {
        long seed = new java.util.Random().nextLong();
        File levelDat = new File(folder, "level.dat");
        if (levelDat.exists()) seed = NbtIo.m_128937_(levelDat).m_128469_("Data").m_128454_("Seed");
        LevelSettings settings = new LevelSettings("world", GameType.CREATIVE, false, Difficulty.NORMAL, true,
                new GameRules(), DataPackConfig.f_45842_);
        mc.openWorld(folder, settings, new WorldGenSettings(seed));
    }

    /** Runs one console line as the local player. */
    public static void run(String line) throws Exception {
        if (line.isEmpty()) return;
        String[] w = line.split(" +");
        MinecraftServer server = mc.m_91092_();
        ServerPlayer player = server == null ? null : server.m_6846_().m_11314_().get(0);
        switch (w[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) mc.runTick();
            }
            case "summon" -> {
                EntityType<?> type = EntityType.m_20632_(w[1]).orElseThrow(() -> new IllegalArgumentException("Unknown entity " + w[1]));
                Entity entity = type.m_20615_(player.m_183503_());
                if (w.length >= 5) entity.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                else entity.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                player.m_183503_().m_7967_(entity);
                System.out.println(entity.m_142081_());
            }
            case "give" -> {
                Item item = Item.byName(new ResourceLocation(w[1]));
                if (item == null) throw new IllegalArgumentException("Unknown item " + w[1]);
                player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                System.out.println("Gave " + w[1]);
            }
            case "use" -> System.out.println(w.length > 3 ? player.useItemOn(InteractionHand.MAIN_HAND,
                    new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])))
                    : w.length > 1 ? player.m_36157_(target(player, w[1]), InteractionHand.MAIN_HAND)
                    : player.useItem(InteractionHand.MAIN_HAND));
            case "hurt" -> System.out.println(target(player, w[1]).m_6469_(DamageSource.m_19344_(player), Float.parseFloat(w[2])));
            case "ride" -> System.out.println(player.m_7998_(target(player, w[1]), true));
            case "data" -> { // data get entity <target> [path]: its saved data, as the game's /data prints it
                Entity e = target(player, w[3]);
                Tag tag = e.m_20240_(new CompoundTag());
                if (w.length > 4) for (String key : w[4].split("\\.")) tag = tag instanceof CompoundTag c ? c.m_128423_(key) : null;
                System.out.println(e.m_5446_().getString() + " has the following entity data: " + (tag == null ? "nothing" : tag.m_7916_()));
            }
            case "click" -> mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 && w[3].equals("right") ? 1 : 0);
            case "key" -> mc.key(w[1]);
            case "type" -> mc.type(line.substring(5));
            case "scroll" -> mc.scroll(Double.parseDouble(w[1]));
            case "screen" -> {
                mc.render();
                mc.screenText().forEach(System.out::println);
            }
            case "texture" -> mc.saveTexture(new ResourceLocation(w[1]), Path.of(w[2]));
            default -> server.m_129892_().m_82117_(player.m_20203_(), line);
        }
    }

    private static Entity target(ServerPlayer player, String text) throws CommandSyntaxException {
        return EntityArgument.m_91449_().parse(new StringReader(text)).m_121139_(player.m_20203_());
    }
}
