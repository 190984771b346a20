// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerPlayer): only what the mods call; not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** What the server sends the client (chat, screens, tab list) goes out as packets on the connection. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    private boolean disconnected;

    /**
     * The client information is ignored; Minecraft applies it through updateOptions.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public void setServerLevel(ServerLevel level) { setLevel(level); }
    @Override public MinecraftServer getServer() { return server; }

    @Override
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    /**
     * No game-mode change packet reaches the client here, unlike Minecraft's setGameMode.
     */
    public boolean setGameMode(GameType gameMode) {
        if (!this.gameMode.changeGameModeForPlayer(gameMode)) return false;
        onUpdateAbilities();
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // Any message goes out while a connection exists; Minecraft first checks the client's chat
        // visibility and drops non-overlay system messages when chat is hidden.
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    public boolean hasDisconnected() { return disconnected; }

    public void disconnect() {
        disconnected = true;
        stopRiding();
    }

    public void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    public OptionalInt openMenu(MenuProvider menu) {
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu created = menu.createMenu(containerCounter, getInventory(), this);
        if (created == null) return OptionalInt.empty();
        // The new menu gets no initMenu, so no slot contents are sent, and no
        // PlayerContainerEvent.Open is posted, unlike NeoForge.
        connection.send(new ClientboundOpenScreenPacket(created.containerId, created.getType(), menu.getDisplayName()));
        containerMenu = created;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** A move to another level first posts EntityTravelToDimensionEvent; a cancelled event leaves the player where it is. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relativeMovements, float yRot, float xRot) {
        stopRiding();
        if (isSleeping()) stopSleeping();
        double nx = relativeMovements.contains(RelativeMovement.X) ? getX() + x : x;
        double ny = relativeMovements.contains(RelativeMovement.Y) ? getY() + y : y;
        double nz = relativeMovements.contains(RelativeMovement.Z) ? getZ() + z : z;
        float nyRot = relativeMovements.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relativeMovements.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        if (level != level()) {
            if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.dimension())).isCanceled()) return true;
            serverLevel().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setServerLevel(level);
            level.addDuringTeleport(this);
        }
        moveTo(nx, ny, nz, nyRot, nxRot);
        return true;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(level, x, y, z, Set.of(), yRot, xRot);
    }

    /** NeoForge's TabListNameFormat event gives the name; the player-info packets ask for it as they are built. */
    public Component getTabListDisplayName() {
        // The event fires on every call here; NeoForge caches the name and computes it again only
        // in refreshTabListName.
        return NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    /** Computes the tab-list name again and sends it to every player. */
    public void refreshTabListName() {
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoUpdatePacket(EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME), List.of(this)));
    }

    public void setTabListHeaderFooter(Component header, Component footer) {
        connection.send(new ClientboundTabListPacket(header, footer));
    }


    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType", CompoundTag.TAG_ANY_NUMERIC)) gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the game mode and dimension are written; Minecraft also saves
        // previousPlayerGameType, spawn data and more.
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        tag.putString("Dimension", level().dimension().location().toString());
    }
}
