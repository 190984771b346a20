/*
 * Registers the mod's server-side listeners, the /g, /l and /s chat commands and the per-player
 * login hooks, and keeps a cached copy of the backend roster that the staff, VIP and role checks
 * read. The server tick polls the roster every five seconds on a two-thread daemon pool, and each
 * answer is handed back to the server thread with MinecraftServer.execute, where applyRoster swaps
 * the list and passes added or removed VIP tiers to the tier module. Account overviews take the
 * same route, while portal checks call back on the pool thread. starting must run before tick,
 * chat or overview touch the server field, and stopping shuts the pool that the next start
 * recreates.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server start of mod infinitynetwork and the bridge its modules call. Central data (member
 * roster, account overview, portal verification) comes from the network backend over HTTP, always
 * off the server thread, at the backend that SkinProfileService.DEFAULT_ENDPOINT names.
 * config/infinity-network.json holds the secret shared with the support site bridge ("supportSecret").
 */
@Mod(value = "infinitynetwork", dist = Dist.DEDICATED_SERVER)
public final class InfinityNetwork {
    /**
     * Relative to the working directory and read again on every supportSignature call, so edits
     * take effect without a restart.
     */
    private static final Path SETTINGS = Path.of("config/infinity-network.json");
    private final SkyFeatures features;
    /**
     * A 1.2 s connect limit; call adds a 3 s limit for the whole request. Redirects are refused,
     * so a request only reaches the host that endpoint() names.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(1200))
            .followRedirects(HttpClient.Redirect.NEVER).build();
    /**
     * Login time in epoch milliseconds per player, set in login and removed in logout;
     * sessionSeconds reads it.
     */
    private final Map<UUID, Long> logins = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole and never changed in place, so a reader iterating one reference sees a
     * consistent list even while a new roster is applied.
     */
    private volatile List<JsonObject> roster = List.of();
    /**
     * Replaced in starting after a previous stop; overview and portalAuth check isShutdown before
     * submitting.
     */
    private volatile ExecutorService io = executor();
    /**
     * Written only from pool threads; it keeps a long outage to one log line until a poll succeeds
     * again.
     */
    private volatile boolean rosterFailing;
    private MinecraftServer server;
    /**
     * Epoch milliseconds when the next roster poll is due; 0 makes the next tick poll at once, as
     * starting and login do.
     */
    private long nextRoster;

    public InfinityNetwork() {
        // Set here and again in starting, so the bridge points to this instance once a server
        // starts.
        NetworkAuth.bridge = this;
        features = new SkyFeatures(this);
        StaffAuthorization staff = new StaffAuthorization(features);
        NetworkGuard guard = new NetworkGuard();
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ServerStartingEvent.class, this::starting);
        bus.addListener(ServerStoppingEvent.class, this::stopping);
        bus.addListener(ServerTickEvent.Post.class, event -> tick());
        bus.addListener(RegisterCommandsEvent.class, event -> {
            features.register(event);
            new StaffTools(this).register(event);
            // /g, /l and /s: the chat channels; /s only for staff.
            for (String channel : List.of("g", "l", "s")) {
                // Console and other non-player sources cannot use any channel, and /s stays hidden
                // unless the sender passes isStaff. The greedy argument takes the rest of the
                // line, and chat's return (0 when muted) becomes the command result.
                event.getDispatcher().register(Commands.literal(channel)
                        .requires(source -> source.isPlayer() && (!channel.equals("s") || isStaff(source.getPlayer())))
                        .then(Commands.argument("mensagem", StringArgumentType.greedyString()).executes(ctx -> chat(ctx.getSource().getPlayerOrException(),
                                channel.equals("g") ? "Global" : channel.equals("l") ? "Local" : "Staff", StringArgumentType.getString(ctx, "mensagem")))));
            }
        });
        // Plain chat is Local.
        bus.addListener(ServerChatEvent.class, event -> {
            // The vanilla broadcast is cancelled so the message reaches only the Local recipients
            // that chat picks.
            event.setCanceled(true);
            chat(event.getPlayer(), "Local", event.getRawText());
        });
        bus.addListener(PlayerEvent.TabListNameFormat.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) event.setDisplayName(NetworkStyle.name(player.getGameProfile().getName(), role(player), isStaff(player)));
        });
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::login);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, this::logout);
        bus.addListener(CommandEvent.class, staff::command);
        bus.addListener(CommandEvent.class, guard::command);
        Sinuca sinuca = features.sinuca;
        bus.addListener(AttackEntityEvent.class, sinuca::attack);
        bus.addListener(LivingIncomingDamageEvent.class, sinuca::damage);
        bus.addListener(LivingDamageEvent.Pre.class, sinuca::lethal);
        bus.addListener(BlockEvent.EntityPlaceEvent.class, sinuca::place);
        bus.addListener(BlockEvent.BreakEvent.class, sinuca::breakBlock);
        bus.addListener(PlayerInteractEvent.RightClickItem.class, sinuca::use);
        bus.addListener(PlayerInteractEvent.RightClickBlock.class, sinuca::blockUse);
        bus.addListener(EntityTravelToDimensionEvent.class, sinuca::travel);
        ItemPolicy items = features.itemPolicy;
        bus.addListener(PlayerInteractEvent.RightClickBlock.class, items::useBlock);
        bus.addListener(PlayerInteractEvent.RightClickItem.class, items::useItem);
        bus.addListener(AttackEntityEvent.class, items::attack);
        bus.addListener(BlockEvent.EntityPlaceEvent.class, items::place);
        bus.addListener(BlockEvent.BreakEvent.class, items::breakBlock);
    }

    SkyFeatures features() { return features; }

    MinecraftServer server() { return server; }

    ExecutorService ioExecutor() { return io; }

    /** Staff on the backend roster, or in a /pex group with infinity.staff. */
    boolean isStaff(ServerPlayer player) {
        JsonObject row = row(player);
        // && binds tighter than ||: a roster row with "staff" true is enough; otherwise, including
        // players with no row or no flag, the native permission check decides.
        return row != null && row.has("staff") && row.get("staff").getAsBoolean() || NativePermissions.staff(player);
    }

    /** A roster tier or a local delivery both count as VIP. */
    boolean isVip(ServerPlayer player) {
        JsonObject row = row(player);
        if (row != null && row.has("vip")) {
            for (JsonElement tier : row.getAsJsonArray("vip")) {
                // Non-text entries are skipped, and the first tier name that parses above 0 is
                // enough.
                if (tier.isJsonPrimitive() && TierName.parse(tier.getAsString()) > 0) return true;
            }
        }
        // Used only when no roster tier qualified, so a player missing from the roster can still
        // be VIP through the local delivery record.
        return VipDeliveryService.activeTier(Path.of("plugins/InfinityBridge"), player.getUUID()) > 0;
    }

    String role(ServerPlayer player) {
        JsonObject row = row(player);
        // Players not on the roster, and rows without "role", show as "Player".
        return row != null && row.has("role") ? row.get("role").getAsString() : "Player";
    }

    /**
     * Global reaches every player, Staff the staff, Local the players within 128 blocks in the
     * same dimension; a muted player is not heard.
     */
    private int chat(ServerPlayer player, String origin, String text) {
        // A muted player's message is dropped for everyone, the sender included.
        if (NativeModeration.muted(player)) return 0;
        Component line = NetworkStyle.chat(origin, player.getGameProfile().getName(), role(player), isStaff(player), text);
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            // && binds tighter than ||. Local compares squared distance with 16384 (128 × 128), so
            // a player exactly 128 blocks away hears it; the sender is at distance 0 and hears
            // their own Local and Global lines, and Staff lines only if staff.
            if (origin.equals("Global") || origin.equals("Staff") && isStaff(target) || origin.equals("Local")
                    && target.level() == player.level() && target.distanceToSqr(player) <= 128 * 128) target.sendSystemMessage(line);
        }
        return 1;
    }

    /** The last roster the backend sent; empty until the first answer arrives. */
    Iterable<JsonObject> roster() { return roster; }

    /**
     * Whole seconds since login, truncated: a login at 1,000,000 ms read at 1,065,500 ms gives 65.
     * A player with no recorded login gets 0.
     */
    long sessionSeconds(ServerPlayer player) {
        long now = System.currentTimeMillis();
        return (now - logins.getOrDefault(player.getUUID(), now)) / 1000;
    }

    /** Fetches the account's "referrals" or "history" and shows it as a menu page. */
    void overview(ServerPlayer player, String kind) {
        // Captured now so the pool task hands its result to this server even if the field changes
        // before the call finishes.
        MinecraftServer target = server;
        // The user id is URL-encoded so it stays a single path segment; kind is appended as given.
        String path = "/api/v1/accounts/" + URLEncoder.encode(NetworkAuth.userId(player), StandardCharsets.UTF_8) + "/" + kind;
        // With no server or a stopped pool, the player is told at once instead of waiting for a
        // task that cannot run.
        if (target == null || io.isShutdown()) {
            features.send(player, "Dados da rede indisponíveis no momento. Tente novamente.");
            return;
        }
        io.submit(() -> {
            JsonObject data = null;
            try {
                data = call(path, null);
            } catch (Exception failure) {
                // Only the exception class is logged; the player still gets the unavailable
                // message, because found stays null.
                System.err.println("TalteVan overview unavailable: " + failure.getClass().getSimpleName());
            }
            JsonObject found = data;
            target.execute(() -> {
                // Runs on the server thread; nothing is shown if the player left while the request
                // was in flight.
                if (!player.hasDisconnected()) show(player, kind, found);
            });
        });
    }

    /** Asks the backend to check the encrypted proof; answers null when it cannot be asked. */
    void portalAuth(GameProfile profile, String nonce, String code, Consumer<JsonObject> done) {
        JsonObject body = new JsonObject();
        body.addProperty("name", profile.getName());
        body.addProperty("nonce", nonce);
        body.addProperty("proof", code);
        // Read once so the shutdown check and the submit use the same pool even if starting
        // replaces io meanwhile.
        ExecutorService pool = io;
        if (pool.isShutdown()) {
            // The callback runs at once on the caller's thread with null when the pool is stopped.
            done.accept(null);
            return;
        }
        pool.submit(() -> {
            JsonObject answer = null;
            try {
                answer = call("/api/v1/portal/verify", body);
            } catch (Exception failure) {
                System.err.println("TalteVan portal verification unavailable: " + failure.getClass().getSimpleName());
            }
            // Runs on a pool thread, not the server thread, with null after any failure, including
            // a non-200 status or a body that is not a JSON object.
            done.accept(answer);
        });
    }

    /** HMAC-SHA256 of the canonical text, as lowercase hex, keyed by the settings' supportSecret. */
    String supportSignature(String canonical) throws GeneralSecurityException {
        // A settings file that cannot be read throws IllegalStateException, not
        // GeneralSecurityException.
        JsonObject settings = settings();
        String secret = settings.has("supportSecret") ? settings.get("supportSecret").getAsString() : "";
        // A missing or empty secret means no signature is produced at all.
        if (secret.isEmpty()) throw new GeneralSecurityException("Support secret missing");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // SHA-256 gives 32 bytes, so the result is always 64 lowercase hex characters.
        return HexFormat.of().formatHex(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
    }

    private void starting(ServerStartingEvent event) {
        // The server is set before features.start, because that start and later ticks read it.
        server = event.getServer();
        NetworkAuth.bridge = this;
        // A previous stopping call shut the pool; a new one is needed for any HTTP work after a
        // restart in the same process.
        if (io.isShutdown()) io = executor();
        // Forces a roster poll on the first tick.
        nextRoster = 0;
        try {
            features.start(server);
        } catch (Exception failure) {
            // The modules stay stopped: tick and the menus check features.server.
            features.server = null;
            System.err.println("InfinityNetwork modules not started: " + failure);
        }
    }

    private void stopping(ServerStoppingEvent event) {
        // Only modules that started are stopped and saved; a failed start left features.server
        // null.
        if (features.server != null) {
            features.sinuca.stop(null);
            features.save();
        }
        // Tasks already queued may still finish; later submits would be rejected, which overview,
        // portalAuth and tick avoid by checking isShutdown.
        io.shutdown();
        NetworkAuth.clear();
    }

    private void tick() {
        // Before the first start neither the roster poll nor features.tick runs.
        if (server == null) return;
        long now = System.currentTimeMillis();
        if (now >= nextRoster && !io.isShutdown()) {
            // The next poll is scheduled before this one runs, so polls stay 5 s apart whether the
            // call succeeds or fails.
            nextRoster = now + 5_000;
            MinecraftServer target = server;
            io.submit(() -> {
                List<JsonObject> rows = new ArrayList<>();
                try {
                    // A response without a "members" array, or a row that is not an object, also
                    // throws and is handled as an outage.
                    for (JsonElement row : call("/api/v1/roster", null).getAsJsonArray("members")) rows.add(row.getAsJsonObject());
                } catch (Exception failure) {
                    // Logged once per outage; the previous roster stays in use.
                    if (!rosterFailing) System.err.println("TalteVan roster unavailable: " + failure.getClass().getSimpleName());
                    rosterFailing = true;
                    return;
                }
                rosterFailing = false;
                // The new roster and any rank changes are applied on the server thread.
                target.execute(() -> applyRoster(rows));
            });
        }
        // Module ticks run every server tick, whether or not a poll was due.
        features.tick();
    }

    private void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Recorded before the module check so sessionSeconds works even when the modules did not
        // start.
        logins.put(player.getUUID(), System.currentTimeMillis());
        // A new player triggers a roster poll on the next tick so their role and staff flag show
        // promptly.
        nextRoster = 0;
        if (features.server == null) return;
        // Observed at login and logout too, so short sessions still count as playtime.
        features.state.observe(player);
        features.sinuca.recover(player);
        features.economy.join(player);
        features.welcome(player);
        // The skin lookup gets the same IO pool instead of running on the server thread.
        NetworkAuth.SKINS.ensurePlayerSkin(server, player, io);
    }

    private void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (features.server != null) {
            // The VIP tier rank stays while offline (VipTiers keeps members; its quotas, offline
            // force loading off, are meant for that time), so VipTiers.remove is not called here.
            features.sinuca.logout(player);
            features.state.observe(player);
            features.save();
        }
        // This cleanup runs even when the modules are stopped, so no per-player entry outlives the
        // session.
        NativeMenu.forget(player.getUUID());
        NetworkAuth.logout(player);
        logins.remove(player.getUUID());
    }

    /** Replaces the roster; VIP tiers that appeared or vanished are passed to the FTB ranks. */
    private void applyRoster(List<JsonObject> rows) {
        // The diff is taken against the old roster before the swap. A player who moves from tier 1
        // to tier 2 gets a new key for IDS[2], which is granted, and loses the key for IDS[1],
        // which is revoked; grants run before revocations.
        Map<String, JsonObject> before = grants(roster), after = grants(rows);
        // An immutable copy, so the list readers iterate cannot change afterwards.
        roster = List.copyOf(rows);
        // With modules stopped the roster is still replaced, but no rank is applied.
        if (features.server == null) return;
        for (var grant : after.entrySet()) if (!before.containsKey(grant.getKey())) rank(grant.getKey(), grant.getValue(), true);
        for (var grant : before.entrySet()) if (!after.containsKey(grant.getKey())) rank(grant.getKey(), grant.getValue(), false);
    }

    /** Keys are "uuid tier" with each row's highest VIP tier: VipTiers keeps one tier rank per player. */
    private static Map<String, JsonObject> grants(List<JsonObject> rows) {
        Map<String, JsonObject> grants = new HashMap<>();
        for (JsonObject row : rows) {
            if (!row.has("vip")) continue;
            int best = 0;
            for (JsonElement tier : row.getAsJsonArray("vip")) {
                if (tier.isJsonPrimitive()) best = Math.max(best, TierName.parse(tier.getAsString()));
            }
            // Only the highest tier counts: tier names that parse to 1 and 3 give one key built
            // from IDS[3].
            if (best > 0) grants.put(row.get("uuid").getAsString() + " " + VipTiers.IDS[best], row);
        }
        return grants;
    }

    private void rank(String key, JsonObject row, boolean active) {
        // Splits at the first space: the UUID on the left, the tier id on the right.
        String[] parts = key.split(" ", 2);
        try {
            // The name is null when the row has none; a failure here is logged and this grant or
            // revocation is not retried in this call.
            features.tiers.applyRank(UUID.fromString(parts[0]), row.has("name") ? row.get("name").getAsString() : null, parts[1], active);
        } catch (Exception failure) {
            System.err.println("TalteVan VIP rank pending: " + failure.getClass().getSimpleName());
        }
    }

    private JsonObject row(ServerPlayer player) {
        String id = player.getUUID().toString();
        // A linear scan for each lookup; isStaff, isVip and role each scan again.
        for (JsonObject row : roster) {
            if (row.has("uuid") && id.equals(row.get("uuid").getAsString())) return row;
        }
        return null;
    }

    private void show(ServerPlayer player, String kind, JsonObject data) {
        if (data == null) {
            features.send(player, "Dados da rede indisponíveis no momento. Tente novamente.");
            return;
        }
        List<NativeMenu.Entry> rows = new ArrayList<>();
        // The referral page always begins with the code entry, so a size of 1 after the loop means
        // the backend listed no referrals.
        if (kind.equals("referrals")) {
            rows.add(NativeMenu.entry(Items.NAME_TAG, "Seu código", data.has("code")
                    ? data.get("code").getAsString() : "Gere seu código no portal", null));
            for (JsonElement referral : data.getAsJsonArray("referrals")) {
                rows.add(NativeMenu.entry(Items.PLAYER_HEAD, referral.getAsJsonObject().get("name").getAsString(),
                        "Indicação registrada", null));
            }
            if (rows.size() == 1) rows.add(NativeMenu.entry(Items.PAPER, "Sem indicações", "Nenhuma indicação registrada", null));
            NativeMenu.open(player, "Indicações", rows);
            return;
        }
        // Any kind other than "referrals" is read as the Cash history from "entries".
        for (JsonElement value : data.getAsJsonArray("entries")) {
            JsonObject entry = value.getAsJsonObject();
            long amount = entry.get("amount").getAsLong();
            // Positive amounts get a "+", negatives already carry "-", and 0 shows as "0": 250
            // gives "+250 Cash". The time prints as an ISO-8601 UTC instant.
            rows.add(NativeMenu.entry(Items.PAPER, entry.get("reason").getAsString(), (amount > 0 ? "+" : "") + amount
                    + " Cash\n" + Instant.ofEpochMilli(entry.get("at").getAsLong()), null));
        }
        if (rows.isEmpty()) rows.add(NativeMenu.entry(Items.PAPER, "Sem movimentos", "Nenhum movimento registrado na sua carteira", null));
        NativeMenu.open(player, "Histórico Cash", rows);
    }

    /** GET when body is null, else POST; any status other than 200 throws. */
    private JsonObject call(String path, JsonObject body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint() + path))
                .timeout(Duration.ofMillis(3000)).header("Accept", "application/json");
        if (body != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Callers catch this and treat it as the backend being unavailable.
        if (response.statusCode() != 200) throw new IllegalStateException("Backend status " + response.statusCode());
        // The body must be a JSON object; an array or other value throws here.
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /** The scheme, host and port of the skin service's default endpoint: the same backend. */
    private static String endpoint() {
        // The placeholder is filled only so the template parses as a URI; its path and query are
        // dropped, and only the scheme and authority are kept as the base for every call.
        URI skins = URI.create(SkinProfileService.DEFAULT_ENDPOINT.replace("{username}", "x"));
        return skins.getScheme() + "://" + skins.getRawAuthority();
    }

    private static JsonObject settings() {
        try {
            // A missing file gives an empty object, so supportSignature then reports the secret as
            // missing.
            return Files.exists(SETTINGS) ? JsonParser.parseString(Files.readString(SETTINGS)).getAsJsonObject() : new JsonObject();
        } catch (Exception failure) {
            throw new IllegalStateException("Network settings unreadable", failure);
        }
    }

    private static ExecutorService executor() {
        // Two daemon threads, so pending HTTP work never keeps the JVM alive; both share the name
        // InfinityNetwork-io.
        return Executors.newFixedThreadPool(2, task -> {
            Thread thread = new Thread(task, "InfinityNetwork-io");
            thread.setDaemon(true);
            return thread;
        });
    }
}
