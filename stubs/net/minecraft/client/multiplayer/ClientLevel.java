// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** The client's copy of the overworld; the only player it knows is the local one. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        super(Level.OVERWORLD, RegistryAccess.EMPTY, true);
        this.connection = connection;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        AbstractClientPlayer local = Minecraft.getInstance().player;
        return local != null && local.level() == this ? List.of(local) : List.of();
    }

    public void disconnect() {
        // The reason is a literal; the real level sends a translated quitting message.
        connection.getConnection().disconnect(Component.literal("Quitting"));
    }
}
