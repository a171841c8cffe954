package dev.calrano.keepeating;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeepEatingTest {

    // Starts the loader stand-in in the game folder as the game would, and returns what it prints and logs.
    private static String run(Path dir, String options, String... lines) throws Exception {
        // With null no file is written, so the mod starts without a config and the test can check
        // what it writes.
        if (options != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/keepeating.properties"), options);
        }
        // The child uses the same JDK and class path so the stubs and the mod load, and it runs in
        // the game folder because config is resolved relative to it; stderr is merged so log lines
        // appear in the result.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Knot")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing standard input ends the server's read loop, so the child exits and readAllBytes
        // below can return.
        try (OutputStream in = game.getOutputStream()) {
            in.write(String.join("\n", lines).getBytes());
        }
        return new String(game.getInputStream().readAllBytes());
    }

    @Test
    void startWritesDefaults(@TempDir Path dir) throws Exception {
        assertTrue(run(dir, null).contains("Keep Eating ready (graceTicks=20, requireSameHand=true, requireSameItem=true)"));
        Properties written = new Properties();
        written.load(Files.newBufferedReader(dir.resolve("config/keepeating.properties")));
        assertEquals(Map.of("grace_ticks", "20", "require_same_hand", "true", "require_same_item", "true", "debug_log", "false"), written);
    }

    @Test
    void optionsFallBackAsTheCodeSays(@TempDir Path dir) throws Exception {
        // Expects the spaces around 40 to be trimmed, a word other than true to read false, and
        // TRUE to read true.
        String out = run(dir.resolve("a"), "grace_ticks= 40 \nrequire_same_hand=nope\nrequire_same_item=TRUE ");
        assertTrue(out.contains("graceTicks=40, requireSameHand=false, requireSameItem=true"), out);
        // A negative grace reads 0, which still resumes in the same tick.
        out = run(dir.resolve("b"), "grace_ticks=-5", "use MAIN_HAND bread", "tick 10", "stop", "use MAIN_HAND bread");
        // Bread lasts 32 ticks and the stub has 22 left after 10, yet the resumed use is expected
        // to show 23.
        assertTrue(out.contains("graceTicks=0") && out.contains("tick 10: bread 23"), out);
        out = run(dir.resolve("c"), "grace_ticks=abc");
        assertTrue(out.contains("Invalid value for grace_ticks") && out.contains("graceTicks=20"), out);
        Files.createDirectories(dir.resolve("d/config/keepeating.properties"));
        out = run(dir.resolve("d"), null);
        assertTrue(out.contains("Could not read") && out.contains("graceTicks=20, requireSameHand=true"), out);
    }

    @Test
    void resumesWithinGraceWindow(@TempDir Path dir) throws Exception {
        // Ticks 10 and 5 put the clock at 15, inside the default 20-tick grace; the resume message
        // needs debug_log, so it must be absent.
        String out = run(dir, null, "use MAIN_HAND bread", "tick 10", "stop", "tick 5", "use MAIN_HAND bread");
        assertTrue(out.endsWith("tick 15: bread 23\n") && !out.contains("resuming"), out);
    }

    @Test
    void startsFreshOtherwise(@TempDir Path dir) throws Exception {
        // The fresh starts come at tick 40 after 30 idle ticks, tick 50 in OFF_HAND after
        // MAIN_HAND, tick 60 for bread after dried_kelp, and tick 92, after 32 ticks finished the
        // meal.
        String out = run(dir, null, "use MAIN_HAND bread", "tick 10", "stop", "tick 30", "use MAIN_HAND bread",
                "tick 10", "stop", "use OFF_HAND bread",
                "tick 5", "stop", "use OFF_HAND dried_kelp", "tick 5", "stop", "use OFF_HAND bread",
                "tick 32", "use OFF_HAND bread");
        // Past the grace window, the other hand, another item, after a finished meal.
        for (String fresh : new String[] {"tick 40: bread 32", "tick 50: bread 32", "tick 60: bread 32", "tick 92: bread 32"}) {
            assertTrue(out.contains(fresh), out);
        }
        assertFalse(out.contains("fresh start for"), out);
    }

    @Test
    void relaxedRulesStillNeverStretchOrResumeANonConsumable(@TempDir Path dir) throws Exception {
        // Hand and item may differ here, so bread resumes at 23 in the off hand, yet dried_kelp
        // keeps its own 16 ticks and the shield its full 72000.
        String out = run(dir, "require_same_hand=false\nrequire_same_item=false",
                "use MAIN_HAND bread", "tick 10", "stop", "use OFF_HAND bread",
                "tick 5", "stop", "use OFF_HAND dried_kelp", "tick 5", "stop", "use OFF_HAND shield");
        for (String line : new String[] {"tick 10: bread 23", "tick 15: dried_kelp 16", "tick 20: shield 72000"}) {
            assertTrue(out.contains(line), out);
        }
    }

    @Test
    void debugLogTellsEachDecision(@TempDir Path dir) throws Exception {
        String out = run(dir, "debug_log=true", "use MAIN_HAND bread", "tick 10", "stop", "tick 5", "use MAIN_HAND bread",
                "tick 10", "stop", "tick 30", "use MAIN_HAND bread");
        assertTrue(out.contains("[server] resuming bread at 23/32 ticks remaining"), out);
        // After the resume at tick 15 with 23 left, 10 more ticks leave 13 in the stub (logged as
        // saved=14), and 30 idle ticks exceed the 20-tick grace.
        assertTrue(out.contains("[server] fresh start for bread (elapsed=30 saved=14)"), out);
    }
}
