/*
 * For allowed lobby addresses, NeoForge's feature-flag check on vanilla connections is answered
 * with true when all mod-registered feature flags appear in a fixed list the lobby server is known
 * not to enable. Otherwise the original check runs. The flag list is printed on every call for an
 * allowed address.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyScope;

import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.configuration.CheckFeatureFlags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CheckFeatureFlags.class, remap = false)
public abstract class LobbyFeaturesMixin {
    /**
     * This is a shadow of the target's private modded-flag lookup. Mixin binds calls to the real
     * method, so this body never runs.
     */
    @Shadow
    private static Set<ResourceLocation> getModdedFeatureFlags() {
        throw new AssertionError();
    }

    /**
     * Entries are compared with ResourceLocation.toString output, so they must use the
     * namespace:path form.
     */
    private static final Set<String> SOCIAL_DISABLED_FEATURES = Set.of(
            "compactmachines:room_upgrades",
            "enderio:farming_station",
            "enderio:enderface",
            "enderio:niard",
            "forbidden_arcanus:preview");

    @Inject(method = "handleVanillaServerConnection", at = @At("HEAD"), cancellable = true)
    private static void socialFeatures(ClientConfigurationPacketListener listener, CallbackInfoReturnable<Boolean> ci) {
        if (!LobbyScope.allowed(listener.getConnection().getRemoteAddress())) return;
        // Flags are turned into strings so they can be matched against the String set. An empty
        // list passes containsAll and is accepted.
        var flags = getModdedFeatureFlags().stream().map(ResourceLocation::toString).toList();
        System.out.println("[InfinityLobbyCompat] registered mod features, not enabled by social server: " + flags);
        // Pass only when every modded feature flag is in the known-disabled set.
        if (SOCIAL_DISABLED_FEATURES.containsAll(flags)) ci.setReturnValue(true);
    }
}
