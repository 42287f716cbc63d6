// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the text drawn into it, so a screen can be shown as text.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    private final StringBuilder text = new StringBuilder();

    public void centeredText(Font font, String s, int x, int y, int color) { text.append(s); }

    public String text() { return text.toString(); }
}
