/*
 * Short-circuits NeoForge's extensible-enum check on vanilla server connections for allowed lobby
 * addresses. When every serverbound extended enum passes, the hook returns true before the
 * original check runs. Otherwise the original check decides as usual. Each inspected enum is
 * printed to standard output.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyScope;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.neoforged.neoforge.network.configuration.CheckExtensibleEnums;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// For an allowed lobby server, accept the vanilla connection when the only extended serverbound
// enum is Rarity with four vanilla values and a known set of modded entries.
@Mixin(value = CheckExtensibleEnums.class, remap = false)
public abstract class LobbyEnumsMixin {
    /**
     * This is a shadow of the target's private enum-entry lookup. Mixin binds calls to the real
     * method, so this body never runs.
     */
    @Shadow
    private static Map<String, CheckExtensibleEnums.EnumEntry> getEnumEntries() {
        throw new AssertionError();
    }

    /**
     * These are the modded Rarity constant names that are tolerated. A Rarity extension is
     * accepted only when its entry list is a subset of this set.
     */
    private static final Set<String> SOCIAL_RARITIES = Set.of(
            "immersiveengineering_MASTERWORK",
            "industrialforegoing_pity",
            "industrialforegoing_simple",
            "industrialforegoing_advanced",
            "industrialforegoing_supreme",
            "xycraft_core_base",
            "xycraft_core_legendary",
            "xycraft_core_specialization",
            "xycraft_core_mythic");

    @Inject(method = "handleVanillaServerConnection", at = @At("HEAD"), cancellable = true)
    private static void socialEnums(ClientConfigurationPacketListener listener, CallbackInfoReturnable<Boolean> ci) {
        if (!LobbyScope.allowed(listener.getConnection().getRemoteAddress())) return;
        // Only entries that are both serverbound and extended are checked. An empty list skips the
        // loop and accepts the connection.
        var entries = getEnumEntries().values().stream().filter(e -> e.isServerbound() && e.isExtended()).toList();
        v: {
            for (var entry : entries) {
                // orElseThrow expects every extended entry to carry data. An entry without data
                // throws out of the hook.
                var data = entry.data().orElseThrow();
                System.out.println("[InfinityLobbyCompat] extended serverbound enum: " + entry.className() + " " + data.entries());
                if (entry.className().equals("net.minecraft.world.item.Rarity")
                        && data.vanillaCount() == 4
                        && SOCIAL_RARITIES.containsAll(data.entries())) continue;
                // Any other enum, a vanilla count other than 4, or an unlisted constant leaves the
                // labelled block without setting a return value. For example, Rarity with
                // vanillaCount 4 and entries [xycraft_core_mythic] continues. Adding a single name
                // missing from SOCIAL_RARITIES breaks out, and the original check then runs.
                break v;
            }
            ci.setReturnValue(true);
        }
    }
}
