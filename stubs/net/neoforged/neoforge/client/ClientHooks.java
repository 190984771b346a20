// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.ClientHooks): only what the mods call; not the real class.
package net.neoforged.neoforge.client;

import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.common.NeoForge;

/** Named as a mixin target (LobbyRecipesMixin). */
public final class ClientHooks {
    private ClientHooks() {
    }

    public static RecipeBookType[] getFilteredRecipeBookTypeValues() {
        return RecipeBookType.values();
    }
}
