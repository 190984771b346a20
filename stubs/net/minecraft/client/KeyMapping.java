// Stand-in for Minecraft 1.21.1 (net.minecraft.client.KeyMapping): only what the mods call; not the real class.
package net.minecraft.client;

/** A key binding whose held state the host sets (there is no keyboard). */
public class KeyMapping {
    private boolean isDown;

    /**
     * Arguments are ignored; Minecraft keeps name, key and category.
     */
    public KeyMapping(String name, int keyCode, String category) {
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }
}
