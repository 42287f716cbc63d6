// Stand-in for Fabric Loader's FabricLoader. The mods are the fabric.mod.json files on the class path; the
// game folder is the one the launcher was given (the working folder when no launcher set it).
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private ClassLoader classLoader = FabricLoader.class.getClassLoader();
    private List<JsonObject> mods;

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Called by the launcher before any mod code runs. */
    public synchronized void setGame(Path gameDir, ClassLoader classLoader) {
        this.gameDir = gameDir;
        this.classLoader = classLoader;
        this.mods = null;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return getMods().stream().anyMatch(m -> id.equals(m.get("id").getAsString()));
    }

    /** The fabric.mod.json of every mod found, in class path order. */
    public synchronized List<JsonObject> getMods() {
        if (mods == null) {
            mods = new ArrayList<>();
            try {
                for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        mods.add(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mods;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return getEntrypointContainers(key, type).stream().map(Entrypoint::instance).toList();
    }

    /** Creates, in the game's class loader, the entrypoints that the mods list under the key. */
    public <T> List<Entrypoint<T>> getEntrypointContainers(String key, Class<T> type) {
        List<Entrypoint<T>> out = new ArrayList<>();
        for (JsonObject mod : getMods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    Object instance = Class.forName(name.getAsString(), true, classLoader).getConstructor().newInstance();
                    out.add(new Entrypoint<>(mod.get("name").getAsString(), type.cast(instance)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return out;
    }

    public record Entrypoint<T>(String modName, T instance) {}
}
