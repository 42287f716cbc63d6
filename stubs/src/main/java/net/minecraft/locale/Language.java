// Stand-in for Minecraft's Language: the en_us.json lang files of the game and of every mod, read once.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class Language {
    private static Map<String, String> entries;

    private Language() {}

    public static synchronized String get(String key) {
        if (entries == null) entries = load();
        return entries.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        // Only the minecraft namespace and the mod ids are searched, whereas Minecraft reads the
        // lang file of every namespace in its loaded resources.
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        FabricLoader.getInstance().getMods().forEach(m -> namespaces.add(m.get("id").getAsString()));
        Map<String, String> map = new HashMap<>();
        try {
            for (String ns : namespaces) {
                String path = "assets/" + ns + "/lang/en_us.json";
                for (URL url : Collections.list(Language.class.getClassLoader().getResources(path))) {
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        new Gson().fromJson(r, JsonObject.class).entrySet()
                                .forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}
