// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.damagesource.DamageContainer): only what the mods call; not the real class.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** Only the source and amounts; the real container also tracks reductions. */
public class DamageContainer {
    private final DamageSource source;
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { this.newDamage = damage; }
}
