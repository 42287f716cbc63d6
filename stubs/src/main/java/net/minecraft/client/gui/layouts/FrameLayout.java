// Stand-in for Minecraft's FrameLayout: nothing is drawn, so centering places nothing.
package net.minecraft.client.gui.layouts;

public final class FrameLayout {
    private FrameLayout() {}

    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {}
}
