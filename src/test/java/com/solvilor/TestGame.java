/*
 * Test helper: starts the stand-in game once per test run the way its main does, opens worlds in
 * temporary folders, and runs console lines as the local player, returning what they printed.
 */
package com.solvilor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TestGame {
    private static Minecraft mc;
    private static File gameDir;
    private static File world;

    private TestGame() {
    }

    /** The game, started once with the mods loaded. */
    public static synchronized Minecraft game() {
        if (mc == null) {
            try {
                gameDir = Files.createTempDirectory("solvilor-game").toFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            mc = Main.start(gameDir);
        }
        return mc;
    }

    public static File gameDir() {
        game();
        return gameDir;
    }

    /** Leaves any open world and opens a new one in a new folder. */
    public static ServerPlayer newWorld() {
        return openNew(null);
    }

    /** Like newWorld, with the seed given: its level.dat holds the seed before the world opens. */
    public static ServerPlayer newWorld(long seed) {
        return openNew(seed);
    }

    private static ServerPlayer openNew(Long seed) {
        game().leaveWorld();
        try {
            world = Files.createTempDirectory(gameDir.toPath(), "world").toFile();
            if (seed != null) {
                net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
                net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
                data.m_128356_("Seed", seed);
                root.m_128365_("Data", data);
                net.minecraft.nbt.NbtIo.m_128944_(root, new File(world, "level.dat"));
            }
            Main.openWorld(world);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return player();
    }

    /** Stops the server (which saves) and starts the same world again. */
    public static ServerPlayer restart() {
        mc.leaveWorld();
        try {
            Main.openWorld(world);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return player();
    }

    public static MinecraftServer server() {
        return mc.m_91092_();
    }

    public static ServerPlayer player() {
        return server().m_6846_().m_11314_().get(0);
    }

    public static ServerLevel level() {
        return player().m_183503_();
    }

    /** Runs console lines as the game main does and returns everything they printed. */
    public static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            for (String line : lines) Main.run(line);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        out.print(printed);
        return printed;
    }

    /**
     * Sets mod config values (key = value lines of config/solvilor-common.toml) and reads the file
     * back as the loader does; {@link #resetConfig} puts the defaults back.
     */
    public static void config(String... keyValues) {
        java.nio.file.Path file = gameDir().toPath().resolve("config/solvilor-common.toml");
        try {
            String text = Files.readString(file);
            for (int i = 0; i < keyValues.length; i += 2) {
                text = text.replaceAll("(?m)^(\\s*" + keyValues[i] + " = ).*$", "$1" + keyValues[i + 1]);
            }
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        reloadConfig();
    }

    /** Writes the config back with its defaults only. */
    public static void resetConfig() {
        try {
            Files.deleteIfExists(gameDir().toPath().resolve("config/solvilor-common.toml"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // As at a first start: the missing file is written with the defaults and read back.
        reloadConfig();
    }

    /** As the loader does at a start: the mod's common config read from the config folder. */
    private static void reloadConfig() {
        new net.minecraftforge.fml.config.ModConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON,
                Config.SPEC, SolviLor.MODID).load(gameDir().toPath().resolve("config"));
    }

    /**
     * Clicks, through the console, on the text the open screen drew (a line of `screen` reads
     * "text  @x,y"), a little inside where it starts; fails when the screen shows no such text.
     */
    public static void clickOn(String text, boolean right) {
        for (String line : run("screen").split("\n")) {
            int at = line.lastIndexOf("  @");
            if (at < 0 || !line.substring(0, at).equals(text)) continue;
            String[] xy = line.substring(at + 3).trim().split(",");
            run("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2) + (right ? " right" : ""));
            return;
        }
        throw new AssertionError("The screen shows no " + text);
    }

    /** Summons an entity through the console and returns it. */
    public static Entity summon(String type, double x, double y, double z) {
        String id = run("summon " + type + " " + x + " " + y + " " + z).trim();
        return level().m_8791_(UUID.fromString(id.substring(id.lastIndexOf('\n') + 1)));
    }
}
