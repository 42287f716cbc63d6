// Stand-in for Minecraft's InputConstants: key types and keys by GLFW code.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {}

    public enum Type { KEYSYM }

    public record Key(Type type, int getValue) {
        /** Letters and digits use their GLFW codes, which are the upper-case characters. */
        public static Key of(String name) {
            return name.length() == 1 ? new Key(Type.KEYSYM, Character.toUpperCase(name.charAt(0))) : UNKNOWN;
        }

        public String getName() {
            return getValue < 0 ? "not bound" : String.valueOf((char) getValue);
        }
    }
}
