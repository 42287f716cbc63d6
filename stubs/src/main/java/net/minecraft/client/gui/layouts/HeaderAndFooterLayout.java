// Stand-in for Minecraft's HeaderAndFooterLayout: a header, the contents and a footer of a screen.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HeaderAndFooterLayout implements LayoutElement {
    private final Screen screen;
    private final LinearLayout header = LinearLayout.vertical();
    private final LinearLayout contents = LinearLayout.vertical();
    private final LinearLayout footer = LinearLayout.vertical();
    private static final int HEADER_HEIGHT = 33;
    private int footerHeight = 33;

    public HeaderAndFooterLayout(Screen screen) { this.screen = screen; }

    public <T extends LayoutElement> T addToHeader(T element) { return header.addChild(element); }

    public <T extends LayoutElement> T addToContents(T element) { return contents.addChild(element); }

    public <T extends LayoutElement> T addToFooter(T element) { return footer.addChild(element); }

    public void addTitleHeader(Component title, Font font) { addToHeader(new StringWidget(title, font)); }

    public void setFooterHeight(int footerHeight) { this.footerHeight = footerHeight; }

    public int getContentHeight() { return screen.height - HEADER_HEIGHT - footerHeight; }

    /**
     * Nothing is placed here, whereas the game's layout positions the header, contents and footer
     * from the screen's size.
     */
    public void arrangeElements() {}

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        header.visitWidgets(visitor);
        contents.visitWidgets(visitor);
        footer.visitWidgets(visitor);
    }
}
