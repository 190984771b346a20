// Stand-in for Minecraft 1.21.1 (net.minecraft.world.effect.MobEffect): only what the mods call; not the real class.
package net.minecraft.world.effect;

public class MobEffect {

    /**
     * Category and colour are dropped here; Minecraft keeps both.
     */
    protected MobEffect(MobEffectCategory category, int color) {
    }

}
