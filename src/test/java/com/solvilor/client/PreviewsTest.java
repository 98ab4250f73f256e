/*
 * Previews (jobs P1-P4): the game main started as a user starts it, with -Dsolvilor.preview set.
 * Each preview reads the property once, when its class loads, so each runs in a game of its own
 * (a new process); the test types console lines into it and reads what it printed and logged.
 */
package com.solvilor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class PreviewsTest {

    @Test
    void bookPreviewOpensTheSeededFamilyAndAnswersTheBooksRequests() throws Exception {
        try (Game game = new Game("true")) {
            String tree = game.until("Memorial  @", "tick 5", "screen");
            // The focus of the seeded family and its grandmother's bloodline; no world was opened.
            assertTrue(tree.contains("Skullcrusher's family"), tree);
            assertTrue(tree.contains("Stormborn"), tree);
            assertTrue(tree.contains("  Wolf  @"), tree);
            assertFalse(tree.contains("BERK"), tree);
            // The memorial page comes from the preview's own data, with no server to ask.
            Matcher tab = Pattern.compile("Memorial  @(\\d+),(\\d+)").matcher(tree);
            assertTrue(tab.find());
            String memorial = game.until("slain by Skeleton",
                    "click " + (Integer.parseInt(tab.group(1)) + 2) + " " + (Integer.parseInt(tab.group(2)) + 2), "screen");
            assertTrue(memorial.contains("Stormfly"), memorial);
        }
    }

    @Test
    void hybridPreviewBreedsShowsEveryViewAndFliesToTheEnd() throws Exception {
        try (Game game = new Game("hybrid")) {
            String log = game.until("BERK HYBRID DONE", "tick 2200");
            assertInOrder(log, "BERK HYBRID set up, views: 11", "BERK HYBRID early pair",
                    "BERK HYBRID VIEW 0 READY", "BERK HYBRID late pair", "BERK HYBRID VIEW 10 READY",
                    "BERK FLIGHT winged on server: true, riding: true", "BERK FLIGHT SHOT 1 READY",
                    "BERK FLIGHT t=420", "BERK HYBRID DONE");
            assertEquals(6, log.split("BERK HYBRID late pair", -1).length - 1, "every pair reported late");
            // Only the preview asked for runs.
            assertFalse(log.contains("BERK VIEW ") || log.contains("BERK HIDDEN"), log);
        }
    }

    @Test
    void shapePreviewReadiesEveryView() throws Exception {
        try (Game game = new Game("world")) {
            String log = game.until("BERK VIEW 14 READY", "tick 2530");
            for (int view = 0; view < 15; view++) assertTrue(log.contains("BERK VIEW " + view + " READY"), log);
            assertFalse(log.contains("BERK RIDE") || log.contains("BERK FLY"), log);
        }
    }

    @Test
    void maimPreviewRidesEachDragonInTurn() throws Exception {
        try (Game game = new Game("maim")) {
            String log = game.until("BERK RIDE Lost old wing server", "tick 3510");
            assertTrue(log.contains("BERK FLY server ridden Prosthetic tail fin"), log);
            assertTrue(log.contains("BERK VIEW 14 READY"), log);
            String[] rides = {"Lost left tail fin", "Prosthetic tail fin", "Whole", "Lost old wing"};
            for (int i = 0; i < rides.length; i++) {
                assertInOrder(log, "BERK RIDE " + rides[i] + " client tick 20", "BERK RIDE VIEW " + i + " READY",
                        "BERK RIDE " + rides[i] + " client tick 139");
            }
            // Each is mounted and ridden; the whole one flies under the rider's held jump.
            for (String ride : rides) {
                assertInOrder(log, "BERK RIDE " + ride + " mounted", "BERK RIDE " + ride + " client tick 20: riding " + ride,
                        "BERK RIDE " + ride + " server");
            }
            assertTrue(log.matches("(?s).*BERK RIDE Whole server: y \\S+, flying true.*"), log);
        }
    }

    @Test
    void hiddenPreviewToursTheHiddenWorldAndComesBack() throws Exception {
        try (Game game = new Game("hidden")) {
            String log = game.until("BERK HIDDEN back in", "tick 2510");
            assertInOrder(log, "BERK HIDDEN arrived in solvilor:hidden_world", "BERK HIDDEN eggs after twinning",
                    "BERK HIDDEN VIEW 0 READY: arrival", "BERK HIDDEN dragons in the whole Hidden World",
                    "BERK HIDDEN back in minecraft:overworld");
        }
    }

    private static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = text.indexOf(part, at);
            if (at < 0) fail("No \"" + part + "\" in order in:\n" + text);
        }
    }

    /** The game main in a process of its own, as the README starts it, with its own game folder. */
    private static final class Game implements AutoCloseable {
        private final Process process;
        private final Writer in;
        private final StringBuffer out = new StringBuffer();
        private final Thread reader;

        Game(String preview) throws IOException {
            Path dir = Files.createTempDirectory("solvilor-preview");
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "-Dsolvilor.preview=" + preview,
                    Main.class.getName(), dir.toString()).redirectErrorStream(true).start();
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            reader = new Thread(() -> {
                try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = lines.readLine()) != null; ) out.append(line).append('\n');
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Types the lines and waits until the game prints the text; returns all printed since. */
        String until(String text, String... lines) throws Exception {
            int from = out.length();
            for (String line : lines) in.write(line + "\n");
            in.flush();
            long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
            while (out.indexOf(text, from) < 0) {
                if (!process.isAlive()) reader.join(5000); // what it printed last is read to the end
                if (out.indexOf(text, from) >= 0) break;
                if (!process.isAlive() || System.nanoTime() > end) fail("No \"" + text + "\" in:\n" + out.substring(from));
                Thread.sleep(50);
            }
            return out.substring(from);
        }

        /** Stops the game as a user does; it must stop. */
        @Override
        public void close() throws Exception {
            try {
                until("Stopped.", "stop");
                assertTrue(process.waitFor(30, TimeUnit.SECONDS));
            } finally {
                process.destroyForcibly();
            }
        }
    }
}
