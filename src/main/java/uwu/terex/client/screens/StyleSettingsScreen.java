/*
 * Edits one glow style preset in an options sub-screen. Every slider and cycle button writes into
 * a working clone, while the passed-in preset and a factory copy are kept for saving and for the
 * Reset button. Changing the waveform, flash count, noise or dual amplitude greys out the controls
 * that no longer apply. Each change also re-checks whether the clone differs from factory. Paste
 * and Reset rewrite the clone and then open a fresh instance of this screen, since the widgets
 * take their starting values only when built. Done, Add, or closing an existing style with a valid
 * name hands the result to PresetManager and returns to a new StyleListScreen on the grandparent
 * screen.
 */
package uwu.terex.client.screens;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import uwu.terex.client.config.GlowConfig;
import uwu.terex.client.config.GlowConfig.Preset;
import uwu.terex.client.config.PresetManager;

public class StyleSettingsScreen extends OptionsSubScreen {

    private final Screen parent;
    /**
     * The preset passed in. It is written only by done(), pasteFromClipboard() and
     * rebuildWithCopy(), each by copying work into it.
     */
    private final Preset original;
    /**
     * Clone that every control edits. Cancel on an existing style leaves it behind without
     * touching original.
     */
    private final Preset work;
    /**
     * Passed unchanged, with presets, to each rebuilt screen.
     */
    private final int presetIndex;
    private final List<Preset> presets;
    private final boolean isNew;

    private EditBox nameField;
    private Button resetButton;
    private Button pasteButton;
    private Button doneButton;
    /**
     * Set once in the constructor by comparing work against factory. It only sets the Reset
     * button's first state; after that, markChanged keeps the button current.
     */
    private boolean isUnchanged;
    /**
     * Factory values for this preset as returned by PresetManager.loadFactory, compared against
     * work to decide whether Reset is enabled.
     */
    private final Preset factory;
    private Screen grandparent;
    /**
     * Name the preset had when editing began. It survives rebuilds through the second constructor,
     * so a later save can still find the stored entry and match the active preset.
     */
    private String oldName;

    private OptionInstance<Float> squareDutyOpt;
    private OptionInstance<Float> expDecayOpt;
    private OptionInstance<Float> gaussWidthOpt;
    private OptionInstance<Float> pauseLenOpt;
    private OptionInstance<Float> burstFadeOpt;
    private OptionInstance<Float> noiseSpeedOpt;
    private OptionInstance<Float> dualPeriodOpt;
    private OptionInstance<String> dualWaveformOpt;

    /**
     * Clones p into work so edits stay off p until committed, and takes oldName from p. The title
     * is the add-style text for new presets, otherwise the preset's display name.
     */
    StyleSettingsScreen(Screen parent, Preset p, int idx, List<Preset> list, boolean isNew, Screen grandparent) {
        super(parent, Minecraft.getInstance().options,
                isNew ? Component.translatable("glowing_trims.screen.add_style")
                      : PresetManager.presetDisplayName(p.name));
        this.parent = parent;
        this.original = p;
        this.presetIndex = idx;
        this.presets = list;
        this.isNew = isNew;
        this.grandparent = grandparent;
        this.oldName = p.name;
        this.work = PresetManager.clone(p);
        this.factory = PresetManager.loadFactory(p);
        this.isUnchanged = work.contentEquals(factory);
    }

    /**
     * Used by rebuilds after a paste or reset. By then p may carry a new name, so the name passed
     * in overrides the oldName the delegated constructor took from p.
     */
    StyleSettingsScreen(
        Screen parent,
        Preset p,
        int idx,
        List<Preset> list,
        boolean isNew,
        Screen grandparent,
        String oldName
    ) {
        this(parent, p, idx, list, isNew, grandparent);
        this.oldName = oldName;
    }

    private static boolean isBuiltin(String name) {
        return PresetManager.isBuiltin(name);
    }

    @Override
    protected void init() {
        super.init();
        // These run after super.init() has built the option rows and footer. validateName
        // dereferences nameField and doneButton, and the lock refreshes look rows up by their
        // OptionInstance, so both need the widgets to exist.
        refreshAllLocks();
        validateName();
        // The name is re-checked on every keystroke, in addition to the first check above.
        nameField.setResponder(text -> validateName());
        if (isNew) setInitialFocus(nameField);
    }

    @Override
    protected void addOptions() {
        list.addHeader(Component.translatable("glowing_trims.group.style_name"));
        nameField = new EditBox(font, 0, 0, 310, 20, Component.empty());
        nameField.setValue(work.name);
        nameField.setHint(Component.translatable("glowing_trims.hint.name"));
        // A built-in's name is fixed while editing it; done() stores a built-in's changes under
        // oldName via saveBuiltinCustom.
        if (!isNew && isBuiltin(work.name)) {
            nameField.setEditable(false);
        }
        list.addSmall(nameField, null);

        list.addHeader(Component.translatable("glowing_trims.group.waveform"));
        list.addBig(cycleOption(
            "glowing_trims.param.waveform",
            "waveform",
            work.waveform,
            List.of("sin", "triangle", "sawtooth", "square", "half-sine", "exponential", "gaussian"),
            v -> {
                // Switching the main waveform enables only the parameter slider that belongs to
                // the new shape.
                work.waveform = v;
                refreshWaveformLocks();
            },
            StyleSettingsScreen::waveformTooltip
        ));

        squareDutyOpt = slider("glowing_trims.param.square_duty", work.squareDuty, 0.05f, 0.95f, 0.01f, "%.2f", v -> work.squareDuty = v, "glowing_trims.tooltip.param.square_duty");
        list.addBig(squareDutyOpt);

        expDecayOpt = slider("glowing_trims.param.exp_decay", work.expDecay, 1.0f, 20.0f, 0.1f, "%.1f", v -> work.expDecay = v, "glowing_trims.tooltip.param.exp_decay");
        list.addBig(expDecayOpt);

        gaussWidthOpt = slider("glowing_trims.param.gauss_width", work.gaussWidth, 1.0f, 10.0f, 0.1f, "%.1f", v -> work.gaussWidth = v, "glowing_trims.tooltip.param.gauss_width");
        list.addBig(gaussWidthOpt);

        list.addHeader(Component.translatable("glowing_trims.group.asymmetry"));
        list.addBig(cycleOption(
            "glowing_trims.param.asymmetry",
            "asymmetry",
            work.asymmetry,
            List.of("symmetric", "fast-rise", "slow-rise", "1:2", "2:1", "1:3", "3:1"),
            v -> work.asymmetry = v,
            StyleSettingsScreen::asymmetryTooltip
        ));

        list.addHeader(Component.translatable("glowing_trims.group.timing"));
        list.addBig(slider("glowing_trims.param.period", work.period, 100f, 30000f, 50f, "%.0f ms", v -> work.period = v, "glowing_trims.tooltip.param.period"));
        list.addBig(slider("glowing_trims.param.curve", work.curve, 1.0f, 5.0f, 0.1f, "%.1f", v -> work.curve = v, "glowing_trims.tooltip.param.curve"));

        list.addHeader(Component.translatable("glowing_trims.group.brightness"));
        list.addBig(slider("glowing_trims.param.min_light", work.minLight, 0f, 15f, 1f, "%.0f", v -> work.minLight = v, "glowing_trims.tooltip.param.min_light"));
        list.addBig(slider("glowing_trims.param.max_light", work.maxLight, 0f, 15f, 1f, "%.0f", v -> work.maxLight = v, "glowing_trims.tooltip.param.max_light"));
        list.addBig(slider("glowing_trims.param.env_light", work.envLight, 0f, 1f, 0.01f, "%.2f", v -> work.envLight = v, "glowing_trims.tooltip.param.env_light"));

        list.addHeader(Component.translatable("glowing_trims.group.burst"));
        list.addBig(slider("glowing_trims.param.flash_count", work.flashCount, 0f, 8f, 1f, "%.0f",
            v -> {
                // The slider yields a float already snapped to whole steps; rounding stores it as
                // an integer count. A count of zero locks the pause and fade sliders.
                work.flashCount = Math.round(v);
                refreshBurstLocks();
            },
            "glowing_trims.tooltip.param.flash_count"));
        pauseLenOpt = slider("glowing_trims.param.pause_len", work.pauseLength, 0f, 0.9f, 0.01f, "%.2f", v -> work.pauseLength = v, "glowing_trims.tooltip.param.pause_len");
        list.addBig(pauseLenOpt);
        burstFadeOpt = slider("glowing_trims.param.burst_fade", work.burstFade, 0f, 1f, 0.01f, "%.2f", v -> work.burstFade = v, "glowing_trims.tooltip.param.burst_fade");
        list.addBig(burstFadeOpt);

        list.addHeader(Component.translatable("glowing_trims.group.noise"));
        list.addBig(slider("glowing_trims.param.noise", work.noise, 0f, 1f, 0.01f, "%.2f",
            v -> {
                work.noise = v;
                // noiseSpeedOpt is assigned a few lines below, but this callback only runs on a
                // user change after the list is built. Noise speed is greyed while noise is 0.
                setActive(noiseSpeedOpt, v > 0);
            },
            "glowing_trims.tooltip.param.noise"));
        noiseSpeedOpt = slider("glowing_trims.param.noise_speed", work.noiseSpeed, 0.1f, 50.0f, 0.1f, "%.1f", v -> work.noiseSpeed = v, "glowing_trims.tooltip.param.noise_speed");
        list.addBig(noiseSpeedOpt);

        list.addHeader(Component.translatable("glowing_trims.group.dual_layer"));
        list.addBig(slider("glowing_trims.param.dual_amp", work.dualAmp, 0f, 1f, 0.01f, "%.2f",
            v -> {
                work.dualAmp = v;
                refreshDualLocks();
            },
            "glowing_trims.tooltip.param.dual_amp"));
        dualPeriodOpt = slider("glowing_trims.param.dual_period", work.dualPeriod, 100f, 30000f, 50f, "%.0f ms", v -> work.dualPeriod = v, "glowing_trims.tooltip.param.dual_period");
        list.addBig(dualPeriodOpt);
        // Period and waveform of the second layer are both greyed while dualAmp is 0.
        dualWaveformOpt = cycleOption(
            "glowing_trims.param.dual_waveform",
            "dual_waveform",
            work.dualWaveform,
            List.of("sin", "triangle", "sawtooth", "square"),
            v -> work.dualWaveform = v,
            StyleSettingsScreen::dualWaveformTooltip
        );
        list.addBig(dualWaveformOpt);
    }

    /**
     * Looks up the row widget built for opt and does nothing if the list returns none. A greyed
     * widget keeps its value in work.
     */
    private void setActive(OptionInstance<?> opt, boolean active) {
        AbstractWidget w = list.findOption(opt);
        if (w != null) w.active = active;
    }

    /**
     * Example: "square" enables square duty and greys exponential decay and gaussian width, while
     * "sin" greys all three.
     */
    private void refreshWaveformLocks() {
        setActive(squareDutyOpt, "square".equals(work.waveform));
        setActive(expDecayOpt, "exponential".equals(work.waveform));
        setActive(gaussWidthOpt, "gaussian".equals(work.waveform));
    }

    private void refreshBurstLocks() {
        boolean on = work.flashCount > 0;
        setActive(pauseLenOpt, on);
        setActive(burstFadeOpt, on);
    }

    private void refreshDualLocks() {
        boolean on = work.dualAmp > 0;
        setActive(dualPeriodOpt, on);
        setActive(dualWaveformOpt, on);
    }

    /**
     * Applies every lock from work's current values, which matters after a rebuild where pasted or
     * reset values may switch controls on or off.
     */
    private void refreshAllLocks() {
        refreshWaveformLocks();
        refreshBurstLocks();
        refreshDualLocks();
        setActive(noiseSpeedOpt, work.noise > 0);
    }

    private OptionInstance<String> cycleOption(
        String captionKey,
        String category,
        String current,
        List<String> values,
        Consumer<String> setter,
        Function<String, String> tooltipKey
    ) {
        // Only listed values are accepted. Any other stored value maps to empty. The label key is
        // built from the category and the value, e.g. "glowing_trims.value.asymmetry.1:2".
        return new OptionInstance<>(
            captionKey,
            v -> Tooltip.create(Component.translatable(tooltipKey.apply(v))),
            (cap, v) -> Component.translatable("glowing_trims.value." + category + "." + v),
            new OptionInstance.LazyEnum<>(
                () -> values,
                v -> values.contains(v) ? Optional.of(v) : Optional.empty(),
                Codec.STRING
            ),
            Codec.STRING,
            current,
            v -> {
                // Every accepted change re-evaluates the Reset button.
                setter.accept(v);
                markChanged();
            }
        );
    }

    private OptionInstance<Float> slider(
            String captionKey,
            float initial,
            float min,
            float max,
            float step,
            String format,
            Consumer<Float> setter,
            String tooltipKey
    ) {
        // Example for the period slider (100..30000, step 50): position 0.5 gives 100 + 0.5 *
        // 29900 = 15050, snapped to 15050; position 0.501 gives 15079.9, which rounds to 302 steps
        // = 15100. The reverse mapping clamps, so a stored value outside [min, max] puts the handle
        // at an end.
        double range = max - min;
        return new OptionInstance<>(
            captionKey,
            val -> Tooltip.create(Component.translatable(tooltipKey)),
            (cap, x) -> Component.literal(cap.getString() + ": " + String.format(format, x)),
            // Maps the 0..1 slider position to a value in [min, max] snapped to the step, and back
            OptionInstance.UnitDouble.INSTANCE.xmap(
                sliderVal -> Math.round((min + sliderVal * range) / step) * step,
                value -> Mth.clamp((value.floatValue() - min) / range, 0.0, 1.0)
            ),
            initial,
            val -> {
                // The setter receives the snapped float; flashCount's setter rounds it again to an
                // int.
                setter.accept(val);
                markChanged();
            }
        );
    }

    private static String waveformTooltip(String v) {
        return "glowing_trims.tooltip.param.waveform." + v;
    }

    private static String asymmetryTooltip(String v) {
        return "glowing_trims.tooltip.param.asymmetry." + v;
    }

    private static String dualWaveformTooltip(String v) {
        return "glowing_trims.tooltip.param.dual_waveform." + v;
    }

    /**
     * resetButton is null for new presets, which have no Reset button. The whole working copy is
     * compared, so moving a slider away and back greys Reset again.
     */
    private void markChanged() {
        if (resetButton != null) resetButton.active = !work.contentEquals(factory);
    }

    @Override
    protected void addFooter() {
        LinearLayout footer = layout.addToFooter(LinearLayout.horizontal()).spacing(8);
        footer.defaultCellSetting().alignHorizontallyCenter();
        // A new preset gets Cancel, Paste and Done, where Done adds the preset. An existing one
        // gets Cancel, Reset, Paste and Done, where Done updates it.
        if (isNew) {
            footer.addChild(
                Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                    .width(98)
                    .build()
            );
            pasteButton = Button.builder(Component.translatable("glowing_trims.button.paste"), b -> pasteFromClipboard())
                .width(98)
                .build();
            pasteButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.paste")));
            footer.addChild(pasteButton);
            doneButton = Button.builder(CommonComponents.GUI_DONE, b -> doAdd()).width(98).build();
            // Starts disabled; init's validateName decides its state from the initial name.
            doneButton.active = false;
            footer.addChild(doneButton);
        } else {
            footer.addChild(
                Button.builder(CommonComponents.GUI_CANCEL, b -> minecraft.setScreen(parent))
                    .width(98)
                    .build()
            );
            resetButton = Button.builder(Component.translatable("glowing_trims.button.reset"), b -> reset())
                .width(98)
                .build();
            resetButton.active = !isUnchanged;
            // Only custom presets get the explanatory tooltip on Reset.
            if (!isBuiltin(work.name)) {
                resetButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.reset_custom")));
            }
            footer.addChild(resetButton);
            pasteButton = Button.builder(Component.translatable("glowing_trims.button.paste"), b -> pasteFromClipboard())
                .width(98)
                .build();
            pasteButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.paste")));
            footer.addChild(pasteButton);
            doneButton = Button.builder(CommonComponents.GUI_DONE, b -> done()).width(98).build();
            footer.addChild(doneButton);
        }
    }

    private void doAdd() {
        // The name is trimmed. The clone stores a separate object, so the preset created is not
        // this screen's work instance.
        work.name = nameField.getValue().trim();
        PresetManager.createPreset(PresetManager.clone(work));
        minecraft.setScreen(new StyleListScreen(grandparent));
    }

    private boolean isNameValid() {
        String text = nameField.getValue().trim();
        if (text.isEmpty()) return false;
        // Rejects any of \ / : * ? " < > |, so "a/b" or "x?" fails.
        if (text.matches(".*[\\\\/:*?\"<>|].*")) return false;
        // For new presets duplicates are not checked here. isNameValid is only consulted by
        // onClose for existing presets, where keeping oldName always passes.
        return isNew || text.equals(oldName) || !PresetManager.isNameDuplicate(text);
    }

    /**
     * Same checks as isNameValid, but it also sets Done's active state and puts the reason for
     * rejection in its tooltip.
     */
    private void validateName() {
        String text = nameField.getValue().trim();
        if (text.isEmpty()) {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.validate.empty")));
        } else if (text.matches(".*[\\\\/:*?\"<>|].*")) {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.validate.chars")));
        } else if (!isNew && text.equals(oldName) || !PresetManager.isNameDuplicate(text)) {
            doneButton.active = true;
            doneButton.setTooltip(null);
        } else {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.validate.duplicate")));
        }
    }

    private void pasteFromClipboard() {
        String raw = minecraft.keyboardHandler.getClipboard();
        Preset parsed;
        try {
            // A parse exception is treated like a null result: the invalid-paste tooltip is shown
            // and work is left untouched.
            parsed = GlowConfig.GSON.fromJson(raw, Preset.class);
        } catch (Exception ex) {
            parsed = null;
        }
        if (parsed == null) {
            pasteButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.paste_invalid")));
        } else {
            pasteButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.paste")));
            // Out-of-range pasted fields are pulled back into range before being copied into work.
            parsed.clamp();
            // copyFrom also overwrites the name, so the current one is kept for built-ins.
            String savedName = work.name;
            work.copyFrom(parsed);
            // A new preset takes the pasted name and reopens as new, so Done still adds rather
            // than updates.
            if (isNew) {
                nameField.setValue(work.name);
                original.copyFrom(work);
                minecraft.setScreen(
                    new StyleSettingsScreen(parent, original, presetIndex, presets, true, grandparent, oldName)
                );
            } else {
                // A built-in keeps its own name. A custom preset adopts the pasted one, which
                // done() later saves while oldName still identifies the stored entry.
                if (isBuiltin(original.name)) {
                    work.name = savedName;
                } else {
                    nameField.setValue(work.name);
                }
                rebuildWithCopy();
            }
        }
    }

    private void done() {
        // The field's trimmed text becomes the name, then original is overwritten so the saved
        // object carries every edit.
        work.name = nameField.getValue().trim();
        original.copyFrom(work);
        // Chosen by oldName, so a built-in's override is stored under the name it had when editing
        // began.
        if (isBuiltin(oldName)) {
            PresetManager.saveBuiltinCustom(oldName, original);
        } else {
            PresetManager.updatePreset(original, oldName);
        }
        GlowConfig cfg = GlowConfig.getInstance();
        // The live config is re-applied and saved when this preset is active under either its old
        // or its new name. For example, renaming the active "A" to "B" still matches through
        // oldName.
        if (oldName.equals(cfg.activePreset) || original.name.equals(cfg.activePreset)) {
            cfg.applyPreset(original);
            GlowConfig.save();
        }
        minecraft.setScreen(new StyleListScreen(grandparent));
    }

    private void reset() {
        // The factory values are loaded fresh rather than taken from the field. For a built-in,
        // its stored custom copy is deleted.
        Preset factory = PresetManager.loadFactory(original);
        if (isBuiltin(original.name)) {
            PresetManager.deleteBuiltinCustom(original.name);
        }
        // The current name survives the reset; only the parameters return to factory.
        String savedName = work.name;
        work.copyFrom(factory);
        work.name = savedName;
        rebuildWithCopy();
    }

    private void rebuildWithCopy() {
        // Commits work into original and opens a fresh screen on it, because OptionInstance
        // widgets take their values only when built. oldName is carried over, and isNew is false.
        original.copyFrom(work);
        minecraft.setScreen(
            new StyleSettingsScreen(parent, original, presetIndex, presets, false, grandparent, oldName)
        );
    }

    @Override
    public void onClose() {
        // Escape on a new preset discards it. On an existing one it saves when the name is valid,
        // and otherwise returns to parent without saving.
        if (isNew) {
            minecraft.setScreen(new StyleListScreen(grandparent));
        } else if (isNameValid()) {
            done();
        } else {
            minecraft.setScreen(parent);
        }
    }
}
