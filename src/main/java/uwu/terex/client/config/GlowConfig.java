package uwu.terex.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlowConfig {
    public static final Logger LOGGER = LoggerFactory.getLogger("glowing_trims-config");
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("glowing_trims.json");
    /**
     * Read once when the class loads, so the Mod Menu check is fixed for the whole session.
     */
    public static final boolean MOD_MENU_PRESENT = FabricLoader.getInstance().isModLoaded("modmenu");

    public String mode = "glow"; // "glow", "pulse", "off"
    public String activePreset = "Classic Pulse";
    public Preset style = new Preset();

    /**
     * The field must be volatile for the double-checked locking in getInstance, so another thread
     * never sees a half-built config.
     */
    private static volatile GlowConfig INSTANCE;
    /**
     * Reads the volatile field into a local once, and takes the lock only while no instance exists
     * yet.
     */
    public static GlowConfig getInstance() {
        GlowConfig c = INSTANCE;
        if (c == null) {
            synchronized (GlowConfig.class) {
                if (INSTANCE == null) INSTANCE = load();
                c = INSTANCE;
            }
        }
        return c;
    }

    /** Returns glow when Mod Menu is absent so the mod still works without configuration UI. */
    public String effectiveMode() { return MOD_MENU_PRESENT ? mode : "glow"; }

    /** Apply preset by copying fields — never swap references, so active config and saved style stay independent. */
    public void applyPreset(Preset p) {
        // copyFrom copies the name too, so style.name matches activePreset afterwards.
        style.copyFrom(p);
        activePreset = p.name;
    }

    /** Write current state to disk. */
    public static void save() {
        try {
            // Goes through getInstance, so saving before any read loads the file first. IO errors
            // are logged and never thrown to the caller.
            Files.writeString(CONFIG_PATH, GSON.toJson(getInstance()));
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * An empty file parses to null, and a parse error leaves cfg null. Both count as fresh below,
     * so such a file is overwritten with defaults.
     */
    private static GlowConfig load() {
        GlowConfig cfg = null;
        if (Files.exists(CONFIG_PATH)) {
            try {
                cfg = GSON.fromJson(Files.readString(CONFIG_PATH), GlowConfig.class);
            } catch (Exception e) {
                LOGGER.warn("Broken config, using defaults", e);
            }
        }
        boolean fresh = cfg == null;
        if (fresh) cfg = new GlowConfig();

        if (cfg.style == null) cfg.style = new Preset();
        // The mode check is case-sensitive, and any other value becomes glow. PulseEngine switches
        // on this string, so it must never be null.
        if (cfg.mode == null || !(cfg.mode.equals("pulse") || cfg.mode.equals("glow") || cfg.mode.equals("off"))) cfg.mode = "glow";
        // This only fills a missing name. Whether the name still matches a loaded preset is
        // checked in PresetManager.loadAll.
        if (cfg.activePreset == null) cfg.activePreset = cfg.style.name; // fall back to the inline style's name
        // clamp also replaces null waveform names, because a switch on a null String throws.
        cfg.style.clamp();

        // Write defaults on first boot so config file exists for editing even before opening settings
        if (fresh) {
            try { Files.writeString(CONFIG_PATH, GSON.toJson(cfg)); }
            catch (IOException e) { LOGGER.error("Failed to create config", e); }
        }
        return cfg;
    }

    /** Selected style — waveform/modifiers apply to pulse mode. */
    public static class Preset {
        public String name = "Classic Pulse";
        public String  waveform    = "sin";      // sin | triangle | square | sawtooth | half-sine | exponential | gaussian
        public float   squareDuty  = 0.5f;       // square: 0.05-0.95 fraction high
        public float   expDecay    = 4.0f;       // exponential: sharpness
        public float   gaussWidth  = 2.5f;       // gaussian: bell width
        public String  asymmetry   = "symmetric";// symmetric | fast-rise | slow-rise | 1:2 | 2:1 | 1:3 | 3:1
        public float period = 3000f;              // ms 100-30000
        public float curve  = 1.5f;               // 1.0-5.0
        /**
         * minLight may be set above maxLight. PulseEngine uses the smaller one as the low end.
         */
        public float minLight  = 3f;              // 0-15
        public float maxLight   = 15f;            // 0-15
        public float envLight   = 0f;             // 0-1 ambient floor
        public int   flashCount = 0;              // 0-8 heartbeat flashes
        public float pauseLength = 0.4f;          // 0-0.9 gap fraction
        public float burstFade   = 0f;            // 0-1 per-flash amplitude fade
        public float noise      = 0f;             // 0-1 flicker amount
        public float noiseSpeed = 3f;             // noise rate 0.1-50
        public float dualPeriod = 1000f;          // 100-30000 ms (slow layer period)
        public float dualAmp    = 0f;             // 0-1 how strongly slow layer influences
        public String dualWaveform = "sin";       // independent shape for slow layer

        /** Deep copy via a Gson round-trip. */
        public Preset copy() {
            // The copy includes the name. Only fields that Gson serializes are carried over.
            return GSON.fromJson(GSON.toJson(this), Preset.class);
        }

        /** Value copy for committing changes to style — avoids reference aliasing between editor and active preset. */
        public void copyFrom(Preset s) {
            // Every Preset field must be listed here. A field left out would keep its old value
            // when applyPreset switches styles.
            name = s.name; waveform = s.waveform; squareDuty = s.squareDuty;
            expDecay = s.expDecay; gaussWidth = s.gaussWidth; asymmetry = s.asymmetry;
            period = s.period; curve = s.curve;
            minLight = s.minLight; maxLight = s.maxLight; envLight = s.envLight;
            flashCount = s.flashCount; pauseLength = s.pauseLength; burstFade = s.burstFade;
            noise = s.noise; noiseSpeed = s.noiseSpeed;
            dualPeriod = s.dualPeriod; dualAmp = s.dualAmp; dualWaveform = s.dualWaveform;
        }

        /** Compares serialized values, ignoring the name. */
        public boolean contentEquals(Preset o) {
            if (o == null) return false;
            // The name is copied from o, so only the values are compared. Both sides are
            // serialized from the same class, so field order and number formatting match.
            Preset a = copy(); a.name = o.name;
            return GSON.toJson(a).equals(GSON.toJson(o));
        }

        /** Clamp every field to valid ranges — guards against hand-edited or corrupt JSON. */
        public void clamp() {
            // Unknown waveform or asymmetry names are kept. PulseEngine treats them as sin and
            // symmetric.
            if (waveform == null) waveform = "sin";
            if (asymmetry == null) asymmetry = "symmetric";
            if (dualWaveform == null) dualWaveform = "sin";
            squareDuty = Mth.clamp(squareDuty, 0.05f, 0.95f);
            expDecay = Mth.clamp(expDecay, 1f, 20f);
            gaussWidth = Mth.clamp(gaussWidth, 1f, 10f);
            // The lower bound of 100 keeps ms / period finite. A period of 0 would divide by zero.
            period = Mth.clamp(period, 100f, 30000f);
            curve = Mth.clamp(curve, 1f, 5f);
            minLight = Mth.clamp(minLight, 0f, 15f);
            maxLight = Mth.clamp(maxLight, 0f, 15f);
            envLight = Mth.clamp(envLight, 0f, 1f);
            flashCount = Mth.clamp(flashCount, 0, 8);
            pauseLength = Mth.clamp(pauseLength, 0f, 0.9f);
            burstFade = Mth.clamp(burstFade, 0f, 1f);
            noise = Mth.clamp(noise, 0f, 1f);
            noiseSpeed = Mth.clamp(noiseSpeed, 0.1f, 50f);
            dualPeriod = Mth.clamp(dualPeriod, 100f, 30000f);
            dualAmp = Mth.clamp(dualAmp, 0f, 1f);
        }
    }
}
