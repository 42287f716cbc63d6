/*
 * Checks config loading end to end by writing glowing_trims.json into a fresh game folder, booting
 * the game with no commands, and reading back the file the game left. The clamp check needs no
 * game: it compares the Gson output of a clamped preset with that of a preset parsed from the
 * expected values.
 */
package uwu.terex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uwu.terex.client.config.GlowConfig;

/** The rules of GlowConfig.load, at the game's start, and of Preset.clamp. */
class GlowConfigTest {
    @TempDir
    Path dir;

    /**
     * The file must exist before the game starts, because load reads it at boot; Game.play returns
     * only after close has sent quit and waited, so the read comes after the game's run.
     */
    private String bootWith(String configText) throws Exception {
        Path file = dir.resolve("config/glowing_trims.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, configText);
        Game.play(dir);
        return Files.readString(file);
    }

    @Test
    void loadTurnsABadModeToGlowAndAMissingPresetToTheFirst() throws Exception {
        // Three faults at once: an upper-case mode name, an active preset that no style has, and a
        // period of 5, far below range.
        JsonObject config = JsonParser.parseString(bootWith("{\"mode\": \"PULSE\", \"activePreset\": \"Gone\", \"style\": {\"period\": 5}}")).getAsJsonObject();
        assertEquals("glow", config.get("mode").getAsString());
        assertEquals("Classic Pulse", config.get("activePreset").getAsString());
        // 3000 is expected, not the 100 that clamp gives a period of 5 (see the test below), so
        // the stored style is replaced rather than clamped.
        assertEquals(3000, config.getAsJsonObject("style").get("period").getAsInt());
    }

    @Test
    void loadReplacesABrokenFileWithDefaults() throws Exception {
        // Truncated JSON that fails to parse: the whole file is expected to be rewritten exactly
        // as Gson prints a default GlowConfig.
        assertEquals(GlowConfig.GSON.toJson(new GlowConfig()), bootWith("{\"mode\": "));
    }

    @Test
    void clampBringsEveryValueIntoRangeAndFillsMissingNames() {
        GlowConfig.Preset p = GlowConfig.GSON.fromJson("""
                {"name": "X", "waveform": "zigzag", "asymmetry": null, "dualWaveform": null, "squareDuty": 0,
                 "expDecay": 99, "gaussWidth": 0, "period": 0, "curve": 9, "minLight": -1, "maxLight": 99,
                 "envLight": 2, "flashCount": 20, "pauseLength": 1, "burstFade": -1, "noise": 2, "noiseSpeed": 0,
                 "dualPeriod": 99999, "dualAmp": -1}""", GlowConfig.Preset.class);
        p.clamp();
        // Both sides go through Preset and Gson, so field order and number format match; the
        // expected values show the bounds: 0 rises to 0.05, 1.0, 100 or 0.1, 99 falls to 20, 5 or
        // 15, 99999 to 30000, 20 flashes to 8, while null asymmetry and dualWaveform become
        // symmetric and sin, and an unknown waveform name is kept.
        assertEquals(GlowConfig.GSON.toJson(GlowConfig.GSON.fromJson("""
                {"name": "X", "waveform": "zigzag", "squareDuty": 0.05, "expDecay": 20.0, "gaussWidth": 1.0,
                 "asymmetry": "symmetric", "period": 100.0, "curve": 5.0, "minLight": 0.0, "maxLight": 15.0,
                 "envLight": 1.0, "flashCount": 8, "pauseLength": 0.9, "burstFade": 0.0, "noise": 1.0,
                 "noiseSpeed": 0.1, "dualPeriod": 30000.0, "dualAmp": 0.0, "dualWaveform": "sin"}""", GlowConfig.Preset.class)),
                GlowConfig.GSON.toJson(p));
    }
}
