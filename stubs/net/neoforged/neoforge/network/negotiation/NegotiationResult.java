// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.negotiation.NegotiationResult): only what the mods call; not the real class.
package net.neoforged.neoforge.network.negotiation;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record NegotiationResult(List<NegotiatedNetworkComponent> components, boolean success, Map<ResourceLocation, Component> failureReasons) {
}
