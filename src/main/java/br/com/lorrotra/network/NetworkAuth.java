/*
 * Runs a portal login check during the configuration phase for each connecting player, plus an
 * optional skin lookup. The login task stores a Pending entry with a random nonce and a 5-minute
 * deadline under the connection, then sends Request. The client's Reply is checked against that
 * entry and passed to bridge.portalAuth. An "ok" answer with a userId stores an 8-hour Session and
 * finishes the task. Any other answer sends a Result state so the client can retry, up to three
 * replies in all. Both maps are keyed weakly by Connection; userId, verified and logout read or
 * drop entries through the player's connection.
 */
package br.com.lorrotra.network;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "infinitynetwork", bus = EventBusSubscriber.Bus.MOD)
public final class NetworkAuth {
    /**
     * Supplies the IO executor and the portal check; configure registers no tasks while it is
     * null.
     */
    static InfinityNetwork bridge;
    /**
     * Shared skin cache: configure applies a fresh entry at once and queues a lookup only on a
     * miss.
     */
    static final SkinProfileService SKINS = new SkinProfileService();
    /**
     * Holds one entry per connection still inside the portal login task. Records are immutable, so
     * every attempt replaces the entry. Weak keys let closed connections drop out, and the
     * synchronized wrapper covers both the payload handler and the portal callback.
     */
    private static final Map<Connection, Pending> pending = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Filled only by a successful confirmation in reply. Each entry expires 28_800_000 ms (8
     * hours) after it is made.
     */
    private static final Map<Connection, Session> sessions = Collections.synchronizedMap(new WeakHashMap<>());
    static final ConfigurationTask.Type TASK = new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("infinitynetwork", "portal_login"));
    static final ConfigurationTask.Type SKIN_TASK = new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("infinitynetwork", "skin_sync"));

    @SubscribeEvent
    public static void payloads(RegisterPayloadHandlersEvent event) {
        // Protocol version "1", registered as optional rather than required for the connection.
        var registrar = event.registrar("1").optional();
        // Request goes to the client's login screen, Reply comes back to reply, and Result reports
        // each failed or successful check.
        registrar.configurationToClient(Request.TYPE, Request.CODEC, (request, ctx) -> NetworkClient.login(request, ctx));
        registrar.configurationToServer(Reply.TYPE, Reply.CODEC, NetworkAuth::reply);
        registrar.configurationToClient(Result.TYPE, Result.CODEC, (result, ctx) -> NetworkClient.result(result));
    }

    @SubscribeEvent
    public static void configure(RegisterConfigurationTasksEvent event) {
        // Without a bridge there is no IO executor, skin lookup or portal check, so no task is added.
        if (bridge == null) return;
        // Only the server's configuration listener exposes the owner profile and connection that
        // the tasks need.
        if (!(event.getListener() instanceof ServerConfigurationPacketListenerImpl listener)) return;
        var profile = listener.getOwner();
        if (profile == null) return;
        // The portal login task opens a pending entry with a fresh nonce for this connection and
        // asks the client for its proof; reply finishes the task.
        event.register(new ICustomConfigurationTask() {
            @Override public ConfigurationTask.Type type() { return TASK; }
            @Override public void run(Consumer<CustomPacketPayload> sender) {
                UUID nonce = UUID.randomUUID();
                // Each run starts fresh with attempts 0, not busy, and a deadline 300_000 ms (5
                // minutes) from now.
                pending.put(listener.getConnection(), new Pending(profile, nonce, System.currentTimeMillis() + 300_000L, 0, false));
                sender.accept(new Request(profile.getName(), nonce.toString()));
            }
        });
        // The login task is registered first, so the skin task queues behind it. On a cache hit
        // the skin is applied now and no skin task is added.
        var fresh = SKINS.getFresh(profile.getName());
        if (fresh != null) { SkinProfileService.applyToProfile(profile, fresh); return; }
        var io = bridge.ioExecutor();
        // Without a running executor the profile keeps whatever skin it already has.
        if (io == null || io.isShutdown()) return;
        event.register(new ICustomConfigurationTask() {
            @Override public ConfigurationTask.Type type() { return SKIN_TASK; }
            // Sends nothing to the client; the task finishes itself once the lookup settles.
            @Override public void run(Consumer<CustomPacketPayload> ignored) {
                io.submit(() -> {
                    SkinProfileService.CachedSkin resolved = null;
                    // Any lookup failure leaves resolved null, so the task still reaches
                    // finishCurrentTask below.
                    try { resolved = SKINS.resolve(profile.getName(), 1500); } catch (Throwable lookupFailure) {}
                    var finalSkin = resolved;
                    // The profile is changed and the task finished on the listener's main-thread
                    // loop. This is skipped if the listener has stopped accepting messages.
                    listener.getMainThreadEventLoop().execute(() -> {
                        if (finalSkin != null) SkinProfileService.applyToProfile(profile, finalSkin);
                        if (listener.isAcceptingMessages()) listener.finishCurrentTask(SKIN_TASK);
                    });
                });
            }
        });
    }

    /**
     * Validates a client reply, counts the attempt, and hands the code to the portal. The result
     * is then handled on the main thread through enqueueWork.
     */
    private static void reply(Reply input, IPayloadContext ctx) {
        var connection = ctx.connection();
        var p = pending.get(connection);
        // Disconnects in these cases: no entry, a check still in flight (busy), a passed deadline,
        // three attempts already used, a nonce mismatch, or a code that is not exactly 512
        // base64-alphabet characters.
        if (p == null || p.busy || p.expires < System.currentTimeMillis() || p.attempts >= 3
            || !p.nonce.toString().equals(input.nonce) || !input.code.matches("[A-Za-z0-9+/]{512}")) {
            ctx.disconnect(Component.literal("Confirmação expirada. Reconecte pelo Lobby oficial."));
            return;
        }
        // The attempt is counted before the portal answers, and busy blocks a second reply until
        // the callback clears it.
        pending.put(connection, new Pending(p.profile, p.nonce, p.expires, p.attempts + 1, true));
        bridge.portalAuth(p.profile, p.nonce.toString(), input.code, result -> ctx.enqueueWork(() -> {
            // Stops quietly if the player left or logout or clear removed the entry while the
            // portal was working.
            if (!connection.isConnected() || pending.get(connection) == null) return;
            if (result == null || !result.has("state") || !"ok".equals(result.get("state").getAsString()) || !result.has("userId")
                    || p.expires < System.currentTimeMillis()) {
                String state = result != null && result.has("state") ? result.get("state").getAsString() : "unavailable";
                // Narrows the state to four known values: a missing state becomes "unavailable"
                // and any unknown state becomes "rejected".
                if (!Set.of("ownership_required","code_required","rejected","unavailable").contains(state)) state = "rejected";
                // Allows at most three replies. The first two failures store attempts 1, then 2,
                // and send a Result. On the third, p.attempts is 2, so 2 + 1 = 3 disconnects.
                if (p.expires < System.currentTimeMillis() || p.attempts + 1 >= 3) {
                    pending.remove(connection);
                    ctx.disconnect(Component.literal("Não foi possível confirmar a conta. Reconecte pelo Lobby oficial."));
                    return;
                }
                pending.put(connection, new Pending(p.profile, p.nonce, p.expires, p.attempts + 1, false));
                ctx.reply(new Result(p.nonce.toString(), state));
                return;
            }
            // The stored UUID is the name-based UUID of "OfflinePlayer:" plus the name, the same
            // derivation the game uses for offline-mode players.
            sessions.put(connection, new Session(result.get("userId").getAsString(), p.profile.getName(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + p.profile.getName()).getBytes(StandardCharsets.UTF_8)),
                System.currentTimeMillis() + 28_800_000L));
            pending.remove(connection);
            ctx.reply(new Result(p.nonce.toString(), "ok"));
            // Finishing TASK lets configuration move on to the skin task or into play.
            ctx.finishCurrentTask(TASK);
        }));
    }

    /**
     * Returns "" for a null player and the profile name when there is no session. Session expiry
     * is not checked here.
     */
    static String userId(ServerPlayer player) {
        if (player == null) return "";
        var session = sessions.get(player.connection.getConnection());
        return session != null ? session.userId : player.getGameProfile().getName();
    }

    static boolean verified(ServerPlayer player) {
        // Only a connection whose portal confirmation made an unexpired session counts.
        var session = player == null || player.connection == null ? null : sessions.get(player.connection.getConnection());
        return session != null && session.expires > System.currentTimeMillis() && !player.hasDisconnected();
    }

    /**
     * Clears both maps for this connection; the player and its connection must be non-null.
     */
    static void logout(ServerPlayer player) {
        sessions.remove(player.connection.getConnection());
        pending.remove(player.connection.getConnection());
    }

    /**
     * Also drops the bridge, which disables the skin and portal_login tasks in configure until it
     * is set again.
     */
    static void clear() {
        pending.clear();
        sessions.clear();
        bridge = null;
    }

    /**
     * busy is true only while a portal check for this entry is outstanding.
     */
    private record Pending(GameProfile profile, UUID nonce, long expires, int attempts, boolean busy) {}
    private record Session(String userId, String name, UUID uuid, long expires) {}

    /**
     * The codec caps the name at 16 characters and the nonce at 36, the length of UUID.toString.
     */
    public record Request(String name, String nonce) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("infinitynetwork", "portal_request"));
        static final StreamCodec<FriendlyByteBuf, Request> CODEC = StreamCodec.of((buf,value) -> { buf.writeUtf(value.name,16); buf.writeUtf(value.nonce,36); }, buf -> new Request(buf.readUtf(16), buf.readUtf(36)));
        public CustomPacketPayload.Type<Request> type() { return TYPE; }
    }
    /**
     * The code is capped at 512 characters on read, matching the exact length that reply requires.
     */
    public record Reply(String nonce, String code) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Reply> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("infinitynetwork", "portal_reply"));
        static final StreamCodec<FriendlyByteBuf, Reply> CODEC = StreamCodec.of((buf,value) -> { buf.writeUtf(value.nonce,36); buf.writeUtf(value.code,512); }, buf -> new Reply(buf.readUtf(36), buf.readUtf(512)));
        public CustomPacketPayload.Type<Reply> type() { return TYPE; }
    }
    /**
     * The state is capped at 32 characters; it carries "ok" or one of the four failure states from
     * reply.
     */
    public record Result(String nonce, String state) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Result> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("infinitynetwork", "portal_result"));
        static final StreamCodec<FriendlyByteBuf, Result> CODEC = StreamCodec.of((buf,value) -> { buf.writeUtf(value.nonce,36); buf.writeUtf(value.state,32); }, buf -> new Result(buf.readUtf(36), buf.readUtf(32)));
        public CustomPacketPayload.Type<Result> type() { return TYPE; }
    }
}
