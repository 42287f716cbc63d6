package uwu.terex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uwu.terex.client.config.GlowConfig;
import uwu.terex.client.config.PresetManager;
import uwu.terex.client.screens.GlowConfigScreen;

/**
 * Glowing Trims — client entry point.
 *
 * <p>Without Mod Menu the mode is forced to glow via
 * {@link GlowConfig#effectiveMode()} and no keybind or file watcher is set up.
 */
public class GlowingTrimsClient implements ClientModInitializer {

    public static final String MOD_ID = "glowing_trims";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Instantiate the config singleton first so all mode/style reads are ready
        GlowConfig.getInstance();

        // Scan config/glowing_trims/presets/ on boot
        PresetManager.loadAll();

        // Returning here skips the preset watcher thread and the keybind, so without Mod Menu the
        // only runtime setup is the config load and the preset scan above.
        if (!GlowConfig.MOD_MENU_PRESENT) {
            LOGGER.info("Mod Menu not found - armor trims will glow permanently.");
            return;
        }

        // Watch config/glowing_trims/presets/ for external add/remove/modify events
        PresetManager.startWatching();

        // Register keybind category and config key
        KeyMapping.Category keyCategory = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MOD_ID, "keys")
        );
        // The default key is UNKNOWN, so the binding does nothing until the player assigns a key
        // in the controls menu.
        KeyMapping openConfig = new KeyMapping(
                "key.glowing_trims.config",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                keyCategory
        );
        KeyMappingHelper.registerKeyMapping(openConfig);

        // Check for pressing key to open the config
        ClientTickEvents.END_CLIENT_TICK.register(
                client -> {
                    // The loop drains every click queued since the last tick; with a single if,
                    // extra presses would stay queued and reopen the screen on later ticks.
                    while (openConfig.consumeClick()) {
                        client.setScreen(new GlowConfigScreen(null));
                    }
                }
        );
    }
}
