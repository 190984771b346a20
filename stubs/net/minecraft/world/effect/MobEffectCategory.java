// Stand-in for Minecraft 1.21.1 (net.minecraft.world.effect.MobEffectCategory): only what the mods call; not the real class.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
