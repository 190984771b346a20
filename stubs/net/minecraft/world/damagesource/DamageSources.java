// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSources): only what the mods call; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;

/** Only the damage types the stand-in deals; the real ones come from the damage type registry. */
public class DamageSources {
    private final Holder<DamageType> generic = Holder.direct(new DamageType("generic", 0.0F));
    private final Holder<DamageType> playerAttack = Holder.direct(new DamageType("player", 0.1F));

    /**
     * A new source is built on each call; Minecraft hands back one cached instance.
     */
    public DamageSource generic() { return new DamageSource(generic); }
    public DamageSource playerAttack(Player player) { return new DamageSource(playerAttack, player); }
}
