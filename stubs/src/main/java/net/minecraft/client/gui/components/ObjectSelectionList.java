// Stand-in for Minecraft's ObjectSelectionList: rows of entries, one of them selected; a click goes to the
// entry under the pointer, a key to the selected entry.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        // The row's middle is fixed when the row is added, whereas the game's list works out a
        // row's position from its current scroll.
        entry.contentYMiddle = y + children.size() * itemHeight + itemHeight / 2;
        children.add(entry);
        return children.size() - 1;
    }

    public List<E> children() { return children; }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    /** Rows are not scrolled: all of them are shown as text. */
    protected void centerScrollOn(E entry) {}

    public int getRowWidth() { return 220; }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        this.width = width;
        this.height = layout.getContentHeight();
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Rows are found by height alone here; the game's list also adds the scroll and checks the
        // pointer's x against the row's left and right edges.
        int row = (int) Math.floor((event.y() - y) / itemHeight);
        return row >= 0 && row < children.size() && children.get(row).mouseClicked(event, doubleClick);
    }

    public boolean keyPressed(KeyEvent event) {
        return selected != null && selected.keyPressed(event);
    }

    @Override
    public String toString() { return "list of " + children.size() + " rows"; }

    public abstract static class Entry<E extends Entry<E>> {
        int contentYMiddle;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();

        public boolean keyPressed(KeyEvent event) { return false; }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

        public int getContentYMiddle() { return contentYMiddle; }
    }
}
