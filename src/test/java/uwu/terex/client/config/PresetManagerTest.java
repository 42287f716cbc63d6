/*
 * Calls PresetManager directly in this JVM, on its real presets folder, which each test empties
 * first together with builtin-custom.json. The single GlowConfig instance is shared by all tests.
 * Each test writes JSON files, calls loadAll, updatePreset or loadFactory, and checks both the
 * files and the presets in memory.
 */
package uwu.terex.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The preset file rules of PresetManager, on the presets folder of this JVM's game folder. */
class PresetManagerTest {
    /**
     * builtin-custom.json lives in the presets folder's parent, not inside it.
     */
    private static final Path BUILTIN_CUSTOM = PresetManager.DIR.getParent().resolve("builtin-custom.json");
    private static final List<String> BUILTINS =
            List.of("Classic Pulse", "Breathing", "Heartbeat", "Blink", "Strobe", "Dark-Only Pulse");

    @BeforeEach
    void emptyPresetsFolder() throws IOException {
        // The try-with-resources closes the listing; Files.delete fails on a folder that is not
        // empty, so only plain files may be left here.
        try (Stream<Path> files = Files.list(PresetManager.DIR)) {
            for (Path f : files.toList()) Files.delete(f);
        }
        Files.deleteIfExists(BUILTIN_CUSTOM);
    }

    private static void write(String file, String json) throws IOException {
        Files.writeString(PresetManager.DIR.resolve(file), json);
    }

    private static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(PresetManager.DIR.resolve(file))).getAsJsonObject();
    }

    private static GlowConfig.Preset preset(String name) {
        // Throws if no loaded preset has exactly this name.
        return PresetManager.getPresets().stream().filter(p -> p.name.equals(name)).findFirst().orElseThrow();
    }

    private static GlowConfig.Preset named(String name) {
        GlowConfig.Preset p = new GlowConfig.Preset();
        p.name = name;
        return p;
    }

    @Test
    void loadAllSyncsNamesToFilesAndWritesMissingFactories() throws IOException {
        // Wrong has a mismatched name in both blocks and a period of 5, below range; Plain has no
        // factory and a period of 99999, above range.
        write("Wrong.json", "{\"current\": {\"name\": \"Other\", \"period\": 5}, \"factory\": {\"name\": \"Other\", \"period\": 800}}");
        write("Plain.json", "{\"current\": {\"name\": \"Plain\", \"period\": 99999}}");
        PresetManager.loadAll();

        // Both names become the file's name, the factory keeps its 800, and only the preset in
        // memory is clamped: 5 becomes 100, and 99999 becomes 30000 while Plain's new factory
        // copies the unclamped 99999.
        JsonObject wrong = read("Wrong.json");
        assertEquals("Wrong", wrong.getAsJsonObject("current").get("name").getAsString());
        assertEquals("Wrong", wrong.getAsJsonObject("factory").get("name").getAsString());
        assertEquals(800, wrong.getAsJsonObject("factory").get("period").getAsInt());
        assertEquals(100f, preset("Wrong").period);
        JsonObject plain = read("Plain.json");
        assertEquals(plain.get("current"), plain.get("factory"));
        assertEquals(99999, plain.getAsJsonObject("factory").get("period").getAsInt());
        assertEquals(30000f, preset("Plain").period);
    }

    @Test
    void loadAllSkipsClashesAndBrokenFilesAndSortsCustoms() throws IOException {
        // Heartbeat and BLINK clash with built-ins, dup and DUP clash with each other, and broken
        // and nocurrent cannot be loaded.
        write("Heartbeat.json", "{\"current\": {\"name\": \"Heartbeat\", \"period\": 9000}}");
        write("BLINK.json", "{\"current\": {\"name\": \"BLINK\"}}");
        write("dup.json", "{\"current\": {\"name\": \"dup\"}}");
        write("DUP.json", "{\"current\": {\"name\": \"DUP\"}}");
        write("broken.json", "{oops");
        write("nocurrent.json", "{}");
        write("cherry.json", "{\"current\": {\"name\": \"cherry\"}}");
        write("Banana.json", "{\"current\": {\"name\": \"Banana\"}}");
        write("apple.json", "{\"current\": {\"name\": \"apple\"}}");
        PresetManager.loadAll();

        List<String> names = PresetManager.getPresets().stream().map(p -> p.name).toList();
        // Built-ins come first in their fixed order; customs sort without case, and of dup and DUP
        // exactly one is kept.
        assertEquals(BUILTINS, names.subList(0, 6));
        assertEquals(List.of("apple", "Banana", "cherry"), names.subList(6, 9));
        assertTrue(Set.of("dup", "DUP").contains(names.get(9)), names::toString);
        assertEquals(10, names.size());
        // Heartbeat keeps its code value 1400; the skipped files are not deleted, and none of them
        // gets a factory block.
        assertEquals(1400f, preset("Heartbeat").period);
        assertTrue(Files.exists(PresetManager.DIR.resolve("BLINK.json")) && Files.exists(PresetManager.DIR.resolve("broken.json")));
        assertFalse(read("Heartbeat.json").has("factory"));
    }

    @Test
    void loadAllTakesBuiltinOverridesAndResyncsTheActivePreset() throws IOException {
        GlowConfig cfg = GlowConfig.getInstance();
        // The override's new name is ignored and its curve of 99 is clamped to 5.
        Files.writeString(BUILTIN_CUSTOM, "{\"Strobe\": {\"name\": \"Other\", \"period\": 700, \"curve\": 99}}");
        // An active preset with no matching style is reset to the first one and saved in
        // glowing_trims.json.
        cfg.activePreset = "Gone";
        PresetManager.loadAll();
        assertEquals(700f, preset("Strobe").period);
        assertEquals(5f, preset("Strobe").curve);
        assertEquals("Classic Pulse", cfg.activePreset);
        assertEquals("Classic Pulse", JsonParser.parseString(Files.readString(PresetManager.DIR.getParent()
                .resolveSibling("glowing_trims.json"))).getAsJsonObject().get("activePreset").getAsString());

        // Reloading copies the active preset's values into cfg.style, so 1234 is overwritten by
        // the override's 700.
        cfg.activePreset = "Strobe";
        cfg.style.period = 1234;
        PresetManager.loadAll();
        assertEquals(700f, cfg.style.period);

        // Blink's entry is a number, and Strobe falls back to its code value 250, so one bad entry
        // drops the whole file.
        Files.writeString(BUILTIN_CUSTOM, "{\"Strobe\": {\"period\": 700}, \"Blink\": 5}");
        PresetManager.loadAll();
        assertEquals(250f, preset("Strobe").period);
    }

    @Test
    void updatePresetOnRenameMovesTheFileAndKeepsItsFactory() throws IOException {
        // updatePreset is given the edited preset and the name its file has now.
        write("Foo.json", "{\"current\": {\"name\": \"Foo\", \"period\": 500}, \"factory\": {\"name\": \"Foo\", \"period\": 800}}");
        GlowConfig.Preset p = named("Bar");
        p.period = 600;
        PresetManager.updatePreset(p, "Foo");
        assertFalse(Files.exists(PresetManager.DIR.resolve("Foo.json")));
        JsonObject bar = read("Bar.json");
        assertEquals("Bar", bar.getAsJsonObject("current").get("name").getAsString());
        assertEquals(600, bar.getAsJsonObject("current").get("period").getAsInt());
        assertEquals(800, bar.getAsJsonObject("factory").get("period").getAsInt());

        // With an old name that has no file, the new file gets a factory equal to its current
        // values.
        p.name = "Baz";
        PresetManager.updatePreset(p, "Nope");
        JsonObject baz = read("Baz.json");
        assertEquals(baz.get("current"), baz.get("factory"));
    }

    @Test
    void loadFactoryReadsCodeValuesOrTheClampedFactoryBlock() throws IOException {
        // For a built-in, loadFactory ignores both the override and the preset's own period and
        // gives the code value.
        Files.writeString(BUILTIN_CUSTOM, "{\"Heartbeat\": {\"period\": 9000}}");
        GlowConfig.Preset heartbeat = named("Heartbeat");
        heartbeat.period = 9000;
        assertEquals(1400f, PresetManager.loadFactory(heartbeat).period);

        write("Foo.json", "{\"current\": {\"name\": \"Foo\"}, \"factory\": {\"name\": \"Foo\", \"period\": 5}}");
        // A custom's factory is read from its factory block and clamped: 5 becomes 100.
        assertEquals(100f, PresetManager.loadFactory(named("Foo")).period);
        GlowConfig.Preset none = named("Nope");
        // A preset that is neither built-in nor on disk is returned as the same object.
        assertSame(none, PresetManager.loadFactory(none));
    }
}
