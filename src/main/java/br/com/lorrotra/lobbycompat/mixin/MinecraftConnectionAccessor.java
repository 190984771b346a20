/*
 * Exposes Minecraft's private pendingConnection field so LobbyRecipesMixin can reach a connection
 * that does not yet have a play listener.
 */
package br.com.lorrotra.lobbycompat.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftConnectionAccessor {
    @Accessor("pendingConnection")
    Connection infinityLobbyPendingConnection();
}
