// Stand-in for Minecraft's Util: the platform, which reports the path it is asked to open.
package net.minecraft.util;

import java.nio.file.Path;

public final class Util {
    private Util() {}

    public static OS getPlatform() { return OS.CURRENT; }

    public enum OS {
        CURRENT;

        public void openPath(Path path) {
            System.out.println("[platform] open " + path.toAbsolutePath().normalize());
        }
    }
}
