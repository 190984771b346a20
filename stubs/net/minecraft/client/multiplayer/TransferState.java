// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.TransferState): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record TransferState(Map<ResourceLocation, byte[]> cookies) {
}
