// Stand-in for Minecraft 1.21.1 (net.minecraft.Util): only what the mods call; not the real class.
package net.minecraft;

import java.net.URI;
import java.util.Locale;

public class Util {
    /** Monotonic milliseconds (not wall-clock time). */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("solaris") || name.contains("sunos")) return OS.SOLARIS;
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** The stand-in has no desktop: nothing is opened. */
        public void openUri(URI uri) {
        }

        public void openUri(String uri) {
            openUri(URI.create(uri));
        }
    }
}
