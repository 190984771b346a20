/*
 * Redirects the negotiate call inside NeoForge's NetworkRegistry.initializeOtherConnection. The
 * redirect takes the target method's listener parameter as an extra argument, so it can tell which
 * connection is being configured. Only the negotiation result is affected.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.hubui.AdmissionClient;
import br.com.lorrotra.lobbycompat.LobbyScope;

import java.util.List;

import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.neoforged.neoforge.network.negotiation.NegotiableNetworkComponent;
import net.neoforged.neoforge.network.negotiation.NegotiationResult;
import net.neoforged.neoforge.network.negotiation.NetworkComponentNegotiator;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = NetworkRegistry.class, remap = false)
public abstract class LobbyNegotiationMixin {
    // For lobby connections, negotiate against the client's channels with every one marked
    // optional; other connections restore the presentation peer and negotiate unchanged.
    @Redirect(method = "initializeOtherConnection(Lnet/minecraft/network/protocol/configuration/ClientConfigurationPacketListener;)V",
            at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/network/negotiation/NetworkComponentNegotiator;negotiate(Ljava/util/List;Ljava/util/List;)Lnet/neoforged/neoforge/network/negotiation/NegotiationResult;"))
    private static NegotiationResult socialNegotiation(List<NegotiableNetworkComponent> server, List<NegotiableNetworkComponent> client, ClientConfigurationPacketListener listener) {
        // On the non-lobby path, AdmissionClient.restorePresentationPeer is called with the
        // connection and its address before the usual negotiation. That negotiation then receives
        // the original server and client lists.
        if (!LobbyScope.allowed(listener.getConnection().getRemoteAddress())) {
            AdmissionClient.restorePresentationPeer(listener.getConnection(), listener.getConnection().getRemoteAddress());
            return NetworkComponentNegotiator.negotiate(server, client);
        }
        // Each client component is rebuilt with its id, version and flow unchanged and true as the
        // fourth argument. The server list is passed on as it is.
        var local = client.stream()
                .map(c -> new NegotiableNetworkComponent(c.id(), c.version(), c.flow(), true))
                .toList();
        System.out.println("[InfinityLobbyCompat] local social negotiation: " + local.size()
                + " channels; registry unchanged; no gameplay channels advertised");
        // The relaxed client list replaces the original only in this single negotiate call.
        return NetworkComponentNegotiator.negotiate(server, local);
    }
}
