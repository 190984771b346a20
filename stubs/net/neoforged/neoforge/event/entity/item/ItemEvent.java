// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.entity.item.ItemEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class ItemEvent extends EntityEvent {
    private final ItemEntity entityItem;

    public ItemEvent(ItemEntity itemEntity) {
        super(itemEntity);
        this.entityItem = itemEntity;
    }

    @Override
    public ItemEntity getEntity() {
        return entityItem;
    }
}
