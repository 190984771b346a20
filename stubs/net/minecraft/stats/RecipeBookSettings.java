// Stand-in for Minecraft 1.21.1 (net.minecraft.stats.RecipeBookSettings): only what the mods call; not the real class.
package net.minecraft.stats;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.inventory.RecipeBookType;

/** Named as a mixin target (LobbyRecipeSettingsMixin shadows states). */
public final class RecipeBookSettings {
    private final Map<RecipeBookType, TypeSettings> states;

    public RecipeBookSettings() {
        states = new EnumMap<>(RecipeBookType.class);
        for (RecipeBookType type : RecipeBookType.values()) states.put(type, new TypeSettings(false, false));
    }

    private static final class TypeSettings {

        /**
         * Drops both flags the game stores.
         */
        TypeSettings(boolean open, boolean filtering) {
        }
    }
}
