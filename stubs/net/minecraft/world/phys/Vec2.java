// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.Vec2): only what the mods call; not the real class.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    /**
     * Coordinates discarded, unlike Minecraft.
     */
    public Vec2(float x, float y) {
    }
}
