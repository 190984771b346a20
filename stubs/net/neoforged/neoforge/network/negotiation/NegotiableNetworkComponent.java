// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.negotiation.NegotiableNetworkComponent): only what the mods call; not the real class.
package net.neoforged.neoforge.network.negotiation;

import java.util.Optional;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;

public record NegotiableNetworkComponent(ResourceLocation id, String version, Optional<PacketFlow> flow, boolean optional) {
}
