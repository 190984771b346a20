// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.HitResult): only what the mods call; not the real class.
package net.minecraft.world.phys;

public abstract class HitResult {

    /**
     * Location discarded, unlike Minecraft.
     */
    protected HitResult(Vec3 location) {
    }

}
