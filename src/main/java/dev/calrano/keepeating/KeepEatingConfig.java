/*
 * Reads the mod's options from a properties file in the Fabric config directory and writes a file
 * with default values when none exists. load falls back to defaults() when the file is missing or
 * cannot be read. Otherwise it parses each key through readInt or readBoolean, and each of those
 * returns the default when its key is absent. save is reached only when the file is missing, so an
 * existing file with missing keys is never rewritten. Grace ticks are clamped so they are never
 * negative.
 */
package dev.calrano.keepeating;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Runtime options, loaded from {@code config/keepeating.properties} (generated with defaults on first run).
 *
 * @param graceTicks       how long after an interruption eating can still be resumed.
 *                         Measured in game ticks; 20 ticks = 1 second.
 * @param requireSameHand  only resume with the same hand that was eating before.
 * @param requireSameItem  only resume if the held item is the exact same item (type + components).
 * @param debugLog         log every restore decision to the console.
 */
public record KeepEatingConfig(int graceTicks, boolean requireSameHand, boolean requireSameItem, boolean debugLog) {

    private static final int DEFAULT_GRACE_TICKS = 20;
    private static final boolean DEFAULT_REQUIRE_SAME_HAND = true;
    private static final boolean DEFAULT_REQUIRE_SAME_ITEM = true;
    private static final boolean DEFAULT_DEBUG_LOG = false;

    public static KeepEatingConfig defaults() {
        return new KeepEatingConfig(
                DEFAULT_GRACE_TICKS,
                DEFAULT_REQUIRE_SAME_HAND,
                DEFAULT_REQUIRE_SAME_ITEM,
                DEFAULT_DEBUG_LOG
        );
    }

    public static KeepEatingConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("keepeating.properties");
        KeepEatingConfig defaults = defaults();

        // On first run the defaults are written so there is a file to edit; if that write fails it
        // is only logged, and the defaults are still returned.
        if (!Files.exists(file)) {
            save(file, defaults);
            return defaults;
        }

        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure returns the complete defaults, never a mix of parsed and default
            // values.
            KeepEating.LOGGER.warn("Could not read {}, using defaults", file, e);
            return defaults;
        }

        int graceTicks = readInt(properties, "grace_ticks", defaults.graceTicks());
        boolean sameHand = readBoolean(properties, "require_same_hand", defaults.requireSameHand());
        boolean sameItem = readBoolean(properties, "require_same_item", defaults.requireSameItem());
        boolean debugLog = readBoolean(properties, "debug_log", defaults.debugLog());

        // A negative grace window clamps to 0, for example grace_ticks=-5 becomes 0, which only
        // resumes when eating restarts on the same tick as the last snapshot (elapsed 0).
        return new KeepEatingConfig(Math.max(0, graceTicks), sameHand, sameItem, debugLog);
    }

    private static int readInt(Properties properties, String key, int fallback) {
        String raw = properties.getProperty(key);
        if (raw == null) {
            return fallback;
        }
        try {
            // Trimming lets " 40 " parse as 40; "1.5", text or an out-of-range number throws and
            // falls back to the default with a warning.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            KeepEating.LOGGER.warn("Invalid value for {}: {}", key, raw);
            return fallback;
        }
    }

    private static boolean readBoolean(Properties properties, String key, boolean fallback) {
        String raw = properties.getProperty(key);
        // parseBoolean is true only for "true" in any case, so a typo such as "yes" reads as false
        // rather than as the default.
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }

    private static void save(Path file, KeepEatingConfig config) {
        Properties properties = new Properties();
        properties.setProperty("grace_ticks", Integer.toString(config.graceTicks()));
        properties.setProperty("require_same_hand", Boolean.toString(config.requireSameHand()));
        properties.setProperty("require_same_item", Boolean.toString(config.requireSameItem()));
        properties.setProperty("debug_log", Boolean.toString(config.debugLog()));
        try {
            // The config directory may not exist yet on first run, so it is created before opening
            // the file.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // store writes this header as a comment line and escapes the values; Properties
                // does not fix the order of the keys.
                properties.store(out, "Keep Eating - grace_ticks is measured in game ticks (20 ticks = 1 second)");
            }
        } catch (IOException e) {
            KeepEating.LOGGER.warn("Could not write {}", file, e);
        }
    }
}
