// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandSource): only what the mods call; not the real class.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();
}
