/*
 * For allowed lobby addresses, cancels outgoing custom payloads from the client common listener
 * when the payload's namespace is neither minecraft nor neoforge. The payload must also be one
 * that NetworkRegistry.hasChannel reports as unavailable for this listener. All other packets pass
 * through untouched.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyScope;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// On lobby connections, drop custom payloads outside minecraft/neoforge whose channel was not
// negotiated, logging each such channel once.
@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class LobbyPayloadsMixin {
    /**
     * Holds the channel ids already printed. The set is static and concurrent, so one message per
     * id holds across all listeners and threads for the life of the class, not per connection.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void socialPayload(Packet<?> packet, CallbackInfo ci) {
        var listener = (ClientCommonPacketListener) (Object) this;
        if (!LobbyScope.allowed(listener.getConnection().getRemoteAddress())) return;
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            ResourceLocation id = custom.payload().type().id();
            // The namespace checks come first, so minecraft and neoforge payloads never reach the
            // hasChannel lookup. For example, an id in any other namespace that this listener's
            // registry lacks is cancelled.
            if (!id.getNamespace().equals("minecraft")
                    && !id.getNamespace().equals("neoforge")
                    && !NetworkRegistry.hasChannel(listener, id)) {
                // Set.add returns false on a repeat, so the message is printed once per id, while
                // every matching packet is still cancelled.
                if (REPORTED.add(id.toString())) {
                    System.out.println("[InfinityLobbyCompat] suppressed unavailable gameplay payload: " + id);
                }
                ci.cancel();
            }
        }
    }
}
