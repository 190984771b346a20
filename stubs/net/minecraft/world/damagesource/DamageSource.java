// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageSource): only what the mods call; not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public DamageType type() { return type.value(); }
    public String getMsgId() { return type.value().msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
