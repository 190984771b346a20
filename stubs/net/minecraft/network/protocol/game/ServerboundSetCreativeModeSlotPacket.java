// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ServerboundSetCreativeModeSlotPacket(short slotNum, ItemStack itemStack) implements Packet<ServerGamePacketListener> {
}
