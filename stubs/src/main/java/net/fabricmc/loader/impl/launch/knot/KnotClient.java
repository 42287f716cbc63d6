// Stand-in for Fabric Loader's client launcher (Knot): finds the mods on the class path, applies the mixins
// they list with Mixin, then starts the game's main class in a class loader that runs Mixin's transformer.
// Arguments: --gameDir <folder> (the working folder if left out); the rest goes to the game.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class KnotClient {
    private KnotClient() {}

    public static void main(String[] args) throws Throwable {
        int i = Arrays.asList(args).indexOf("--gameDir");
        Path gameDir = Path.of(i >= 0 && i + 1 < args.length ? args[i + 1] : ".");

        KnotClassLoader classLoader = new KnotClassLoader(KnotClient.class.getClassLoader());
        FabricLoader.getInstance().setGame(gameDir, classLoader);
        MixinServiceKnot.classLoader = classLoader;

        System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : FabricLoader.getInstance().getMods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.isJsonObject()
                        ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Mixin selects the configs once the environment reaches the default phase, which it leaves to the
        // launcher.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Thread.currentThread().setContextClassLoader(classLoader);
        Class.forName("net.minecraft.client.main.Main", true, classLoader)
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
