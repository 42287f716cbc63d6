// Stand-in for Minecraft's LinearLayout: keeps its children in order. Nothing is drawn, so spacing, alignment
// and arranging place nothing.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements LayoutElement {
    private final List<LayoutElement> children = new ArrayList<>();
    private final CellSettings defaultCellSettings = new CellSettings();

    public static LinearLayout vertical() { return new LinearLayout(); }

    /**
     * Orientation is not kept, whereas in the game a horizontal layout places its children side by
     * side.
     */
    public static LinearLayout horizontal() { return new LinearLayout(); }

    public LinearLayout spacing(int spacing) { return this; }

    public CellSettings defaultCellSetting() { return defaultCellSettings; }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    public void arrangeElements() {}

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(child -> child.visitWidgets(visitor));
    }

    public static final class CellSettings {
        public CellSettings alignHorizontallyCenter() { return this; }
    }
}
