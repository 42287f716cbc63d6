// Stand-in for Minecraft's KeyEvent: a GLFW key code with its scan code and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ENTER = 257;

    /** Enter, space or the keypad's Enter. */
    public boolean isSelection() { return key == ENTER || key == 32 || key == 335; }
}
