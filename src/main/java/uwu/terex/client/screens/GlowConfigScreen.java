/*
 * Builds the mod's main settings screen: a centered column with a title, a mode cycle button and a
 * button that opens the style list, plus a Cancel/Reset/Done footer. The chosen mode is held in
 * wMode and is written to the shared GlowConfig only by Done, Escape (onClose) or Reset, so Cancel
 * discards it. Reset writes at once: it applies the first preset, forces mode glow, saves and
 * rebuilds the widgets. updateReset keeps Reset disabled while the screen already shows those
 * defaults.
 */
package uwu.terex.client.screens;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import uwu.terex.client.config.GlowConfig;
import uwu.terex.client.config.PresetManager;

public class GlowConfigScreen extends Screen {

    private final Screen parent;
    private String wMode;

    private Button resetButton;

    public GlowConfigScreen(Screen parent) {
        super(Component.literal("Glowing Trims"));
        this.parent = parent;

        // Read once here rather than in init, so a mode picked but not yet saved survives init
        // running again, for example on resize.
        this.wMode = GlowConfig.getInstance().mode;
    }

    @Override
    protected void init() {
        LinearLayout middle = LinearLayout.vertical().spacing(6);
        middle.defaultCellSetting().alignHorizontallyCenter();

        middle.addChild(new StringWidget(Component.literal("Glowing Trims"), font));

        // Each value is shown through the key glowing_trims.value.mode.<value>, so pulse becomes
        // glowing_trims.value.mode.pulse; picking a value changes only wMode.
        middle.addChild(CycleButton.builder(v -> Component.translatable("glowing_trims.value.mode." + v), wMode)
            .withValues(List.of("pulse", "glow", "off"))
            .create(0, 0, 200, 20,
                Component.translatable("glowing_trims.label.mode"),
                (b, v) -> {
                    wMode = v;
                    updateReset();
                }));

        // The label is built from the config's activePreset each time init runs, so it shows the
        // new style when this screen is set again after the style list.
        middle.addChild(Button.builder(
            Component.translatable("glowing_trims.label.style_prefix")
                .append(PresetManager.presetDisplayName(GlowConfig.getInstance().activePreset)),
            b -> minecraft.setScreen(new StyleListScreen(this))
        ).width(200).build());

        middle.arrangeElements();
        middle.visitWidgets(this::addRenderableWidget);
        FrameLayout.centerInRectangle(middle, 0, 0, this.width, this.height);

        // Three 98-pixel buttons with 8-pixel gaps make a 310-pixel row, centered in the bottom 30
        // pixels of the screen.
        LinearLayout footer = LinearLayout.horizontal().spacing(8);
        footer.addChild(Button.builder(CommonComponents.GUI_CANCEL,
                b -> minecraft.setScreen(parent)).width(98).build());
        resetButton = Button.builder(Component.translatable("glowing_trims.button.reset"), b -> {
            wMode = "glow";
            GlowConfig cfg = GlowConfig.getInstance();
            cfg.applyPreset(PresetManager.getPresets().get(0));
            // Assigned after applyPreset, so the final mode is glow whatever applyPreset leaves
            // there.
            cfg.mode = "glow";
            GlowConfig.save();
            // Rebuilding reruns init, so the cycle button shows glow and the style label shows the
            // applied preset.
            rebuildWidgets();
        }).width(98).build();
        footer.addChild(resetButton);
        footer.addChild(Button.builder(CommonComponents.GUI_DONE,
                b -> onDone()).width(98).build());
        footer.arrangeElements();
        footer.visitWidgets(this::addRenderableWidget);
        FrameLayout.centerInRectangle(footer, 0, this.height - 30, this.width, 30);

        updateReset();
    }

    /** Reset is active unless the mode is glow and the first preset is the active style. */
    private void updateReset() {
        // Does nothing until init has created the button.
        if (resetButton == null) return;
        boolean atDefault = "glow".equals(wMode)
                && PresetManager.getPresets().get(0).name.equals(GlowConfig.getInstance().activePreset);
        resetButton.active = !atDefault;
    }

    private void onDone() {
        GlowConfig cfg = GlowConfig.getInstance();
        cfg.mode = wMode;
        GlowConfig.save();
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Escape therefore saves the mode like Done instead of discarding it like Cancel.
        onDone();
    }
}
