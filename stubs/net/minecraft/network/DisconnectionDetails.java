// Stand-in for Minecraft 1.21.1 (net.minecraft.network.DisconnectionDetails): only what the mods call; not the real class.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public record DisconnectionDetails(Component reason) {
}
