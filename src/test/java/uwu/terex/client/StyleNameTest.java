/*
 * Edits the custom Foo, row 7 after Bar, and reads from the end of each show whether Done is
 * active. Any case form of another style's name, built-in or custom, and even of Foo's own, is
 * refused, and a bad name makes Escape leave without saving.
 */
package uwu.terex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The name checks of the style editor for an existing style, and what Escape does with them. */
class StyleNameTest {
    @TempDir
    Path dir;

    @Test
    void existingStyleKeepsItsOwnNameAndRefusesTakenOrBadOnes() throws Exception {
        Path presets = Files.createDirectories(dir.resolve("config/glowing_trims/presets"));
        String foo = "{\"current\": {\"name\": \"Foo\"}, \"factory\": {\"name\": \"Foo\"}}";
        Files.writeString(presets.resolve("Foo.json"), foo);
        Files.writeString(presets.resolve("Bar.json"), "{\"current\": {\"name\": \"Bar\"}}");
        try (Game game = new Game(dir, true)) {
            // Foo's name, unchanged, leaves Done active.
            String out = game.type("mods", "press Configure", "press Style", "click 7", "press Style Settings", "show");
            assertTrue(out.endsWith("] Done\n"), out);
            // "foo" is refused as well: only the exact own name is allowed.
            for (String name : new String[] {"bar", "foo", "Heartbeat"}) {
                out = game.type("set 3 " + name, "show");
                assertTrue(out.endsWith("] Done  (inactive)  tooltip: A style with this name already exists\n"), out);
            }
            out = game.type("set 3 a|b", "show");
            assertTrue(out.endsWith("] Done  (inactive)  tooltip: The name may not contain \\ / : * ? \" < > |\n"), out);
            // With a bad name still in the field, Escape returns to the Style list and Foo.json
            // keeps its exact text, period change and all.
            out = game.type("set Period 1", "esc", "show");
            assertTrue(out.contains("== Style =="), out);
            assertEquals(foo, Files.readString(presets.resolve("Foo.json")));
            // A valid new name, saved by Escape, renames the file.
            out = game.type("press Style Settings", "set 3 Foo Two", "show");
            assertTrue(out.endsWith("] Done\n"), out);
            game.type("esc");
            assertTrue(Files.exists(presets.resolve("Foo Two.json")));
        }
    }
}
