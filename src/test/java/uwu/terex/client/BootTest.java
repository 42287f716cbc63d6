package uwu.terex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the first boot writes the default config, makes the presets folder and loads the six built-ins. */
class BootTest {
    @TempDir
    Path dir;

    @Test
    void firstBootWritesDefaultsAndLoadsBuiltins() throws Exception {
        String out = Game.play(dir, "mods", "press Configure", "press Style", "show");

        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("config/glowing_trims.json"))).getAsJsonObject();
        assertEquals("glow", config.get("mode").getAsString());
        assertEquals("Classic Pulse", config.get("activePreset").getAsString());
        assertTrue(Files.isDirectory(dir.resolve("config/glowing_trims/presets")));
        assertTrue(out.contains("""
                  > row 0: Classic Pulse
                    row 1: Breathing
                    row 2: Heartbeat
                    row 3: Blink
                    row 4: Strobe
                    row 5: Dark-Only Pulse
                """), out);
    }
}
