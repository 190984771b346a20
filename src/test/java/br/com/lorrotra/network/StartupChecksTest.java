/*
 * Checks that SkyFeatures refuses to start on a missing config and on four single-value edits of
 * the shipped config. Each edit is made on a deep copy, so every case changes one value from the
 * shipped file. assertStopped captures standard error during start-up and expects the exact
 * exception class and message after "modules not started". It then joins a player and checks that
 * /menu only says the modules are still loading.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import standin.Server;

/** S1: each check of SkyFeatures.start stops start-up; the modules stay stopped and the menus say so. */
class StartupChecksTest {
    @Test
    void eachStartupCheckStopsTheModules() throws Exception {
        JsonObject shipped = JsonParser.parseString(Files.readString(
                Path.of(System.getProperty("basedir"), "run/config/infinity-features.json"))).getAsJsonObject();
        // null means no config file at all.
        assertStopped(null, "java.lang.IllegalStateException: Feature configuration required");
        // 119 s is refused here, while SkyFeaturesTest starts with 120.
        assertStopped(with(shipped, c -> c.addProperty("announcementSeconds", 119)),
                "java.lang.IllegalArgumentException: Announcement interval too short");
        assertStopped(with(shipped, c -> c.getAsJsonObject("tiers").getAsJsonObject("star").addProperty("claims", 16)),
                "java.lang.IllegalArgumentException: Tier policy");
        assertStopped(with(shipped, c -> c.getAsJsonObject("machineLimits").addProperty("mekanism:digital_miner", 65)),
                "java.lang.IllegalArgumentException: Machine policy");
        assertStopped(with(shipped, c -> c.addProperty("spawnerMobCap", 7)),
                "java.lang.IllegalArgumentException: Spawner policy");
    }

    /**
     * deepCopy keeps the shipped object unchanged across calls.
     */
    private static String with(JsonObject config, Consumer<JsonObject> change) {
        JsonObject copy = config.deepCopy();
        change.accept(copy);
        return copy.toString();
    }

    /** Starts with that config (null: none) and expects the start-up failure and the stopped modules. */
    private static void assertStopped(String config, String failure) throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(errors, true));
        // An empty map starts the server with no files.
        try (Server server = Server.fresh(config == null ? Map.of() : Map.of("config/infinity-features.json", config))) {
            System.setErr(stderr);
            assertTrue(errors.toString().contains("InfinityNetwork modules not started: " + failure), errors::toString);
            // The player joins after the failed start, and the welcome is drained so only the
            // /menu reply remains.
            server.player("Ana");
            server.chat("Ana");
            server.run("Ana", "menu");
            assertEquals(List.of("Starforge » Módulos ainda carregando."), server.chat("Ana"));
        } finally {
            System.setErr(stderr);
        }
    }
}
