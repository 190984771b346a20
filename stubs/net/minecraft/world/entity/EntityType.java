// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EntityType): only what the mods call; not the real class.
package net.minecraft.world.entity;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, "item");
    public static final EntityType<Player> PLAYER = new EntityType<>(null, "player");
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = new EntityType<>(Display.TextDisplay::new, "text_display");
    public static final EntityType<Villager> VILLAGER = new EntityType<>(Villager::new, "villager");

    private final EntityType.EntityFactory<T> factory;
    private final String id;

    private EntityType(EntityType.EntityFactory<T> factory, String id) {
        this.factory = factory;
        this.id = id;
    }

    /** Null for types that cannot be summoned, such as players. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * A capitalised literal built from the id; the real method returns a translatable component
     * keyed by the description id.
     */
    public Component getDescription() {
        String name = id.replace('_', ' ');
        return Component.literal(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
