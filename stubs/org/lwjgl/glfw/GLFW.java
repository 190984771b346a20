// Stand-in for LWJGL 3 (org.lwjgl.glfw.GLFW): only what the mods call; not the real class.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_KEY_PAGE_UP = 266;
    public static final int GLFW_KEY_PAGE_DOWN = 267;

    /** Stand-in host: the keys being held down (there is no keyboard). */
    public static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private GLFW() {
    }

    /**
     * Unlike GLFW, which reports keys per window, this ignores the window: every handle reads one
     * HELD set.
     */
    public static int glfwGetKey(long window, int key) {
        return HELD.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
