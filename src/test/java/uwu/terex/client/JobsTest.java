/*
 * Runs the whole game in a separate JVM through Game and types menu commands (mods, press, click,
 * set, show, esc) and render and tick commands. Each test then checks the printed text, the JSON
 * files left under its own temporary game folder, or both. Every test gets an empty folder, so
 * config and presets exist only if the test writes them, and it must do so before the game starts.
 * In set commands, a number names a field by its printed index; a slider is named by its label and
 * given a fraction from 0 to 1, so 0 and 1 pick its bounds.
 */
package uwu.terex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the mod, played through the stand-in launcher as a player plays it. */
class JobsTest {
    /**
     * Opens the mod's config screen from Mod Menu's list; OPEN_LIST goes one screen further, into
     * the style list behind the Style button.
     */
    private static final String[] OPEN_CONFIG = {"mods", "press Configure"};
    private static final String[] OPEN_LIST = {"mods", "press Configure", "press Style"};
    /**
     * The six built-in styles as the list prints them, each with four spaces of indent once the
     * text block is stripped; tests swap row 0's indent for "  > " to expect Classic Pulse as the
     * marked row.
     */
    private static final String BUILTIN_ROWS = """
                row 0: Classic Pulse
                row 1: Breathing
                row 2: Heartbeat
                row 3: Blink
                row 4: Strobe
                row 5: Dark-Only Pulse
            """;

    @TempDir
    Path dir;

    /**
     * The path is relative to config/ in this test's folder; parent folders are created so preset
     * files can be written before the game has ever run.
     */
    private void write(String configFile, String text) throws IOException {
        Path file = dir.resolve("config").resolve(configFile);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private JsonObject json(String configFile) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("config").resolve(configFile))).getAsJsonObject();
    }

    /**
     * A plain substring match, so the expected text may span several output lines; on failure the
     * message prints the whole output.
     */
    private static void assertShows(String expected, String out) {
        assertTrue(out.contains(expected), () -> "expected \"" + expected + "\" in:\n" + out);
    }

    /** The lights that a layer of the rendered armor piece got. */
    private static Set<String> lights(String layer, String out) {
        // TreeSet keeps each distinct light once and in order, so many renders at one level
        // collapse and the result can be compared with Set.of.
        Set<String> lights = new TreeSet<>();
        // The (?m)^ anchor and the ": light" that must follow the quoted layer keep "chest" from
        // matching the "chest trim gold" lines.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(layer) + ": light (0x\\w+)").matcher(out);
        while (m.find()) lights.add(m.group(1));
        return lights;
    }

    private static String[] renders(int count) {
        // Alternates a render of a gold-trimmed chest piece at light 0x500050 with a tick 3,
        // giving 2 × count commands.
        String[] commands = new String[2 * count];
        for (int i = 0; i < count; i++) {
            commands[2 * i] = "render chest gold 0x500050";
            commands[2 * i + 1] = "tick 3";
        }
        return commands;
    }

    @Test
    void firstBootWritesDefaultsAndLoadsBuiltins() throws Exception {
        // The typed commands only open the style list; the file and folder checks rely on the boot
        // alone having written them.
        String out = Game.play(dir, OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "show");

        JsonObject config = json("glowing_trims.json");
        assertEquals("glow", config.get("mode").getAsString());
        assertEquals("Classic Pulse", config.get("activePreset").getAsString());
        assertTrue(Files.isDirectory(dir.resolve("config/glowing_trims/presets")));
        // Classic Pulse is expected as the marked row because it is the default active preset.
        assertShows(BUILTIN_ROWS.replace("    row 0", "  > row 0"), out);
    }

    @Test
    void withoutModMenuTrimsGlowWhateverTheMode() throws Exception {
        // The file asks for mode off, yet the trim below is expected at full light 0xF000F0, so
        // without Mod Menu the mode is not applied.
        write("glowing_trims.json", "{\"mode\": \"off\"}");
        try (Game game = new Game(dir, false)) {
            String out = game.type("keys", "mods", "render chest gold 0x500050");
            assertShows("Mod Menu not found - armor trims will glow permanently.", out);
            // Nothing is printed between the keys and mods echoes, so the keys listing has no
            // entry for the mod in this case.
            assertShows("> keys\n> mods\nMod Menu is not installed.", out);
            assertShows("chest trim gold: light 0xF000F0", out);
        }
    }

    @Test
    void trimLayerGetsThePulseEngineLight() throws Exception {
        write("glowing_trims.json", "{\"mode\": \"pulse\", \"activePreset\": \"Blink\"}");
        try (Game game = new Game(dir, true)) {
            String out = game.type(renders(12));
            // The base layer must keep the 0x500050 it was given, while twelve samples of Blink's
            // trim must show exactly its two levels.
            assertEquals(Set.of("0x500050"), lights("chest", out));
            assertEquals(Set.of("0x200020", "0xF000F0"), lights("chest trim gold", out));

            // Each Mode press moves to the next mode (glow, off, pulse, in that order): from pulse
            // one press gives glow and full light, a second press gives off, where the trim keeps
            // the light it was given.
            game.type(OPEN_CONFIG[0], OPEN_CONFIG[1], "press Mode", "press Done", "esc");
            assertEquals(Set.of("0xF000F0"), lights("chest trim gold", game.type("render chest gold 0x500050")));
            game.type(OPEN_CONFIG[0], OPEN_CONFIG[1], "press Mode", "press Done", "esc");
            out = game.type("render chest gold 0x500050");
            assertEquals(Set.of("0x500050"), lights("chest trim gold", out));
        }
    }

    @Test
    void modMenuOpensTheConfigOverItsScreen() throws Exception {
        String out = Game.play(dir, OPEN_CONFIG[0], OPEN_CONFIG[1], "show", "press Cancel", "show",
                "press Configure", "press Done", "show", "press Configure", "esc", "show");
        // A fresh boot lists Mode: Glow as entry 2.
        assertShows("== Glowing Trims ==\n[1] Glowing Trims\n[2] Mode: Glow", out);
        // Four pieces means three Mods headers, one for each show after Cancel, Done and Escape,
        // so each of the three returns to the Mods screen.
        assertEquals(4, out.split("== Mods ==").length);
    }

    @Test
    void boundKeyOpensTheConfigOverTheGame() throws Exception {
        // The first key G comes while the key is unbound and must open nothing; after the bind,
        // the same key opens the config over the game, and Cancel returns to no screen.
        String out = Game.play(dir, "keys", "key G", "show", "bind key.glowing_trims.config G", "key G", "show",
                "press Cancel", "show");
        assertShows("key.glowing_trims.config [Glowing Trims] (Open Glowing Trims Config): not bound", out);
        assertShows("> key G\n> show\n(in game, no screen)", out);
        assertShows("> key G\n> show\n== Glowing Trims ==", out);
        assertShows("> press Cancel\n> show\n(in game, no screen)", out);
    }

    @Test
    void modeIsSavedByDoneAndEscapeButNotCancel() throws Exception {
        try (Game game = new Game(dir, true)) {
            // Done saves the press, glow to off; Cancel then drops a second press, so the file
            // keeps off; Escape saves like Done, and from off the press gives pulse.
            game.type(OPEN_CONFIG[0], OPEN_CONFIG[1], "press Mode", "press Done");
            assertEquals("off", json("glowing_trims.json").get("mode").getAsString());
            game.type("press Configure", "press Mode", "press Cancel");
            assertEquals("off", json("glowing_trims.json").get("mode").getAsString());
            game.type("press Configure", "press Mode", "esc");
            assertEquals("pulse", json("glowing_trims.json").get("mode").getAsString());
        }
    }

    @Test
    void resetSavesGlowAndTheFirstPreset() throws Exception {
        try (Game game = new Game(dir, true)) {
            // Reset is inactive while mode and style hold their defaults.
            assertShows("[5] Reset  (inactive)", game.type(OPEN_CONFIG[0], OPEN_CONFIG[1], "show"));
            // click 2 picks Heartbeat, the third built-in row, and Done on the list returns to the
            // config screen with it as the style.
            String out = game.type("press Mode", "press Style", "click 2", "press Done", "show");
            assertShows("[3] Style: Heartbeat\n[4] Cancel\n[5] Reset\n", out);
            // Reset is expected to save at once: the file is read without a Done.
            out = game.type("press Reset", "show");
            assertShows("[2] Mode: Glow\n[3] Style: Classic Pulse\n[4] Cancel\n[5] Reset  (inactive)", out);
            JsonObject config = json("glowing_trims.json");
            assertEquals("glow", config.get("mode").getAsString());
            assertEquals("Classic Pulse", config.get("activePreset").getAsString());
        }
    }

    @Test
    void chosenStyleBecomesActiveAndDrivesThePulse() throws Exception {
        write("glowing_trims.json", "{\"mode\": \"pulse\", \"activePreset\": \"Heartbeat\"}");
        try (Game game = new Game(dir, true)) {
            // The active preset named in the file is the marked row.
            assertShows("  > row 2: Heartbeat", game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "show"));
            // Each way of picking a style, whether click then Done, a double-click alone, or click
            // then Enter, is checked through the activePreset saved to the file.
            game.type("click 3", "press Done");
            assertEquals("Blink", json("glowing_trims.json").get("activePreset").getAsString());
            game.type("press Style", "dblclick 4");
            assertEquals("Strobe", json("glowing_trims.json").get("activePreset").getAsString());
            game.type("press Style", "click 1", "enter", "press Done", "esc");
            assertEquals("Breathing", json("glowing_trims.json").get("activePreset").getAsString());
            // After Blink is picked and both screens are left, the trim must again show Blink's
            // two levels.
            game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "click 3", "press Done", "press Done", "esc");
            assertEquals(Set.of("0x200020", "0xF000F0"), lights("chest trim gold", game.type(renders(12))));
        }
    }

    @Test
    void addStyleChecksTheNameAndWritesItsFile() throws Exception {
        try (Game game = new Game(dir, true)) {
            // Item 3 is the name field, which a new style opens empty; "a/b" holds a forbidden
            // character, and "BLINK" is taken because names compare without case.
            String out = game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "press Add Style", "show",
                    "set 3 a/b", "show", "set 3 BLINK", "show");
            assertShows("Done  (inactive)  tooltip: The name may not be empty", out);
            assertShows("Done  (inactive)  tooltip: The name may not contain", out);
            assertShows("Done  (inactive)  tooltip: A style with this name already exists", out);
            // Period at 0 saves the lower bound 100; the last two adds leave by Cancel and by
            // Escape, and neither may write Zed.json.
            game.type("set 3 Neon", "set Period 0", "press Done", "press Add Style", "set 3 aurora", "press Done");
            game.type("press Add Style", "set 3 Zed", "press Cancel", "press Add Style", "set 3 Zed", "esc");
            JsonObject neon = json("glowing_trims/presets/Neon.json");
            assertEquals("Neon", neon.getAsJsonObject("current").get("name").getAsString());
            assertEquals(100, neon.getAsJsonObject("current").get("period").getAsInt());
            // A new style's factory block is a copy of its current values.
            assertEquals(neon.get("current"), neon.get("factory"));
            assertFalse(Files.exists(dir.resolve("config/glowing_trims/presets/Zed.json")));
            // Custom styles follow the six built-ins in case-insensitive order: "aurora" before
            // "Neon", though 'N' sorts before 'a' in ASCII.
            assertShows(BUILTIN_ROWS.replace("    row 0", "  > row 0") + "    row 6: aurora\n    row 7: Neon\n[", game.type("show"));
        }
    }

    @Test
    void editStyleLocksUnusedOptionsAndSavesBuiltinsAndCustoms() throws Exception {
        // Foo has only a current block and, as the only custom, sits in row 6.
        write("glowing_trims/presets/Foo.json", "{\"current\": {\"name\": \"Foo\", \"period\": 500}}");
        try (Game game = new Game(dir, true)) {
            // The Flash, Noise and Dual sliders are set to mid values so the options that depend
            // on them become usable for the second show.
            String out = game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "press Style Settings", "show",
                    "press Waveform", "press Waveform", "press Waveform", "set Flash 0.5", "set Noise 0.5",
                    "set Dual 0.5", "show");
            // A built-in shows its name in brackets, marked read-only: its values can be edited,
            // its name cannot.
            assertShows("[3] [Classic Pulse] (read-only)", out);
            for (String option : new String[] {"Square Duty", "Pause Length", "Burst Fade", "Noise Speed", "Dual Period", "Dual Waveform"}) {
                // In the first show the option must be marked inactive; in a later show it must
                // appear with a tooltip and no "(" before it on that line, that is, active.
                assertTrue(Pattern.compile("(?s)" + option + ": [^\\n]*\\(inactive\\).*" + option + ": [^(\\n]*tooltip").matcher(out).find(), option);
            }
            // Only the output after the last "Waveform: Square" is searched, where Exp Decay must
            // be locked.
            assertShows("Exp Decay: 4.0  (inactive)", out.substring(out.lastIndexOf("Waveform: Square")));
            game.type("press Done");
            // An edit of a built-in is saved under its name in builtin-custom.json, and since
            // Classic Pulse is active, it is also saved in the config's style.
            assertEquals("square", json("glowing_trims/builtin-custom.json").getAsJsonObject("Classic Pulse").get("waveform").getAsString());
            assertEquals("square", json("glowing_trims.json").getAsJsonObject("style").get("waveform").getAsString());

            // Renaming Foo to Bar moves the file; Period at 1 saves the upper bound 30000, while
            // the factory keeps the 500 written at boot from Foo's current values.
            game.type("click 6", "press Style Settings", "set 3 Bar", "set Period 1", "press Done");
            JsonObject bar = json("glowing_trims/presets/Bar.json");
            assertFalse(Files.exists(dir.resolve("config/glowing_trims/presets/Foo.json")));
            assertEquals("Bar", bar.getAsJsonObject("current").get("name").getAsString());
            assertEquals(30000, bar.getAsJsonObject("current").get("period").getAsInt());
            assertEquals(500, bar.getAsJsonObject("factory").get("period").getAsInt());

            // Curve at 1 gives its upper bound 5, and Escape saves it just as Done does.
            game.type("click 6", "press Style Settings", "set Curve 1", "esc");
            assertEquals(5, json("glowing_trims/presets/Bar.json").getAsJsonObject("current").get("curve").getAsInt());
        }
    }

    @Test
    void resetStyleRestoresFactoryValues() throws Exception {
        // Both overrides are written before boot: a built-in with its own period, and a custom
        // whose current and factory values differ.
        write("glowing_trims/builtin-custom.json", "{\"Heartbeat\": {\"period\": 9000}}");
        write("glowing_trims/presets/Foo.json", "{\"current\": {\"name\": \"Foo\", \"period\": 500}, \"factory\": {\"name\": \"Foo\", \"period\": 800}}");
        try (Game game = new Game(dir, true)) {
            String out = game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "press Style Settings", "show");
            // Classic Pulse has no override, so its Reset is inactive.
            assertShows("Reset  (inactive)", out);
            // Heartbeat shows the override's 9000 and, after Reset, its code value 1400; Reset
            // then turns inactive and the override entry is dropped from the file.
            out = game.type("press Cancel", "click 2", "press Style Settings", "show", "press Reset", "show");
            assertShows("Period: 9000 ms", out);
            assertShows("Period: 1400 ms", out);
            assertShows("Reset  (inactive)", out.substring(out.indexOf("Period: 1400 ms")));
            assertFalse(json("glowing_trims/builtin-custom.json").has("Heartbeat"));
            // For a custom, Reset loads the factory block: 800 in place of 500.
            out = game.type("press Cancel", "click 6", "press Style Settings", "press Reset", "show");
            assertShows("[3] [Foo]", out);
            assertShows("Period: 800 ms", out);
        }
    }

    @Test
    void deleteStyleAfterConfirmation() throws Exception {
        // Foo is both a custom and the active preset, so deleting it must move the active preset
        // back to the first.
        write("glowing_trims.json", "{\"mode\": \"pulse\", \"activePreset\": \"Foo\"}");
        write("glowing_trims/presets/Foo.json", "{\"current\": {\"name\": \"Foo\"}}");
        try (Game game = new Game(dir, true)) {
            // click 0 selects a built-in, where Delete is inactive; click 6 selects Foo, Delete
            // asks for confirmation, and Cancel returns with Foo still selected.
            String out = game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "click 0", "show", "click 6",
                    "press Delete", "show", "press Cancel", "show");
            assertShows("[3] Delete  (inactive)", out);
            assertShows("== Delete style \"Foo\"? ==", out);
            assertShows("  > row 6: Foo\n[3] Delete\n", out.substring(out.lastIndexOf("> press Cancel")));
            // The second Delete confirms: the file goes away, and Classic Pulse becomes both the
            // marked row and the active preset.
            out = game.type("press Delete", "press Delete", "show");
            assertShows(BUILTIN_ROWS.replace("    row 0", "  > row 0") + "[3] Delete  (inactive)", out);
            assertFalse(Files.exists(dir.resolve("config/glowing_trims/presets/Foo.json")));
            assertEquals("Classic Pulse", json("glowing_trims.json").get("activePreset").getAsString());
        }
    }

    @Test
    void copyAndPasteStylesThroughTheClipboard() throws Exception {
        write("glowing_trims/presets/Foo.json", "{\"current\": {\"name\": \"Foo\"}}");
        write("glowing_trims/presets/Bar.json", "{\"current\": {\"name\": \"Bar\", \"waveform\": \"square\"}}");
        try (Game game = new Game(dir, true)) {
            // Customs sort Bar before Foo, so click 6 copies Bar; the clipboard command prints the
            // copied JSON.
            String out = game.type(OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "click 6", "press Copy", "clipboard");
            assertShows("\"name\": \"Bar\",\n  \"waveform\": \"square\"", out);
            // Pasting into a built-in takes the values but keeps the built-in's own name; pasting
            // into a custom or a new style takes the name too, and on a new style the name field
            // gets focus.
            out = game.type("click 1", "press Style Settings", "press Paste", "show");
            assertShows("[3] [Breathing] (read-only)\n[4] Waveform\n[5] Waveform: Square", out);
            out = game.type("press Cancel", "click 7", "press Style Settings", "press Paste", "show");
            assertShows("[3] [Bar]\n[4] Waveform\n[5] Waveform: Square", out);
            out = game.type("press Cancel", "press Add Style", "press Paste", "show");
            assertShows("[3] [Bar]  (focused)\n[4] Waveform\n[5] Waveform: Square", out);
            // Text typed after the clipboard command replaces the clipboard; with text that is not
            // a style, Paste shows why in its tooltip.
            out = game.type("clipboard no style here", "press Paste", "show");
            assertShows("Paste  tooltip: The clipboard holds no style", out);
        }
    }

    @Test
    void openFolderAsksThePlatformForThePresetsFolder() throws Exception {
        // The printed path is the absolute, normalized presets folder, as given to the platform's
        // open action.
        String out = Game.play(dir, OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "press Open Folder");
        assertShows("[platform] open " + dir.toAbsolutePath().normalize().resolve("config/glowing_trims/presets"), out);
    }

    @Test
    void styleListReloadsAfterOutsideChanges() throws Exception {
        try (Game game = new Game(dir, true)) {
            // The presets change on disk while the game runs; twenty ticks pass before the Style
            // list is opened again, and it must show the new file and later drop the deleted one.
            game.type(OPEN_CONFIG[0], OPEN_CONFIG[1]);
            write("glowing_trims/presets/Zed.json", "{\"current\": {\"name\": \"Zed\"}}");
            game.type("tick 20");
            assertShows("    row 6: Zed\n", game.type("press Style", "show", "esc"));
            Files.delete(dir.resolve("config/glowing_trims/presets/Zed.json"));
            game.type("tick 20");
            assertFalse(game.type("press Style", "show").contains("Zed"));
        }
    }

    @Test
    void presetFilesAreSyncedOrSkippedOnLoad() throws Exception {
        // Four cases: a name that differs from its file, a custom that clashes with a built-in
        // without case, JSON that cannot be parsed, and an override that tries to rename Blink.
        write("glowing_trims/presets/Wrong.json", "{\"current\": {\"name\": \"Other\", \"period\": 500}}");
        write("glowing_trims/presets/breathing.json", "{\"current\": {\"name\": \"breathing\"}}");
        write("glowing_trims/presets/Broken.json", "{\"current\": ");
        write("glowing_trims/builtin-custom.json", "{\"Blink\": {\"name\": \"X\", \"period\": 2000}}");
        String out = Game.play(dir, OPEN_LIST[0], OPEN_LIST[1], OPEN_LIST[2], "show", "click 3", "press Style Settings", "show");

        // Only Wrong is added to the list; breathing and Broken are skipped.
        assertShows(BUILTIN_ROWS.replace("    row 0", "  > row 0") + "    row 6: Wrong\n[", out);
        // The override keeps Blink's name but its period of 2000 is taken.
        assertShows("== Blink ==", out);
        assertShows("Period: 2000 ms", out);
        JsonObject wrong = json("glowing_trims/presets/Wrong.json");
        // Wrong's name is set to its file name and a factory is written; breathing's file keeps
        // its exact text, and Broken is left in place.
        assertEquals("Wrong", wrong.getAsJsonObject("current").get("name").getAsString());
        assertEquals(wrong.get("current"), wrong.get("factory"));
        assertEquals("{\"current\": {\"name\": \"breathing\"}}", Files.readString(dir.resolve("config/glowing_trims/presets/breathing.json")));
        assertTrue(Files.exists(dir.resolve("config/glowing_trims/presets/Broken.json")));
    }
}
