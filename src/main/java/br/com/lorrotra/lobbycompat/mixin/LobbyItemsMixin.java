/*
 * Hooks Connection.send at its head for allowed lobby addresses. A channel-registration payload is
 * handled first. If any channel is filtered out, the send is cancelled and replaced with a
 * registration holding only the kept channels. Creative slot packets are always cancelled. A
 * container click is cancelled when its carried item or any changed slot fails socialItem.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyScope;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.payload.MinecraftRegisterPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// On lobby connections, block creative slot packets and container clicks involving modded or
// non-vanilla-rarity items, and trim channel registrations to the shared channels.
@Mixin(Connection.class)
public abstract class LobbyItemsMixin {
    /**
     * Because && binds tighter than ||, an empty stack passes without any registry or rarity
     * lookup. A non-empty stack must come from the minecraft namespace and have a rarity ordinal
     * below 4. Vanilla Rarity's four constants are ordinals 0 to 3, so any appended modded rarity
     * fails.
     */
    private static boolean socialItem(ItemStack stack) {
        return stack.isEmpty()
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("minecraft")
                && stack.getRarity().ordinal() < 4;
    }

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;Z)V",
            at = @At("HEAD"), cancellable = true)
    private void guardItems(Packet<?> packet, PacketSendListener listener, boolean flush, CallbackInfo ci) {
        if (!LobbyScope.allowed(((Connection) (Object) this).getRemoteAddress())) return;
        if (packet instanceof ServerboundCustomPayloadPacket custom && custom.payload() instanceof MinecraftRegisterPayload register) {
            // Keep only ic:hub and minecraft/neoforge channels whose ids are at most 64 characters.
            var social = register.newChannels().stream()
                    .filter(r -> r.toString().length() <= 64 && (r.toString().equals("ic:hub")
                                    || r.getNamespace().equals("minecraft")
                                    || r.getNamespace().equals("neoforge")))
                    .collect(Collectors.toSet());
            // Equal sizes mean no channel was dropped, so the original send continues. The
            // replacement packet passes back through this hook, and since all its channels already
            // pass the filter, it is sent unchanged.
            if (social.size() != register.newChannels().size()) {
                System.out.println("[InfinityLobbyCompat] filtered social channel registration: "
                        + register.newChannels().size() + " -> " + social.size());
                ci.cancel();
                ((Connection) (Object) this)
                        .send(new ServerboundCustomPayloadPacket(new MinecraftRegisterPayload(social)), listener, flush);
                return;
            }
        }
        // Creative slot packets are blocked whatever item they carry.
        boolean bad = packet instanceof ServerboundSetCreativeModeSlotPacket;
        // A click is blocked if the cursor item or any stack in the changed-slot map fails
        // socialItem. Packet types other than these two are never blocked here.
        if (packet instanceof ServerboundContainerClickPacket click)
            bad = !socialItem(click.getCarriedItem())
                    || click.getChangedSlots().values().stream().anyMatch(s -> !socialItem(s));
        if (bad) {
            System.out.println("[InfinityLobbyCompat] blocked unsupported social-lobby inventory packet");
            ci.cancel();
        }
    }

}
