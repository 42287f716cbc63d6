package uwu.terex.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

/**
 * Manages preset persistence for the {@code config/glowing_trims/presets/} directory.
 *
 * <h3>Built-in style overrides ({@code builtin-custom.json})</h3>
 * Modified built-in presets are stored in a single JSON object keyed by preset name.
 * Missing entries mean "use the code default". On {@code loadAll()}, a built-in with
 * an entry in {@code builtin-custom.json} is replaced by the saved values.
 *
 * <h3>File format (custom presets)</h3>
 * {@code {"current": {…}, "factory": {…}}}
 * <ul>
 *   <li>{@code current} — the values the user has applied</li>
 *   <li>{@code factory} — the baseline returned by {@link #loadFactory}</li>
 * </ul>
 */
public class PresetManager {

    // ── Directory ─────────────────────────────────────────────────────────────
    public static final Path DIR =
            FabricLoader.getInstance().getConfigDir().resolve("glowing_trims/presets");

    /** Stores user modifications to built-in styles. Absent entries use code defaults. */
    private static final Path BUILTIN_CUSTOM_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("glowing_trims/builtin-custom.json");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ── State ─────────────────────────────────────────────────────────────────
    private static final List<GlowConfig.Preset> presets = new CopyOnWriteArrayList<>();
    /**
     * Atomic because the watcher thread sets the flag and another thread reads and clears it
     * in one step through drainDirty.
     */
    private static final AtomicBoolean dirty = new AtomicBoolean(false);

    static {
        // A failure here is ignored. writeFile and loadAll hit the directory again later.
        try { Files.createDirectories(DIR); } catch (IOException e) { /* writeFile creates it again when needed */ }
    }

    // ── Definitions ───────────────────────────────────────────────────────────

    /** Helper: builds a preset with only the deviations described in the lambda. */
    private static GlowConfig.Preset make(String name, Consumer<GlowConfig.Preset> configure) {
        GlowConfig.Preset p = new GlowConfig.Preset();
        p.name = name;
        configure.accept(p);
        // make clamps, so a definition with an out-of-range value is corrected silently.
        p.clamp(); // keep values in range
        return p;
    }

    /**
     * Built-in style definitions. Only deviations from defaults are listed — every unlisted field keeps its inline default value.
     */
    static List<GlowConfig.Preset> builtins() {
        // Every call builds new instances, so callers may change them without affecting later
        // calls. Classic Pulse comes first and is the fallback in loadAll.
        return List.of(
                make("Classic Pulse", p -> {}),

                make("Breathing", p -> {
                    p.period = 5000f;
                    p.asymmetry = "slow-rise";
                    p.curve = 1.3f;
                    p.minLight = 5f;
                    p.noise = 0.08f;
                    p.noiseSpeed = 4f;
                }),

                make("Heartbeat", p -> {
                    p.period = 1400f;
                    p.asymmetry = "fast-rise";
                    p.curve = 1.2f;
                    p.minLight = 2f;
                    p.flashCount = 2;
                    p.pauseLength = 0.4f;
                    p.burstFade = 0.3f;
                }),

                make("Blink", p -> {
                    p.waveform = "square";
                    p.squareDuty = 0.5f;
                    p.period = 1000f;
                    p.curve = 1.0f;
                    p.minLight = 2f;
                }),

                make("Strobe", p -> {
                    p.waveform = "square";
                    p.squareDuty = 0.15f;
                    p.period = 250f;
                    p.curve = 1.0f;
                    p.minLight = 0f;
                }),

                make("Dark-Only Pulse", p -> {
                    p.period = 4000f;
                    p.asymmetry = "slow-rise";
                    p.minLight = 0f;
                    p.envLight = 1f;
                })
        );
    }

    /** Returns the set of built-in style names for quick lookups. */
    static Set<String> builtinNames() {
        // This set must list exactly the names used in builtins(). loadFactory and addPreset rely
        // on it.
        return Set.of("Classic Pulse", "Breathing", "Heartbeat",
                "Blink", "Strobe", "Dark-Only Pulse");
    }

    /** Returns true if the given name belongs to a built-in style. */
    public static boolean isBuiltin(String n) { return builtinNames().contains(n); }

    /** Translation key for built-in preset display names (e.g. "glowing_trims.preset.breathing"); custom names are shown as-is. */
    public static Component presetDisplayName(String name) {
        if (isBuiltin(name)) {
            // For example, "Dark-Only Pulse" becomes "glowing_trims.preset.dark_only_pulse".
            String key = "glowing_trims.preset." +
                name.toLowerCase().replace(' ', '_').replace('-', '_');
            return Component.translatable(key);
        }
        return Component.literal(name);
    }

    // ── Built-in custom override read/write ───────────────────────────────────

    /** Returns the full override file as a map (name → JSON object), or empty if absent or unreadable. */
    private static Map<String, JsonObject> loadBuiltinCustom() {
        // Any failure returns an empty map, so one malformed entry discards every override in the
        // file.
        try {
            if (!Files.exists(BUILTIN_CUSTOM_PATH)) return Map.of();
            JsonObject root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
            if (root == null) return Map.of();
            Map<String, JsonObject> map = new LinkedHashMap<>();
            for (var e : root.entrySet()) {
                // getAsJsonObject throws when a value is not an object, and that ends up in the
                // catch below.
                map.put(e.getKey(), e.getValue().getAsJsonObject());
            }
            return map;
        } catch (Exception e) {
            return Map.of();
        }
    }

    /** Saves a modified built-in preset into builtin-custom.json, keeping the other entries. */
    public static void saveBuiltinCustom(String name, GlowConfig.Preset p) {
        try {
            JsonObject root;
            if (Files.exists(BUILTIN_CUSTOM_PATH)) {
                // If the existing file can't be parsed, the exception skips the write, so the
                // other entries are not lost.
                root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
                if (root == null) root = new JsonObject();
            } else {
                root = new JsonObject();
            }
            root.add(name, toJson(p));
            // The override file sits in the parent of DIR, so its directory is created separately.
            Files.createDirectories(BUILTIN_CUSTOM_PATH.getParent());
            Files.writeString(BUILTIN_CUSTOM_PATH, GSON.toJson(root));
        } catch (Exception e) {
            GlowConfig.LOGGER.error("Failed to save builtin override: {}", name, e);
        }
    }

    /** Removes a built-in preset's override entry (reset to code defaults). */
    public static void deleteBuiltinCustom(String name) {
        try {
            if (!Files.exists(BUILTIN_CUSTOM_PATH)) return;
            JsonObject root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
            if (root == null) return;
            root.remove(name);
            Files.writeString(BUILTIN_CUSTOM_PATH, GSON.toJson(root));
        } catch (Exception e) {
            GlowConfig.LOGGER.error("Failed to delete builtin override: {}", name, e);
        }
    }

    // ── Loading ───────────────────────────────────────────────────────────────

    /**
     * Load all presets: built-ins first (replaced by any saved overrides),
     * then all `.json` files, inserted A→Z.
     *
     * <p>For each custom-preset file:
     * <ul>
     *   <li>File named differently than the internal {@code "current"}.name? Preset gets renamed by filename.</li>
     *   <li>No {@code "factory"} block? Written by copying {@code current}.</li>
     * </ul>
     * Finally the active style is resynced with its preset, or reset to the first preset if it no longer exists.
     */
    public static void loadAll() {
        // The list is cleared in place and refilled. Readers of getPresets() can see it empty or
        // half-filled while this runs.
        presets.clear();

        // ── Built-ins ────────────────────────────────────────────────────────
        Map<String, JsonObject> overrides = loadBuiltinCustom();
        // Built-ins are added first, in builtins() order. addPreset relies on this to sort custom
        // presets after them.
        for (GlowConfig.Preset p : builtins()) {
            JsonObject o = overrides.get(p.name);
            if (o != null) {
                // Use the saved override values, keeping the built-in name
                GlowConfig.Preset merged = fromJson(o);
                merged.name = p.name;
                merged.clamp();
                addPreset(merged);
            } else {
                addPreset(p);
            }
        }

        // ── Customs ──────────────────────────────────────────────────────────
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(DIR, "*.json")) {
            for (Path f : ds) {
                try {
                    JsonObject json = GSON.fromJson(Files.readString(f), JsonObject.class);
                    // Files without a "current" block are skipped silently and left on disk.
                    if (json == null || !json.has("current")) continue;
                    JsonObject cur = json.getAsJsonObject("current");
                    // A current block with no name gets the default "Classic Pulse" and is skipped
                    // below as a built-in clash. An explicit null name throws in isBuiltin and is
                    // logged as broken.
                    GlowConfig.Preset p = fromJson(cur);
                    p.clamp();

                    if (isBuiltin(p.name)) {
                        // Guard against custom files shadowing built-in names
                        GlowConfig.LOGGER.warn("Skipping {} - name conflicts with a built-in style", f);
                        continue; // leave the .json untouched for the user
                    }

                    // The name check is case-insensitive, so "breathing.json" clashes with the
                    // built-in Breathing, and "FOO.json" clashes with an already loaded
                    // "foo.json".
                    String fileBase = fname(f);
                    boolean rewrite = false;

                    // ── Sync JSON name to filename ─────────────────────────────
                    if (nameExistsInMemory(fileBase) || !p.name.equals(fileBase)) {
                        // Name mismatch or duplicate — filename wins
                        if (nameExistsInMemory(fileBase)) {
                            // A preset with this name is already loaded; skip this duplicate.
                            continue;
                        }
                        // The file name wins over the stored name, and both JSON blocks are
                        // updated to match.
                        p.name = fileBase;
                        cur.addProperty("name", fileBase);
                        if (json.has("factory")) {
                            json.getAsJsonObject("factory").addProperty("name", fileBase);
                        }
                        rewrite = true;
                    }
                    // ── Write factory if missing ──
                    if (!json.has("factory")) {
                        // The factory copy is taken after the rename, so it carries the file name.
                        // It holds the raw values, not the clamped ones.
                        json.add("factory", GSON.fromJson(GSON.toJson(cur), JsonObject.class));
                        rewrite = true;
                    }

                    // A write here counts as a .json modify event for the watcher. Writing only on
                    // change means a reload triggered by it finds nothing to rewrite.
                    if (rewrite) Files.writeString(f, GSON.toJson(json));
                    addPreset(p);
                } catch (Exception e) {
                    GlowConfig.LOGGER.warn("Skipping broken style: {}", f, e);
                }
            }
        } catch (IOException e) {
            GlowConfig.LOGGER.error("Failed to list styles", e);
        }

        // ── Reset activePreset if removed ────────────────────────────────────
        GlowConfig cfg = GlowConfig.getInstance();
        boolean found = false;
        for (GlowConfig.Preset p : presets) {
            // Matching is exact here, unlike the case-insensitive checks used while loading.
            if (p.name.equals(cfg.activePreset)) {
                // Only overwrite style if its content actually differs
                if (!cfg.style.contentEquals(p)) cfg.applyPreset(p);
                found = true;
                break;
            }
        }
        if (!found) {
            // Never empty, because built-ins are always loaded, so this falls back to Classic
            // Pulse or its override.
            cfg.applyPreset(presets.get(0));
            GlowConfig.save(); // persist the fallback
        }
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    /**
     * Create a new custom style from the given values. Both {@code current} and factory are seeded from {@code p}.
     */
    public static void createPreset(GlowConfig.Preset p) {
        JsonObject json = new JsonObject();
        json.add("current", toJson(p));    // user's live settings
        json.add("factory", toJson(p));    // baseline
        // There is no duplicate check here. An existing file with the same safe name is
        // overwritten.
        writeFile(p.name, json);
        // The list holds p itself, so later changes to p show up in the listed entry.
        addPreset(p);
    }

    /**
     * Save edits to a custom style. Only {@code "current"} is updated — an existing {@code factory} is carried over
     * from the old file, otherwise it is seeded from {@code p}.
     */
    public static void updatePreset(GlowConfig.Preset p, String oldName) {
        // Only the file is written here. The in-memory list is left as it is.
        JsonObject json = new JsonObject();
        json.add("current", toJson(p));

        // The old name goes through safeName so it resolves to the same file writeFile produced.
        Path old = DIR.resolve(safeName(oldName) + ".json");
        try {
            if (Files.exists(old)) {
                JsonObject oj = GSON.fromJson(Files.readString(old), JsonObject.class);
                if (oj != null && oj.has("factory")) json.add("factory", oj.get("factory"));
            }
        } catch (Exception ignored) {}
        // This covers an old file that was missing, unreadable, or had no factory block.
        if (!json.has("factory")) json.add("factory", toJson(p));

        // On rename the old file is removed before the new one is written
        if (!p.name.equals(oldName)) {
            // The old file is deleted before the new one is written. If that write fails, neither
            // file remains.
            try { Files.deleteIfExists(old); } catch (IOException ignored) {}
        }
        writeFile(p.name, json);
    }

    /** Delete a style file and remove it from the in-memory list. */
    public static void deletePreset(String name) {
        // Removal matches the name exactly, while the file is found through safeName.
        presets.removeIf(p -> p.name.equals(name));
        try { Files.deleteIfExists(DIR.resolve(safeName(name) + ".json")); } catch (IOException ignored) {}
    }

    /** Load the {@code factory} baseline for the given preset. Returns {@code p} unchanged if no factory block exists. */
    public static GlowConfig.Preset loadFactory(GlowConfig.Preset p) {
        // Built-in presets have their defaults inline — return a copy from the code definition
        if (isBuiltin(p.name)) {
            // Built-ins return their code definition, ignoring any saved override in
            // builtin-custom.json.
            for (GlowConfig.Preset bp : builtins()) {
                if (bp.name.equals(p.name)) return clone(bp);
            }
        }
        Path f = DIR.resolve(safeName(p.name) + ".json");
        try {
            // This fallback returns the same object, not a copy.
            if (!Files.exists(f)) return p;
            JsonObject json = GSON.fromJson(Files.readString(f), JsonObject.class);
            if (json == null || !json.has("factory")) return p;
            GlowConfig.Preset fp = fromJson(json.getAsJsonObject("factory"));
            // Clamped here because the factory block is raw JSON from disk.
            fp.clamp();
            return fp;
        } catch (Exception e) { return p; }
    }

    // ── File watcher ──────────────────────────────────────────────────────────

    /** Consume the dirty flag. Returns true (and clears it) if external changes were detected. */
    public static boolean drainDirty() {
        return dirty.getAndSet(false);
    }

    /** Starts a daemon thread that flags changes to {@code .json} files in the presets directory. */
    public static void startWatching() {
        Thread t = new Thread(() -> {
            try (WatchService ws = FileSystems.getDefault().newWatchService()) {
                // Only DIR itself is watched. Subfolders and builtin-custom.json, which sits in
                // the parent folder, raise no events.
                DIR.register(ws, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_MODIFY,
                        StandardWatchEventKinds.ENTRY_DELETE);
                while (true) {
                    // take() blocks until events arrive. An interrupt ends the thread without
                    // logging.
                    WatchKey key = ws.take();
                    boolean changed = false;
                    for (WatchEvent<?> e : key.pollEvents()) {
                        // The context is the file name relative to DIR. OVERFLOW events carry no
                        // Path and are ignored.
                        if (e.context() instanceof Path p && p.toString().endsWith(".json")) {
                            changed = true;
                        }
                    }
                    // Without reset the key stops delivering events.
                    key.reset();
                    if (changed) dirty.set(true); // picked up via drainDirty()
                }
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                GlowConfig.LOGGER.error("WatchService failed", e);
            }
        }, "glowing_trims-watcher");
        // Daemon, so this thread does not keep the JVM alive at exit. Each call starts another
        // thread and WatchService.
        t.setDaemon(true);
        t.start();
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    /** Replace characters that are invalid in file names. */
    static String safeName(String n) {
        // For example, "A/B:C" becomes "A_B_C", so different names can map to the same file.
        return n.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** Extract filename stem without {@code .json} extension. */
    public static String fname(Path p) {
        String s = p.getFileName().toString();
        // For example, "Neon.json" gives "Neon". 5 is the length of ".json".
        return s.endsWith(".json") ? s.substring(0, s.length() - 5) : s;
    }

    /** Insert preset in sorted order — built-ins first, then custom entries alphabetically. */
    static void addPreset(GlowConfig.Preset p) {
        // Built-ins go to the end, so they stay first only when added before any custom preset.
        if (isBuiltin(p.name)) {
            presets.add(p);
            return;
        }
        // Custom preset: find correct sorted position among other existing customs
        for (int i = 0; i < presets.size(); i++) {
            GlowConfig.Preset o = presets.get(i);
            if (isBuiltin(o.name)) continue;
            // With <= 0 a new entry goes before an existing one whose name differs only in case.
            // For example, "apple" goes before "Banana".
            if (p.name.compareToIgnoreCase(o.name) <= 0) {
                presets.add(i, p);
                return;
            }
        }
        presets.add(p);
    }

    /** Convert a preset to JSON, preserving field names exactly as the Gson config expects. */
    static JsonObject toJson(GlowConfig.Preset p) {
        // The cast holds because a non-null Preset always serializes to a JSON object.
        return (JsonObject) GSON.toJsonTree(p);
    }

    /** Deserialize a preset from JSON. */
    static GlowConfig.Preset fromJson(JsonObject j) {
        // Keys missing from j keep the Preset defaults. Nothing is clamped here, so callers clamp.
        return GSON.fromJson(j, GlowConfig.Preset.class);
    }

    /** Returns a structural copy of a preset (name included). */
    public static GlowConfig.Preset clone(GlowConfig.Preset p) {
        return p.copy();
    }

    /** Write preset JSON to disk. Failures are logged; the in-memory state is kept. */
    static void writeFile(String name, JsonObject json) {
        try {
            Files.createDirectories(DIR);
            // writeString replaces an existing file with the same name.
            Files.writeString(DIR.resolve(safeName(name) + ".json"), GSON.toJson(json));
        } catch (IOException e) {
            GlowConfig.LOGGER.error("Failed to write style: {}", name, e);
        }
    }

    /** Live list backed by a CopyOnWriteArrayList. */
    public static List<GlowConfig.Preset> getPresets() { return presets; }

    /** Case-insensitive check against the in-memory list, plus an exact check against built-in names. */
    public static boolean isNameDuplicate(String name) {
        // The built-in check still catches built-in names that were removed from the list or not
        // loaded yet.
        return nameExistsInMemory(name) || builtinNames().contains(name);
    }

    /** Case-insensitive name check over in-memory presets only, without disk IO. */
    private static boolean nameExistsInMemory(String name) {
        return presets.stream().anyMatch(p -> p.name.equalsIgnoreCase(name));
    }
}
