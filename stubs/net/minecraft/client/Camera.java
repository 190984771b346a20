// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Camera): only what the mods call; not the real class.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Always the origin; Minecraft moves it each frame.
     */
    private final Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
