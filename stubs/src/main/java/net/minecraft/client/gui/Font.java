// Stand-in for Minecraft's Font: text is not drawn, so it carries nothing.
package net.minecraft.client.gui;

public class Font {}
