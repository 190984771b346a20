/*
 * Wraps the packet decoder's decode so that, for one decode call, LobbyDecodeScope.ACTIVE holds
 * whether the channel's remote address passes LobbyScope.allowed. LobbyRecipeSettingsMixin and
 * LobbyRecipesMixin read this flag while packet contents are being built.
 */
package br.com.lorrotra.lobbycompat.mixin;

import br.com.lorrotra.lobbycompat.LobbyDecodeScope;
import br.com.lorrotra.lobbycompat.LobbyScope;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import net.minecraft.network.PacketDecoder;

import org.spongepowered.asm.mixin.Mixin;

// Mark decoding as lobby-owned while the channel's remote address is eligible, then restore the
// previous state on return.
@Mixin(PacketDecoder.class)
public abstract class LobbyDecodeMixin {
    @WrapMethod(method = "decode(Lio/netty/channel/ChannelHandlerContext;Lio/netty/buffer/ByteBuf;Ljava/util/List;)V")
    private void socialDecode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out, Operation<Void> original) {
        // The outer value is saved so that a nested decode puts it back instead of leaving the
        // flag cleared for the caller.
        boolean previous = LobbyDecodeScope.ACTIVE.get();
        LobbyDecodeScope.ACTIVE.set(LobbyScope.allowed(ctx.channel().remoteAddress()));
        try {
            original.call(ctx, buf, out);
        } finally {
            // This runs in finally, so a decode that throws still resets the flag. A true prior
            // value is set again, and any other prior value is cleared with remove.
            if (previous) {
                LobbyDecodeScope.ACTIVE.set(true);
            } else {
                LobbyDecodeScope.ACTIVE.remove();
            }
        }
    }
}
