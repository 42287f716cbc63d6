/*
 * Each test changes fields of the shared style and compares PulseEngine.apply with a formula of
 * time in milliseconds. The formula takes its time from System.nanoTime, so the engine's wave is
 * expected to be in phase with that clock, with phase 0 at every whole multiple of the period.
 */
package uwu.terex.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The light rules of PulseEngine. The engine reads the clock itself, so each check calls it again and again for
 * more than a period, and takes the expected level over the whole time each call took: a slower machine makes
 * fewer and wider checks, it never breaks one.
 */
class PulseEngineTest {
    private final GlowConfig cfg = GlowConfig.getInstance();
    private final GlowConfig.Preset s = cfg.style;

    @BeforeEach
    void pulseOverTheFullRange() {
        cfg.mode = "pulse";
        // copyFrom a new Preset resets the style to default values, so settings left by an earlier
        // test do not carry over.
        s.copyFrom(new GlowConfig.Preset());
        s.minLight = 0;
        s.maxLight = 15;
        s.curve = 1;
        // With a 100 ms period, each check of 1.2 periods lasts about 120 ms.
        s.period = 100;
        s.waveform = "sawtooth";
    }

    /**
     * The fraction of the period at ms, from 0 up to but not including 1: 250 ms at a period of
     * 100 gives 0.5.
     */
    private double phase(double ms) {
        return ms / s.period - Math.floor(ms / s.period);
    }

    /** Checks each packed light, for 1.2 periods, against the level that the rule gives during its call. */
    private void assertLevel(DoubleUnaryOperator levelAtMs, int original) {
        // t0 and t1 bracket one call; its level must fall between the lowest and highest rounded
        // levels at 101 evenly spaced moments in that span, so a change during the call passes.
        for (double start = System.nanoTime() / 1e6, t0 = start; t0 < start + 1.2 * s.period; t0 = System.nanoTime() / 1e6) {
            int light = PulseEngine.apply(original);
            double t1 = System.nanoTime() / 1e6;
            int level = (light >> 4) & 0xF;
            // Packed light holds block light in bits 4 to 7 and sky light in bits 20 to 23, and
            // both must carry the level.
            assertEquals(level << 20 | level << 4, light, "block and sky light carry the same level");
            long lo = Long.MAX_VALUE;
            long hi = Long.MIN_VALUE;
            for (int i = 0; i <= 100; i++) {
                long expected = Math.round(levelAtMs.applyAsDouble(t0 + (t1 - t0) * i / 100));
                lo = Math.min(lo, expected);
                hi = Math.max(hi, expected);
            }
            assertTrue(level >= lo && level <= hi, "level " + level + " outside " + lo + ".." + hi);
        }
    }

    private void assertWave(DoubleUnaryOperator waveOfPhase) {
        // Scales a shape from 0 to 1 up to 0 to 15, with original light 0.
        assertLevel(ms -> 15 * waveOfPhase.applyAsDouble(phase(ms)), 0);
    }

    @Test
    void modesPickTheLight() {
        cfg.mode = "glow";
        // glow gives FULL_BRIGHT whatever the input; off returns the input unchanged.
        assertEquals(PulseEngine.FULL_BRIGHT, PulseEngine.apply(0x500050));
        cfg.mode = "off";
        assertEquals(0x500050, PulseEngine.apply(0x500050));
    }

    @Test
    void waveformsFollowTheirShapes() {
        s.squareDuty = 0.3f;
        Map<String, DoubleUnaryOperator> shapes = Map.of(
                "sin", q -> 0.5 - 0.5 * Math.cos(2 * Math.PI * q),
                "triangle", q -> 1 - Math.abs(2 * q - 1),
                "sawtooth", q -> q,
                "square", q -> q < 0.3 ? 1 : 0,
                "half-sine", q -> Math.sin(Math.PI * q),
                "exponential", q -> (Math.exp(-4 * Math.abs(2 * q - 1)) - Math.exp(-4)) / (1 - Math.exp(-4)),
                "gaussian", q -> (Math.exp(-Math.pow(2.5 * Math.abs(2 * q - 1), 2)) - Math.exp(-6.25)) / (1 - Math.exp(-6.25)),
                "no-such-wave", q -> 0.5 - 0.5 * Math.cos(2 * Math.PI * q));
        shapes.forEach((name, shape) -> {
            s.waveform = name;
            assertWave(shape);
        });
        s.waveform = "sawtooth";
        s.curve = 2;
        // A curve of 2 squares the sawtooth: phase 0.5 gives 0.25, and 15 × 0.25 = 3.75 rounds to
        // 4.
        assertWave(q -> q * q);
    }

    @Test
    void asymmetrySplitsRiseAndFall() {
        Map<String, Double> splits = Map.of("fast-rise", 0.2, "slow-rise", 0.8, "1:2", 1 / 3.0, "2:1", 2 / 3.0,
                "1:3", 0.25, "3:1", 0.75, "symmetric", 0.5, "2:3", 0.5);
        splits.forEach((name, r) -> {
            s.asymmetry = name;
            // The sawtooth's phase reaches its midpoint at r rather than 0.5; for fast-rise, r is
            // 0.2, so q = 0.1 gives 0.25, which is 3.75 and rounds to 4, and an unknown name such
            // as "2:3" acts as symmetric.
            assertWave(q -> q < r ? 0.5 * q / r : 0.5 + 0.5 * (q - r) / (1 - r));
        });
    }

    @Test
    void burstsFlashFadeAndPause() {
        s.minLight = 3;
        s.flashCount = 2;
        s.pauseLength = 0.5f;
        s.burstFade = 0.5f;
        // The two flashes share the first half, and the pause keeps the second half at minLight 3;
        // each flash ramps up from 3, and flash idx is scaled by 1 − 0.5 × idx / 2, so at q =
        // 0.49, idx is 1 and 3 + 12 × 0.96 × 0.75 ≈ 11.64 rounds to 12.
        assertLevel(ms -> {
            double q = phase(ms);
            if (q >= 0.5) return 3;
            int idx = (int) Math.floor(q / 0.5 * 2);
            return 3 + 12 * (q / 0.5 * 2 - idx) * (1 - 0.5 * idx / 2);
        }, 0);
    }

    @Test
    void dualLayerBlendsTheSlowWave() {
        s.dualAmp = 0.5f;
        s.dualPeriod = 70;
        s.dualWaveform = "triangle";
        // Half of the level comes from the sawtooth and half from a 70 ms triangle, and their sum
        // is scaled to 15.
        assertLevel(ms -> 15 * (0.5 * phase(ms) + 0.5 * (1 - Math.abs(2 * (ms / 70 - Math.floor(ms / 70)) - 1))), 0);
    }

    @Test
    void noiseDimsTheLight() {
        s.noise = 1;
        s.noiseSpeed = 50;
        assertLevel(ms -> {
            double t = ms * 0.001 * 50;
            // The noise factor stays between 0 and 1; it is built from two sines at speed 50, with
            // time in seconds.
            return 15 * phase(ms) * (0.5 - 0.5 * Math.sin(t * 2.3) * Math.sin(t * 5.1 + 1.7));
        }, 0);
    }

    @Test
    void lightRangeTakesEitherOrderAndTheAmbientFloor() {
        // A minimum above the maximum is accepted, and the range runs from 4 to 12 either way.
        s.minLight = 12;
        s.maxLight = 4;
        assertWave(q -> (4 + 8 * q) / 15);
        s.minLight = 2;
        s.maxLight = 2;
        s.envLight = 0.5f;
        // With envLight 0.5 and a fixed level of 2, the input 0xA00040 (sky 10, block 4) lifts the
        // level to 5, half of its larger part, while a dark input leaves it at 2.
        assertLevel(ms -> 5, 0xA00040);
        assertLevel(ms -> 2, 0x000000);
    }
}
