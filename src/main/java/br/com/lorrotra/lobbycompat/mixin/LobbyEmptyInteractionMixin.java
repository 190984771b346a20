/*
 * Cancels NeoForge's empty left-click and right-click hooks at their head, before they run. Both
 * hooks are cancelled only when the player's level is client-side and LobbyClientSession.social()
 * reports a social session.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyClientSession;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Cancels NeoForge's empty left/right click hooks on the client during a social lobby session.
@Mixin(value = CommonHooks.class, remap = false)
public abstract class LobbyEmptyInteractionMixin {
    @Inject(method = "onEmptyLeftClick", at = @At("HEAD"), cancellable = true)
    private static void socialLeft(Player player, CallbackInfo ci) {
        // Both conditions must hold to cancel, so server-side calls of the hook always run as
        // normal.
        if (player.level().isClientSide() && LobbyClientSession.social()) ci.cancel();
    }

    /**
     * Uses the same rule as the left-click hook. The hand argument plays no part in the decision.
     */
    @Inject(method = "onEmptyClick", at = @At("HEAD"), cancellable = true)
    private static void socialRight(Player player, InteractionHand hand, CallbackInfo ci) {
        if (player.level().isClientSide() && LobbyClientSession.social()) ci.cancel();
    }
}
