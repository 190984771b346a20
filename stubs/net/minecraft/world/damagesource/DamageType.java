// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageType): only what the mods call; not the real class.
package net.minecraft.world.damagesource;

/** Only the message id and exhaustion of the real record. */
public record DamageType(String msgId, float exhaustion) {
}
