package br.com.lorrotra.lobbycompat.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

// Intentionally empty mixin targeting Player with priority 1.
@Mixin(value = Player.class, priority = 1)
public abstract class LobbyPlayerMixin {
}
