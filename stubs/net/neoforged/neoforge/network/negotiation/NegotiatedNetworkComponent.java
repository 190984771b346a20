// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.negotiation.NegotiatedNetworkComponent): only what the mods call; not the real class.
package net.neoforged.neoforge.network.negotiation;

import net.minecraft.resources.ResourceLocation;

public record NegotiatedNetworkComponent(ResourceLocation id, String version) {
}
