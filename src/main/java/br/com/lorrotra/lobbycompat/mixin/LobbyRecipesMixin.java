/*
 * Takes over ClientHooks.getFilteredRecipeBookTypeValues at its head. It returns the four vanilla
 * recipe book types when the decode flag is on, or when the current client connection has an
 * allowed lobby address. Otherwise the original filtered list is returned.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyDecodeScope;
import br.com.lorrotra.lobbycompat.LobbyScope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientHooks.class, remap = false)
public abstract class LobbyRecipesMixin {
    // While decoding for, or connected to, a lobby server, expose only the vanilla recipe book types.
    @Inject(method = "getFilteredRecipeBookTypeValues", at = @At("HEAD"), cancellable = true)
    private static void socialRecipes(CallbackInfoReturnable<RecipeBookType[]> ci) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener listener = minecraft.getConnection();
        // Before a play listener exists, the connection comes from Minecraft's pending connection
        // through the accessor. If both are null, only the decode flag can trigger the override.
        Connection connection = listener != null
                ? listener.getConnection()
                : ((MinecraftConnectionAccessor) minecraft).infinityLobbyPendingConnection();
        if (LobbyDecodeScope.ACTIVE.get()
                || connection != null && LobbyScope.allowed(connection.getRemoteAddress())) {
            // A new array is built on every call, so no two callers share one array instance.
            ci.setReturnValue(new RecipeBookType[] {
                    RecipeBookType.CRAFTING,
                    RecipeBookType.FURNACE,
                    RecipeBookType.BLAST_FURNACE,
                    RecipeBookType.SMOKER});
        }
    }
}
