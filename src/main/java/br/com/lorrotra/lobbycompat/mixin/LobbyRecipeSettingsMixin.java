/*
 * Runs after RecipeBookSettings.read returns, and only while LobbyDecodeMixin's decode flag is on.
 * It copies entries from a newly constructed RecipeBookSettings into the decoded map for each
 * recipe book type the decoded map lacks.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyDecodeScope;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.inventory.RecipeBookType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// While decoding for a lobby connection, fill recipe book categories missing from the packet
// with default states.
@Mixin(RecipeBookSettings.class)
public abstract class LobbyRecipeSettingsMixin {
    /**
     * This is a shadow of the private states map. The value type is left as Object because values
     * are only copied, never inspected.
     */
    @Shadow @Final private Map<RecipeBookType, Object> states;

    @Inject(method = "read(Lnet/minecraft/network/FriendlyByteBuf;)Lnet/minecraft/stats/RecipeBookSettings;", at = @At("RETURN"))
    private static void defaultSocialCategories(FriendlyByteBuf buf, CallbackInfoReturnable<RecipeBookSettings> ci) {
        if (!LobbyDecodeScope.ACTIVE.get()) return;
        // Casting to the mixin type is what gives access to the shadowed states field on both
        // instances.
        var defaults = (LobbyRecipeSettingsMixin) (Object) new RecipeBookSettings();
        var decoded = (LobbyRecipeSettingsMixin) (Object) ci.getReturnValue();
        // putIfAbsent keeps every decoded state and only fills the types that are missing, so data
        // that came from the packet is never overwritten.
        defaults.states.forEach(decoded.states::putIfAbsent);
    }
}
