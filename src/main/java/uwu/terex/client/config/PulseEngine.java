package uwu.terex.client.config;

/**
 * Computes packed light values for armor-trim rendering.
 *
 * <p><strong>Hot path:</strong> {@link #apply(int)} and its callees use
 * primitives only and make no allocations.
 */
public final class PulseEngine {

    private PulseEngine() {}

    /**
     * Constant full-bright packed light value (block light 15 + sky light 15).
     *
     * <ul>
     *   <li>{@code 0xF0} — block light 15 in bits 4-7.</li>
     *   <li>{@code 0xF00000} — sky light 15 in bits 20-23.</li>
     * </ul>
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Transform a packed light value.
     *
     * @param original packed light
     * @return modified packed light — full brightness, pulse-animated, or unchanged
     */
    public static int apply(int original) {
        // Runs on every call, so mode and style edits apply right away.
        GlowConfig cfg = GlowConfig.getInstance();

        // Mode resolution handles Mod Menu absence by forcing glow; "off" is a hard bypass
        switch (cfg.effectiveMode()) {
            case "glow":
                return FULL_BRIGHT;
            case "pulse":
                break; // continues with the computation below
            default:
                return original; // "off" and any unknown value → pass-through
        }

        // Times come from nanoTime, whose origin is arbitrary, so the phase is tied to no wall
        // clock.
        GlowConfig.Preset s = cfg.style;
        // Monotonic time in ms
        double ms = System.nanoTime() / 1_000_000.0;

        // ── Phase & burst state ───────────────────────────────────────────────
        double phase = frac(ms / s.period);  // 0-1 position in the period
        // For example, with period 3000 and ms 4500, phase is 0.5.
        double burstScale = 1.0;      // heartbeat amplitude envelope (1 = normal)

        if (s.flashCount > 0) {
            // Active region = flashes
            // Dead region = quiet gap after burst with no flashes -> brightness = 0
            double active = 1.0 - s.pauseLength;
            // pauseLength is at most 0.9, so active is at least 0.1 and the division is finite.
            // Heartbeat example: pauseLength 0.4 gives active 0.6, and a phase of 0.45 remaps to
            // 0.75. With flashCount 2, idx is 1 and the inner phase is 0.5. burstScale is 1 -
            // 0.3·1/2 = 0.85.
            if (phase >= active) {
                // In the silent gap — quiet between heartbeat cycles
                phase = 0.0;
                // With burstScale 0 the level falls to the low end, unless envLight raises it.
                burstScale = 0.0;
            } else {
                // Remap [0, active) to [0, 1) for flash chain traversal
                phase = phase / active;
                // Which flash are we on (0..flashCount-1)?
                int idx = (int) Math.floor(phase * s.flashCount);
                // Where within that flash (0..1)?
                phase = phase * s.flashCount - idx;
                // Per-flash amplitude — later flashes fade by burstFade
                burstScale = 1.0 - s.burstFade * idx / s.flashCount;
            }
        }

        // ── Main waveform ────────────────────────────────────────────────────
        double w = wave(s.waveform, warp(phase, s.asymmetry),
                        s.squareDuty, s.expDecay, s.gaussWidth);
        // w stays within [0, 1], and a curve above 1 narrows the peaks. For example, 0.5^1.5 ≈
        // 0.354.
        if (s.curve != 1.0f) w = Math.pow(w, s.curve);

        // ── Slow modulation ──────────────────────────────────────────────────
        // Evaluate a second wave at dualPeriod, with its own shape and blend amount.
        // The blend formula: w * (1 - amp) + slow * amp.
        // At amp=0 the main pulse is unchanged; at amp=1 the main pulse is replaced by the slow wave.
        if (s.dualAmp > 0.0f) {
            // The slow layer has no asymmetry and uses fixed shape values equal to the Preset
            // defaults.
            double slow = wave(s.dualWaveform, frac(ms / s.dualPeriod),
                                0.5, 4.0, 2.5);
            w = w * (1.0 - s.dualAmp) + slow * s.dualAmp;
        }

        // ── Noise flicker ────────────────────────────────────────────────────
        // Product of two sinusoids drives brightness down over time.
        // The unrelated frequencies (2.3 and 5.1) give a pattern that rarely repeats.
        if (s.noise > 0.0f) {
            double t = ms * 0.001 * s.noiseSpeed;
            // n is in [0, 1], so noise 0.08 lowers w by at most 8%.
            double n = 0.5 + 0.5 * Math.sin(t * 2.3) * Math.sin(t * 5.1 + 1.7);
            w *= (1.0 - s.noise * n); // scale brightness down by noise amount
        }

        // Apply heartbeat burst envelope (0 during silent gap, decaying peaks)
        w *= burstScale;

        // ── Final light level ────────────────────────────────────────────────
        // Map w [0,1] into the [minLight, maxLight] range. Min/max order agnostic.
        double lo = Math.min(s.minLight, s.maxLight);
        double hi = Math.max(s.minLight, s.maxLight);
        // For example, with min 3, max 15 and w 0.5, level is 9.
        double level = lo + (hi - lo) * w;

        // Ambient floor: when envLight > 0, the level is raised to at least
        // the brighter of the original block/sky light, scaled by envLight.
        if (s.envLight > 0.0f) {
            // Block light is in bits 4-7 and sky light in bits 20-23. With block 5, sky 10 and
            // envLight 1, the floor is 10.
            int ambient = Math.max((original >> 4) & 0xF, (original >> 20) & 0xF);
            level = Math.max(level, ambient * s.envLight);
        }

        // Round to nearest integer and clamp to vanilla [0, 15] light range
        int l = (int) Math.round(level);
        if (l < 0) l = 0;
        // Example: l = 9 packs to 0x900090, and l = 15 equals FULL_BRIGHT.
        if (l > 15) l = 15;

        // Pack same value into block-light nibble (bits 4-7)
        // and sky-light nibble (bits 20-23)
        return (l << 4) | (l << 20);
    }

    /**
     * Fractional part — always in [0, 1).
     *
     * <p>{@code floor(v)} rounds toward negative infinity (e.g. -0.2 → -1) so
     * subtracting from v yields a wrapped value even for negatives.
     */
    private static double frac(double v) {
        // For example, frac(2.3) = 0.3 and frac(-0.2) = 0.8.
        return v - Math.floor(v);
    }

    /**
     * Remap {@code [0, 1)} time phase into an asymmetric warped range.
     *
     * <p>The split point {@code r} determines the ratio of up-phase to
     * down-phase by stretching or compressing each half independently.
     *
     * <ul>
     *   <li>{@code fast-rise}: quick rise, long fall</li>
     *   <li>{@code slow-rise}: gradual build, quick fall</li>
     *   <li>{@code N:M}: explicit up:down time ratio (e.g. {@code "1:3"} = 1/4 up, 3/4 down)</li>
     * </ul>
     */
    private static double warp(double t, String asymmetry) {
        double r;
        switch (asymmetry) {
            case "fast-rise": r = 0.2; break;
            case "slow-rise": r = 0.8; break;
            case "1:2": r = 1.0/3.0; break;
            case "2:1": r = 2.0/3.0; break;
            case "1:3": r = 0.25; break;
            case "3:1": r = 0.75; break;
            // "symmetric" and any unknown name return t unchanged.
            default: return t;
        }
        // Each half is independently normalized, so [0,r) and [r,1)
        // map to the [0, 0.5) and [0.5, 1.0) output ranges respectively.
        return t < r ? 0.5 * t / r : 0.5 + 0.5 * (t - r) / (1.0 - r);
    }

    /**
     * Evaluate a named waveform at normalized phase {@code q} in {@code [0, 1)}.
     *
     * <p>Every case returns a value in {@code [0, 1]}. The exponential and gaussian
     * shapes subtract their edge value and rescale, so they reach exactly zero at
     * the ends of the period. Unknown names fall back to the raised cosine ("sin").
     *
     * @param type        waveform name (e.g. {@code "triangle"}, {@code "gaussian"})
     * @param q           normalized phase [0,1)
     * @param duty        square-wave ON fraction (0-1)
     * @param expDecay    exponential sharpness
     * @param gaussWidth  gaussian bell width
     */
    private static double wave(String type, double q, double duty, double expDecay, double gaussWidth) {
        switch (type) {
            case "triangle":
                // Linear rise to 1.0 at midpoint,
                // linear fall to 0.0 at end.
                return 1.0 - Math.abs(2.0 * q - 1.0);

            case "sawtooth":
                // Linear ramp from 0.0 to 1.0, then a
                // jump back to 0 for the next cycle.
                return q;

            // Duty is clamped to 0.05-0.95, so every period has both an on part and an off part.
            case "square":
                // 1 for the first {@code duty} fraction, then 0.
                return q < duty ? 1.0 : 0.0;

            case "half-sine":
                // Smooth rise from 0 to 1.0 being the peak at midpoint, then smooth fall back to 0.
                // Half a sine wave over the period.
                return Math.sin(Math.PI * q);

            case "exponential": {
                // Exponential peak symmetric around midpoint.
                // d is distance from the midpoint (0 at q=0.5, 1 at q=0 or 1).
                double d = Math.abs(2.0 * q - 1.0);
                // Normalize so value is exactly 1.0 at d=0 and 0.0 at d=1.
                double e1 = Math.exp(-expDecay);
                // expDecay is at least 1, so e1 < 1 and the divisor is not zero. Example: expDecay
                // 4 at d = 0.5 gives (0.135 - 0.018) / 0.982 ≈ 0.119.
                return (Math.exp(-expDecay * d) - e1) / (1.0 - e1);
            }

            case "gaussian": {
                // Bell curve symmetric around midpoint, normalized like the exponential.
                double d = Math.abs(2.0 * q - 1.0);
                double g1 = Math.exp(-gaussWidth * gaussWidth);
                // gaussWidth is at least 1, so g1 < 1. Example: width 2.5 at d = 0.5 gives (0.210
                // - 0.002) / 0.998 ≈ 0.208.
                return (Math.exp(-(d * gaussWidth) * (d * gaussWidth)) - g1) / (1.0 - g1);
            }

            // Reaches 1 at q = 0.5, and is 0 at both ends of the period.
            default:
                // "sin": smooth rise from 0 at start to 1.0 at q=0.5, then smooth fall back to 0.0 at end.
                return 0.5 - 0.5 * Math.cos(2.0 * Math.PI * q);
        }
    }
}
