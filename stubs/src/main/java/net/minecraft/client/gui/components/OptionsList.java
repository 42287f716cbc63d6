// Stand-in for Minecraft's OptionsList: rows of headers, widgets and one widget for each option.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class OptionsList extends AbstractWidget {
    private final Minecraft minecraft;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final Map<OptionInstance<?>, AbstractWidget> optionWidgets = new HashMap<>();

    public OptionsList(Minecraft minecraft, int width, OptionsSubScreen screen) {
        super(0, 33, width, screen.height - 66, Component.empty());
        this.minecraft = minecraft;
    }

    public void addHeader(Component text) { children.add(new StringWidget(text, minecraft.font)); }

    public void addSmall(AbstractWidget left, AbstractWidget right) {
        // Each widget is its own child here, whereas the game's OptionsList puts the pair side by
        // side in one row.
        children.add(left);
        if (right != null) children.add(right);
    }

    public void addBig(OptionInstance<?> option) {
        AbstractWidget widget = option.createButton(minecraft.options, 0, 0, 310);
        optionWidgets.put(option, widget);
        children.add(widget);
    }

    public AbstractWidget findOption(OptionInstance<?> option) { return optionWidgets.get(option); }

    public List<AbstractWidget> children() { return children; }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        this.width = width;
        this.height = layout.getContentHeight();
    }
}
