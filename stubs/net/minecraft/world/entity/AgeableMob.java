// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.AgeableMob): only what the mods call; not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}
