package dev.calrano.keepeating;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint. Logic is mixin-only (client + server share the same gameplay code),
 * so this initializer just owns the shared logger and the loaded configuration.
 */
public class KeepEating implements ModInitializer {

    public static final String MOD_ID = "keepeating";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Starts as the defaults so config() never returns null, even if read before onInitialize
     * replaces it.
     */
    private static KeepEatingConfig config = KeepEatingConfig.defaults();

    @Override
    public void onInitialize() {
        // A failed read or write inside load() only logs and yields defaults, so startup
        // continues.
        config = KeepEatingConfig.load();
        LOGGER.info(
                "Keep Eating ready (graceTicks={}, requireSameHand={}, requireSameItem={})",
                config.graceTicks(),
                config.requireSameHand(),
                config.requireSameItem()
        );
    }

    public static KeepEatingConfig config() {
        return config;
    }
}
