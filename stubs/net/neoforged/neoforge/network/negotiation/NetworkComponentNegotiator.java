// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.negotiation.NetworkComponentNegotiator): only what the mods call; not the real class.
package net.neoforged.neoforge.network.negotiation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class NetworkComponentNegotiator {
    private NetworkComponentNegotiator() {
    }

    /** A channel both sides have must match in version; one side's channel the other lacks must be optional. */
    public static NegotiationResult negotiate(List<NegotiableNetworkComponent> server, List<NegotiableNetworkComponent> client) {
        List<NegotiatedNetworkComponent> agreed = new ArrayList<>();
        Map<ResourceLocation, Component> failures = new LinkedHashMap<>();
        // Flows are never compared in this stub, whereas NeoForge also fails a channel whose flows
        // disagree.
        for (NegotiableNetworkComponent mine : client) {
            NegotiableNetworkComponent theirs = server.stream().filter(s -> s.id().equals(mine.id())).findFirst().orElse(null);
            if (theirs == null) {
                if (!mine.optional()) failures.put(mine.id(), Component.literal("Channel missing on the server"));
            } else if (!theirs.version().equals(mine.version())) {
                failures.put(mine.id(), Component.literal("Version mismatch"));
            } else {
                agreed.add(new NegotiatedNetworkComponent(mine.id(), mine.version()));
            }
        }
        for (NegotiableNetworkComponent theirs : server) {
            if (!theirs.optional() && client.stream().noneMatch(c -> c.id().equals(theirs.id()))) {
                failures.put(theirs.id(), Component.literal("Channel missing on the client"));
            }
        }
        return new NegotiationResult(agreed, failures.isEmpty(), failures);
    }
}
