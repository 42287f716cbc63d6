/*
 * Lists every preset from PresetManager in a scrollable, selectable list, with delete,
 * copy-as-JSON, edit, add, open-folder and Done actions below it. The constructor reloads presets
 * when PresetManager reports them dirty and preselects the entry named by the config's
 * activePreset, falling back to the first. Selecting an entry changes nothing by itself; Done, a
 * selection key or a double click applies that preset to the shared GlowConfig and saves only when
 * it differs from the active one. Entries keep their position in PresetManager.getPresets(), so
 * after a deletion the presets are reloaded and a fresh screen is built instead of patching this
 * one.
 */
package uwu.terex.client.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import uwu.terex.client.config.GlowConfig;
import uwu.terex.client.config.PresetManager;

public class StyleListScreen extends OptionsSubScreen {

    /**
     * Same instance GlowConfigScreen reads and writes, so a preset applied here shows there when
     * that screen is set again.
     */
    private final GlowConfig cfg = GlowConfig.getInstance();

    private PresetSelectionList presetList;
    /**
     * Only the starting selection; afterwards the list's selected entry is what the actions use.
     */
    private int selectedPresetIdx;
    private Button deleteButton;

    public StyleListScreen(Screen lastScreen) {
        super(lastScreen, Minecraft.getInstance().options,
                Component.translatable("glowing_trims.screen.style"));
        // Reload only when drainDirty returns true, so the indices built below match the current
        // presets.
        if (PresetManager.drainDirty()) PresetManager.loadAll();
        this.selectedPresetIdx = indexOf(cfg.activePreset);
        // An activePreset name missing from the list falls back to index 0; this and the get calls
        // below expect at least one preset.
        if (selectedPresetIdx < 0) selectedPresetIdx = 0;
        // 84 pixels holds three 20-pixel button rows with two 6-pixel gaps (72) plus margin;
        // PresetSelectionList subtracts the same 84 from its height.
        this.layout.setFooterHeight(84);
    }

    /**
     * Linear search by exact name; returns the first match, or -1 when no preset has that name.
     */
    private int indexOf(String name) {
        for (int i = 0; i < PresetManager.getPresets().size(); i++) {
            if (PresetManager.getPresets().get(i).name.equals(name)) return i;
        }
        return -1;
    }

    @Override
    protected void addContents() {
        presetList = layout.addToContents(new PresetSelectionList(minecraft));
    }

    /**
     * Left empty: the list is added in addContents and the buttons in addFooter.
     */
    @Override
    protected void addOptions() {
    }

    @Override
    protected void addFooter() {
        LinearLayout footer = layout.addToFooter(LinearLayout.vertical());
        footer.spacing(6);
        footer.defaultCellSetting().alignHorizontallyCenter();

        // Used only for the delete button's first state; later selections update it through
        // PresetSelectionList.setSelected.
        GlowConfig.Preset sel = PresetManager.getPresets().get(selectedPresetIdx);

        // Every row is 310 pixels wide: 3 x 98 + 2 x 8 here, 2 x 151 + 8 in row2, and a single
        // 310-pixel Done button in row3.
        LinearLayout row1 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row1.defaultCellSetting().alignHorizontallyCenter();

        deleteButton = Button.builder(Component.translatable("glowing_trims.button.delete"), b -> {
            if (presetList != null && presetList.getSelected() != null) {
                String name = presetList.getSelected().name;
                // The built-in check is repeated at click time, so a built-in preset never reaches
                // the confirm dialog.
                if (!PresetManager.isBuiltin(name)) {
                    minecraft.setScreen(new ConfirmScreen(confirmed -> {
                        if (confirmed) {
                            PresetManager.deletePreset(name);
                            // Deleting the active preset falls back to the first preset and saves,
                            // so the config does not keep naming the deleted preset.
                            if (cfg.activePreset.equals(name)) {
                                GlowConfig.Preset first = PresetManager.getPresets().get(0);
                                cfg.applyPreset(first);
                                cfg.activePreset = first.name;
                                GlowConfig.save();
                            }
                            PresetManager.loadAll();
                            // Entries hold indices into the old list, so a new screen is built
                            // from the reloaded presets; it keeps lastScreen so Done still returns
                            // to the original parent, while Cancel returns to this same instance.
                            minecraft.setScreen(new StyleListScreen(lastScreen));
                        } else {
                            minecraft.setScreen(this);
                        }
                    },
                    Component.translatable("glowing_trims.confirm.delete_title", name),
                    Component.translatable("glowing_trims.confirm.delete_desc"),
                    Component.translatable("glowing_trims.button.delete_confirm"),
                    CommonComponents.GUI_CANCEL));
                }
            }
        }).width(98).build();
        // setSelected skips the button while it is null, so the initial state is set here from
        // sel.
        deleteButton.active = !PresetManager.isBuiltin(sel.name);
        row1.addChild(deleteButton);

        Button copyButton = Button.builder(Component.translatable("glowing_trims.button.copy"), b -> copyToClipboard())
            .width(98).build();
        copyButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.copy")));
        row1.addChild(copyButton);

        Button settingsButton = Button.builder(Component.translatable("glowing_trims.button.style_settings"),
            b -> openStyleSettings()).width(98).build();
        settingsButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.style_settings")));
        row1.addChild(settingsButton);

        LinearLayout row2 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row2.defaultCellSetting().alignHorizontallyCenter();

        row2.addChild(Button.builder(Component.translatable("glowing_trims.button.add_style"),
                b -> openAddStyle()).width(151).build());

        Button openButton = Button.builder(Component.translatable("glowing_trims.button.open_folder"),
            b -> openPresetsFolder()).width(151).build();
        openButton.setTooltip(Tooltip.create(Component.translatable("glowing_trims.tooltip.open_folder")));
        row2.addChild(openButton);

        LinearLayout row3 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row3.defaultCellSetting().alignHorizontallyCenter();
        row3.addChild(Button.builder(CommonComponents.GUI_DONE, b -> onDone()).width(310).build());
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // Keeps the list sized to the new screen width and the layout's content area between
        // header and footer.
        if (presetList != null) presetList.updateSize(width, layout);
    }

    private void openAddStyle() {
        GlowConfig.Preset blank = new GlowConfig.Preset();
        // An unnamed preset with index -1 and true, where openStyleSettings passes the selected
        // index and false; lastScreen is handed on in both cases.
        blank.name = "";
        minecraft.setScreen(new StyleSettingsScreen(this, blank, -1,
                PresetManager.getPresets(), true, lastScreen));
    }

    private void openStyleSettings() {
        if (presetList != null && presetList.getSelected() != null) {
            // The entry index points into PresetManager.getPresets() and matches it as long as the
            // presets have not been reloaded since this list was built.
            int idx = presetList.getSelected().index;
            minecraft.setScreen(new StyleSettingsScreen(this,
                    PresetManager.getPresets().get(idx), idx,
                    PresetManager.getPresets(), false, lastScreen));
        }
    }

    private void copyToClipboard() {
        if (presetList != null && presetList.getSelected() != null) {
            // Serializes the preset at the entry's index with the shared GlowConfig.GSON and puts
            // the text on the system clipboard.
            String json = GlowConfig.GSON.toJson(PresetManager.getPresets().get(presetList.getSelected().index));
            minecraft.keyboardHandler.setClipboard(json);
        }
    }

    private void openPresetsFolder() {
        // Asks the operating system to open the presets directory, for example in its file
        // browser.
        Util.getPlatform().openPath(PresetManager.DIR);
    }

    private void onDone() {
        if (presetList != null && presetList.getSelected() != null) {
            String name = presetList.getSelected().name;
            // Only a change is written: with A active and B selected, B is applied, activePreset
            // becomes B and the config is saved; selecting A again saves nothing.
            if (!name.equals(cfg.activePreset)) {
                // Finds the preset by name rather than by entry index and stops at the first
                // match.
                for (GlowConfig.Preset p : PresetManager.getPresets()) {
                    if (p.name.equals(name)) {
                        cfg.applyPreset(p);
                        cfg.activePreset = name;
                        GlowConfig.save();
                        break;
                    }
                }
            }
        }
        // Runs whether or not anything was applied.
        minecraft.setScreen(lastScreen);
    }

    class PresetSelectionList extends ObjectSelectionList<PresetSelectionList.Entry> {
        PresetSelectionList(Minecraft mc) {
            // Spans the screen width between a 33-pixel header and the 84-pixel footer with
            // 18-pixel rows; at height 240 the list is 240 - 33 - 84 = 123 pixels tall.
            super(mc, StyleListScreen.this.width, StyleListScreen.this.height - 33 - 84, 33, 18);
            int i = 0;
            for (GlowConfig.Preset p : PresetManager.getPresets()) {
                Entry e = new Entry(i, p.name);
                addEntry(e);
                // Preselecting goes through the overridden setSelected below.
                if (i == selectedPresetIdx) setSelected(e);
                i++;
            }
            // Scrolls so the preselected entry is centered in view.
            if (getSelected() != null) centerScrollOn(getSelected());
        }

        @Override
        public int getRowWidth() {
            // Rows are drawn 50 pixels wider than the list's default row width.
            return super.getRowWidth() + 50;
        }

        @Override
        public void setSelected(Entry entry) {
            super.setSelected(entry);
            // Keeps the delete button in step with the selection: built-ins disable it, others
            // enable it, and a null entry or a button not built yet leaves it unchanged.
            if (entry != null && deleteButton != null) {
                deleteButton.active = !PresetManager.isBuiltin(entry.name);
            }
        }

        class Entry extends ObjectSelectionList.Entry<Entry> {
            /**
             * Position in PresetManager.getPresets() when the list was built, used by copy and
             * edit.
             */
            final int index;
            /**
             * Raw preset name, used for matching, deleting and applying; the shown text comes from
             * presetDisplayName.
             */
            final String name;

            Entry(int i, String n) {
                this.index = i;
                this.name = n;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mx, int my, boolean hov, float a) {
                // Draws the display name centered across the list; the 4-pixel lift puts the text
                // line's middle near the row's middle.
                g.centeredText(PresetSelectionList.this.minecraft.font,
                        PresetManager.presetDisplayName(name).getString(),
                        PresetSelectionList.this.width / 2, getContentYMiddle() - 4, -1);
            }

            @Override
            public boolean keyPressed(KeyEvent e) {
                // A selection key selects this entry and commits it like Done.
                if (e.isSelection()) {
                    PresetSelectionList.this.setSelected(this);
                    StyleListScreen.this.onDone();
                    return true;
                }
                return super.keyPressed(e);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
                // A single click only selects; a double click also commits and leaves the screen,
                // and the event still goes on to the superclass.
                PresetSelectionList.this.setSelected(this);
                if (dbl) StyleListScreen.this.onDone();
                return super.mouseClicked(e, dbl);
            }

            @Override
            public Component getNarration() {
                // Narration reads the same display name that is drawn.
                return PresetManager.presetDisplayName(name);
            }
        }
    }
}
