/*
 * Coordinates the server-side features. The constructor builds each submodule; start() binds the
 * running server, loads and range-checks the JSON feature configuration, and registers commands on
 * the live dispatcher, while register() adds the commands given through the registration event.
 * tick() runs periodic work against wall-clock deadlines: tier and permission projection,
 * auto-claiming islands created after startup, state saves and rotating announcements. open()
 * builds every chest-style menu page from a page key, and each entry runs a command, opens another
 * page or calls a submodule. kit() records each claim in the shared PlayerState journal and saves
 * it before and after granting items.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforgespi.language.IModInfo;

final class SkyFeatures {
    /**
     * Shared gateway for staff checks, roles, the roster, referral and history overviews, and
     * session time. VipTiers and GameSupport receive it directly; the other submodules receive
     * this object and reach the gateway through this field.
     */
    final InfinityNetwork bridge;
    /**
     * Stays null until start() runs. tick() and open() treat null as "not started yet", and
     * icvalidarkits reports failure while it is null.
     */
    MinecraftServer server;
    /**
     * Created in start() from the server. Its data object is read here under two keys: "players",
     * with one row per UUID string holding seconds and the announcement opt-out, and "kits", the
     * delivery journal whose keys begin with a player UUID followed by ':'.
     */
    PlayerState state;
    ChatEvents events;
    /**
     * Parsed once in start() and read directly by tick(), open(), kit() and report(). The keys
     * used here are announcementSeconds, announcements, tiers, machineLimits, spawnerMobCap,
     * events, rules and kits.
     */
    JsonObject config;
    /**
     * While false, kit() refuses every claim. It is set from KitCatalog.validate at start and
     * again on each icvalidarkits run, so a failed validation can be cleared at runtime without a
     * restart.
     */
    boolean kitsReady;
    SkyblockAccess islands;
    final VipTiers tiers;
    final GameSupport support;
    final NativeEconomy economy;
    final ItemPolicy itemPolicy;
    final RegionGuard regions;
    final Holograms holograms;
    final StaffWorld staffWorld;
    final Sinuca sinuca;
    final NativePermissions permissions;
    final PlayerShops shops;

    /**
     * Island ids already handled. start() seeds the set with every island that exists then, so
     * protectNewIslands() only auto-claims islands created while this instance runs.
     */
    private final Set<UUID> observedIslands = new HashSet<>();
    /**
     * Wall-clock deadlines in epoch milliseconds. Three of them start at 0, so the first tick
     * after start() runs tier sync, the island check and the save at once. nextAnnouncement is set
     * in start() so the first announcement waits a full interval.
     */
    private long nextIslandCheck, nextTierSync, nextAnnouncement, nextSave;
    /**
     * Rotation counter into the announcements array. It is incremented once per broadcast and
     * reduced modulo the array size when used.
     */
    private int announcement;

    /**
     * Builds only the submodules that need no server. Each receives this object or the bridge, and
     * their own start() calls wait until start() has a server to give them.
     */
    SkyFeatures(InfinityNetwork bridge) {
        this.bridge = bridge;
        tiers = new VipTiers(bridge);
        support = new GameSupport(bridge);
        economy = new NativeEconomy(this);
        itemPolicy = new ItemPolicy(this);
        regions = new RegionGuard(this);
        holograms = new Holograms(this);
        staffWorld = new StaffWorld(this);
        sinuca = new Sinuca(this);
        permissions = new NativePermissions(this);
        shops = new PlayerShops(this);
    }

    /**
     * Order matters here. server and state are set first because the submodules and later steps
     * read them. The configuration is loaded before any of its values are checked. Commands are
     * bound and events created only after every check has passed, so an invalid configuration
     * aborts startup before those steps run.
     */
    void start(MinecraftServer server) throws Exception {
        this.server = server;
        state = new PlayerState(server);
        NativeModeration.prepare();
        economy.start();
        itemPolicy.start();
        regions.start();
        permissions.start();
        Path file = Path.of("config/infinity-features.json");
        // The configuration must be a regular file of at most 65536 bytes and must not be a
        // symbolic link. Otherwise startup stops with an IllegalStateException rather than running
        // without features.
        if (!Files.exists(file) || Files.isSymbolicLink(file) || Files.size(file) > 65536) {
            throw new IllegalStateException("Feature configuration required");
        }
        // getAsJsonObject throws if the top-level JSON value is not an object. A missing key used
        // below throws in the same way when get returns null, which also aborts startup.
        config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // A kit catalog that fails validation does not stop startup. It only leaves kit delivery
        // disabled until icvalidarkits succeeds.
        kitsReady = KitCatalog.validate(this);
        // Announcements must be at least 120 seconds apart. The same value is read again on every
        // broadcast in tick(), so a changed interval takes effect without a restart.
        if (config.get("announcementSeconds").getAsInt() < 120) {
            throw new IllegalArgumentException("Announcement interval too short");
        }
        // Checks the four tier policies in VipTiers.IDS order. Claims must rise strictly from at
        // least 1 up to 1024, loaded chunks must rise strictly from at least 0 up to 16, and homes
        // must lie between 1 and 10 with no ordering required. For example, claims 16, 32, 64, 128
        // with loaded 0, 1, 2, 4 pass, while claims 16, 16 fail at the second tier.
        int previousClaims = 0, previousLoads = -1;
        for (int i = 0; i < 4; i++) {
            JsonObject policy = config.getAsJsonObject("tiers").getAsJsonObject(VipTiers.IDS[i]);
            int claims = policy.get("claims").getAsInt(), loads = policy.get("loaded").getAsInt(), homes = policy.get("homes").getAsInt();
            if (claims <= previousClaims || claims > 1024 || loads <= previousLoads
                    || loads > 16 || homes < 1 || homes > 10) {
                throw new IllegalArgumentException("Tier policy");
            }
            previousClaims = claims;
            previousLoads = loads;
        }
        // Each machine limit key must look like a lowercase namespace:path identifier, and each
        // limit must be between 1 and 64 per chunk. One bad entry aborts startup.
        for (var limit : config.getAsJsonObject("machineLimits").entrySet()) {
            if (!limit.getKey().matches("[a-z0-9_]+:[a-z0-9_/]+")
                    || limit.getValue().getAsInt() < 1 || limit.getValue().getAsInt() > 64) {
                throw new IllegalArgumentException("Machine policy");
            }
        }
        // The spawner mob cap must lie between 8 and 128.
        if (config.get("spawnerMobCap").getAsInt() < 8 || config.get("spawnerMobCap").getAsInt() > 128) {
            throw new IllegalArgumentException("Spawner policy");
        }
        // Every island present at startup is marked as observed, so players who already own
        // islands are not given a new automatic claim.
        islands = new SkyblockAccess(server);
        for (SkyblockAccess.Island island : islands.islands()) {
            observedIslands.add(island.id());
        }
        // A failure to translate spawn display text is logged by exception class only and does not
        // stop startup.
        try {
            SpawnDisplays.translate(server, islands);
        } catch (Exception failure) {
            System.err.println("TalteVan spawn text unchanged or pending review: "
                    + failure.getClass().getSimpleName());
        }
        // Both calls run only after server has been set. bindIslandCommands writes straight into
        // the running server's dispatcher.
        IslandClaims.register(this);
        bindIslandCommands();
        support.start();
        events = new ChatEvents(this, config.getAsJsonObject("events"));
        // The first announcement is due one full configured interval after startup.
        nextAnnouncement = System.currentTimeMillis() + config.get("announcementSeconds").getAsLong() * 1000;
    }

    /**
     * Registers commands through the registration event. Submodules add their own commands first.
     * The literals below are then merged into the same dispatcher.
     */
    void register(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        support.register(event);
        ModuleDiagnostics.register(event, bridge);
        economy.register(event);
        itemPolicy.register(event);
        regions.register(event);
        holograms.register(event);
        sinuca.register(event);
        KitCatalog.register(this, event);
        permissions.register(event);
        // Console only: the source must have no entity and permission level 4. It re-runs catalog
        // validation and returns 1 or 0, so kit delivery can be re-enabled without a restart.
        dispatcher.register(Commands.literal("icvalidarkits")
                .requires(source -> source.getEntity() == null && source.hasPermission(4))
                .executes(ctx -> {
                    // Before start() has run there is no server, so the result is false and kits
                    // stay blocked.
                    kitsReady = server != null && KitCatalog.validate(this);
                    ctx.getSource().sendSuccess(() -> Component.literal(kitsReady
                            ? "Catálogo de kits válido nos registros do servidor; nenhum item entregue."
                            : "Catálogo de kits bloqueado; confira os erros de configuração no log."), false);
                    return kitsReady ? 1 : 0;
                }));
        // Console-only diagnostic. It prints the loaded mod count, then one message per mod with
        // its id and version.
        dispatcher.register(Commands.literal("icdiagnostico")
                .requires(source -> source.getEntity() == null && source.hasPermission(4))
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "TalteVan: módulos ativos; " + ModList.get().getMods().size()
                                    + " mods. Atualizações/rollback pelo painel; hot reload não disponível."), false);
                    for (IModInfo mod : ModList.get().getMods()) {
                        ctx.getSource().sendSuccess(() -> Component.literal(mod.getModId() + " "
                                + mod.getVersion()), false);
                    }
                    return 1;
                }));
        // Each name becomes a player-only command that opens the menu page with the same key. Some
        // keys, such as "loja", "indicacoes" and "beneficios", are handled by open() through
        // delegation rather than a menu of their own.
        for (String command : List.of("menu", "staffs", "tempo", "loja", "regras", "kits", "vip", "indicacoes",
                "servidor", "preferencias", "comandos", "ajuda", "guia", "faq", "limites", "beneficios",
                "banidos", "carteira", "diversao", "viajar", "primeirospassos", "equipeadmin")) {
            dispatcher.register(Commands.literal(command).requires(CommandSourceStack::isPlayer)
                    .executes(ctx -> {
                        open(ctx.getSource().getPlayerOrException(), command);
                        return 1;
                    })
                    .then(Commands.literal("top").executes(ctx -> {
                        // The top subcommand is shared by every page command. indicacoes opens the
                        // referral overview; every other name shows the online-time ranking,
                        // whichever page it came from.
                        if (command.equals("indicacoes")) {
                            bridge.overview(ctx.getSource().getPlayerOrException(), "referrals");
                        } else {
                            ranking(ctx.getSource().getPlayerOrException(), "seconds");
                        }
                        return 1;
                    })));
        }
        // This registration gives eventos only the top subcommand, which shows the event points
        // ranking.
        dispatcher.register(Commands.literal("eventos").requires(CommandSourceStack::isPlayer)
                .then(Commands.literal("top").executes(ctx -> {
                    ranking(ctx.getSource().getPlayerOrException(), "points");
                    return 1;
                })));
        // The bare command opens the kits page. With a single-word name it attempts delivery, and
        // kit()'s 1 or 0 becomes the command result.
        dispatcher.register(Commands.literal("ickit").requires(CommandSourceStack::isPlayer)
                .executes(ctx -> {
                    open(ctx.getSource().getPlayerOrException(), "kits");
                    return 1;
                })
                .then(Commands.argument("nome", StringArgumentType.word())
                        .executes(ctx -> kit(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "nome")))));
        // A greedy string, so a multi-word answer reaches events.answer whole. The boolean result
        // is mapped to 1 or 0.
        dispatcher.register(Commands.literal("responder").requires(CommandSourceStack::isPlayer)
                .then(Commands.argument("resposta", StringArgumentType.greedyString())
                        .executes(ctx -> events.answer(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "resposta")) ? 1 : 0)));
        // Without an argument it shows the current event. With a single-word guess it passes the
        // result of events.guess through unchanged.
        dispatcher.register(Commands.literal("bolao").requires(CommandSourceStack::isPlayer)
                .executes(ctx -> {
                    events.show(ctx.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.argument("palpite", StringArgumentType.word())
                        .executes(ctx -> events.guess(ctx.getSource().getPlayerOrException(),
                                StringArgumentType.getString(ctx, "palpite")))));
        // Needs permission level 2. The iniciar branch passes the event type as given and returns
        // 1 only when events.start accepts it.
        dispatcher.register(Commands.literal("icevento").requires(source -> source.hasPermission(2))
                .then(Commands.literal("iniciar").then(Commands.argument("tipo", StringArgumentType.word())
                        .executes(ctx -> events.start(
                                StringArgumentType.getString(ctx, "tipo")) ? 1 : 0)))
                .then(Commands.literal("cancelar").executes(ctx -> {
                    events.cancel();
                    return 1;
                })));
        // Toggles night vision. The effect uses Integer.MAX_VALUE ticks, so it lasts until
        // removed; the ambient and particle flags are false and the icon flag is true, so only the
        // HUD icon shows.
        dispatcher.register(Commands.literal("luz").requires(CommandSourceStack::isPlayer).executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            if (p.hasEffect(MobEffects.NIGHT_VISION)) {
                p.removeEffect(MobEffects.NIGHT_VISION);
                send(p, "Visão noturna desativada.");
            } else {
                p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, true));
                send(p, "Visão noturna ativada! Use /luz novamente quando quiser desativar.");
            }
            return 1;
        }));
        // Opens a four-row chest menu built without a backing container argument. This code does
        // not store items placed in it anywhere.
        for (String trashAlias : List.of("lixeira", "lixo")) {
            dispatcher.register(Commands.literal(trashAlias).requires(CommandSourceStack::isPlayer).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                p.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> net.minecraft.world.inventory.ChestMenu.fourRows(id, inv), net.minecraft.network.chat.Component.literal("Lixeira • Descarte seus itens").withStyle(net.minecraft.ChatFormatting.GOLD)));
                return 1;
            }));
        }
        // Opens a three-row chest menu over the player's own ender chest inventory, so items moved
        // here stay in that inventory.
        for (String ecAlias : List.of("ec", "enderchest")) {
            dispatcher.register(Commands.literal(ecAlias).requires(CommandSourceStack::isPlayer).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                p.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> net.minecraft.world.inventory.ChestMenu.threeRows(id, inv, p.getEnderChestInventory()), net.minecraft.network.chat.Component.literal("Baú do Fim (EnderChest)").withStyle(net.minecraft.ChatFormatting.DARK_PURPLE)));
                return 1;
            }));
        }
        // Opens a crafting menu at the player's position. stillValid is overridden to return true,
        // so the menu stays open with no crafting table block at that position.
        for (String wbAlias : List.of("wb", "craft")) {
            dispatcher.register(Commands.literal(wbAlias).requires(CommandSourceStack::isPlayer).executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                p.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> new net.minecraft.world.inventory.CraftingMenu(id, inv, net.minecraft.world.inventory.ContainerLevelAccess.create(p.serverLevel(), p.blockPosition())) {
                    @Override
                    public boolean stillValid(net.minecraft.world.entity.player.Player playerIn) {
                        return true;
                    }
                }, net.minecraft.network.chat.Component.literal("Bancada de Trabalho").withStyle(net.minecraft.ChatFormatting.GOLD)));
                return 1;
            }));
        }
        // Reports the latency value held by the player's network connection, in milliseconds.
        dispatcher.register(Commands.literal("ping").requires(CommandSourceStack::isPlayer).executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            send(p, "Sua conexão atual com o ATM10 Sky: " + p.connection.latency() + " ms.");
            return 1;
        }));
    }

    /**
     * Registers on the live server dispatcher, not through the registration event. Brigadier
     * merges a literal with an existing node of the same name: a non-null command replaces the old
     * one and the children are added. The existing node keeps its requirement.
     */
    void bindIslandCommands() {
        var dispatcher = server.getCommands().getDispatcher();
        // shops attaches its commands to this same dispatcher.
        shops.register(dispatcher);
        for (String alias : List.of("kit", "kits")) {
            dispatcher.register(Commands.literal(alias).requires(CommandSourceStack::isPlayer)
                    .executes(c -> { open(c.getSource().getPlayerOrException(), "kits"); return 1; })
                    .then(Commands.argument("nome", StringArgumentType.word())
                            .executes(c -> kit(c.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(c, "nome")))));
        }
        // Both aliases open the travel page, which open() knows as "viagem".
        for (String alias : List.of("warp", "warps")) {
            dispatcher.register(Commands.literal(alias).requires(CommandSourceStack::isPlayer)
                    .executes(c -> { open(c.getSource().getPlayerOrException(), "viagem"); return 1; }));
        }
        // The existing help command is captured before the merge replaces it. Players get the main
        // menu, and any other source still runs the earlier command, or gets 0 when there was
        // none.
        CommandNode<CommandSourceStack> help = dispatcher.getRoot().getChild("help");
        var previousHelp = help == null ? null : help.getCommand();
        dispatcher.register(Commands.literal("help").executes(c -> {
            if (c.getSource().isPlayer()) {
                open(c.getSource().getPlayerOrException(), "menu");
                return 1;
            }
            return previousHelp == null ? 0 : previousHelp.run(c);
        }));
        // With no argument, applyNick receives an empty string. Otherwise the greedy argument
        // passes the whole remaining text as the nickname.
        for (String nickCmd : List.of("nick", "nickname")) {
            dispatcher.register(Commands.literal(nickCmd).requires(CommandSourceStack::isPlayer)
                    .executes(c -> NativeModeration.applyNick(
                            c.getSource().getPlayerOrException(), "", bridge))
                    .then(Commands.argument("apelido", StringArgumentType.greedyString())
                            .executes(c -> NativeModeration.applyNick(
                                    c.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(c, "apelido"), bridge))));
        }
        // Each alias is added only if no command of that name exists yet, so an existing island
        // command keeps working unchanged.
        for (String alias : List.of("ilha", "ilhas", "is")) {
            if (dispatcher.getRoot().getChild(alias) == null) {
                dispatcher.register(Commands.literal(alias).requires(CommandSourceStack::isPlayer)
                        .executes(ctx -> {
                            open(ctx.getSource().getPlayerOrException(), "ilha");
                            return 1;
                        }));
            }
        }
        // The skyblock command is only extended when another module has registered it. An executes
        // is added only when the node has none, and a gui child only when it is absent, so
        // existing behavior is kept.
        CommandNode<CommandSourceStack> sky = dispatcher.getRoot().getChild("skyblock");
        if (sky != null) {
            if (sky.getCommand() == null) {
                dispatcher.register(Commands.literal("skyblock").executes(ctx -> {
                    open(ctx.getSource().getPlayerOrException(), "ilha");
                    return 1;
                }));
            }
            if (sky.getChild("gui") == null) {
                dispatcher.register(Commands.literal("skyblock")
                        .then(Commands.literal("gui").requires(CommandSourceStack::isPlayer)
                                .executes(ctx -> {
                                    open(ctx.getSource().getPlayerOrException(), "ilha");
                                    return 1;
                                })));
            }
        }
    }

    /**
     * Sends the greeting, then one line with three clickable segments. Each segment runs a command
     * as the player: the island menu, the help page or the command list.
     */
    void welcome(ServerPlayer player) {
        send(player, "Bem-vindo ao ATM10 SKY da TalteVan! Uma árvore, uma ilha e um mundo de possibilidades.");
        player.sendSystemMessage(Component.literal("[Minha ilha] ")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ilha")))
                .append(Component.literal("[Primeiros passos] ").withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ajuda"))))
                .append(Component.literal("[Comandos]").withStyle(style -> style.withColor(ChatFormatting.GOLD)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/comandos")))));
        send(player, "Chat padrão: Local [L] (128 blocos). Use /g <mensagem> para falar no Global [G] e Discord.");
    }

    /**
     * Does nothing until start() has set the server. Events, support and sinuca tick every call,
     * and the slower jobs below each run when their own deadline has passed.
     */
    void tick() {
        if (server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        events.tick(now);
        support.tick();
        sinuca.tick();
        // Every 5 seconds tiers.start() is retried, with failures only logged, and then tiers and
        // permissions are projected onto each online player. A failure for one player is logged
        // and the loop moves on to the rest.
        if (now >= nextTierSync) {
            nextTierSync = now + 5_000;
            try {
                tiers.start();
            } catch (Exception error) {
                System.err.println("TalteVan native tiers not ready: " + error.getClass().getSimpleName());
            }
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                try {
                    tiers.sync(p);
                    permissions.sync(p);
                } catch (Exception error) {
                    System.err.println("TalteVan tier projection pending: " + error.getClass().getSimpleName());
                }
            }
        }
        // Every 5 seconds new islands are checked for an automatic claim, and the staff world
        // rules are enforced.
        if (now >= nextIslandCheck) {
            nextIslandCheck = now + 5_000;
            protectNewIslands();
            staffWorld.enforce();
        }
        // Every 60 seconds each online player's state is refreshed and their tab display updated
        // before the save, so the saved totals include time up to this moment.
        if (now >= nextSave) {
            nextSave = now + 60_000;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                state.observe(player);
                NetworkStyle.tab(player, bridge);
            }
            save();
        }
        // The deadline only advances while someone is online. After an empty period, the first
        // player to join receives the overdue announcement on the next tick.
        if (server.getPlayerCount() > 0 && now >= nextAnnouncement) {
            nextAnnouncement = now + config.get("announcementSeconds").getAsLong() * 1000;
            JsonArray messages = config.getAsJsonArray("announcements");
            if (!messages.isEmpty()) {
                // Messages rotate in order. With 3 messages the counter values 0, 1, 2 and 3
                // select messages 0, 1, 2 and then 0 again.
                String message = messages.get(announcement++ % messages.size()).getAsString();
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    // A player is skipped only when their state row exists and holds announcements
                    // set to false. A missing row or a missing flag means the player receives the
                    // message.
                    JsonObject row = state.data.getAsJsonObject("players").getAsJsonObject(player.getUUID().toString());
                    if (row != null && row.has("announcements") && !row.get("announcements").getAsBoolean()) {
                        continue;
                    }
                    send(player, message);
                }
            }
        }
    }

    /**
     * Gives each island created since startup one automatic claim, run as a member who is present.
     * Any failure in the island adapter is logged and the whole pass ends, to be retried on the
     * next 5-second check.
     */
    private void protectNewIslands() {
        try {
            for (SkyblockAccess.Island island : islands.islands()) {
                if (!island.spawn() && !observedIslands.contains(island.id())) {
                    // The acting member must be online, in the overworld, and within 64 blocks of
                    // the island center, because the squared distance must be below 4096. The
                    // first such player in the online list is chosen.
                    ServerPlayer owner = server.getPlayerList().getPlayers().stream()
                            .filter(p -> island.members().contains(p.getUUID())
                                    && p.serverLevel() == server.overworld()
                                    && p.blockPosition().distSqr(island.center()) < 4_096)
                            .findFirst().orElse(null);
                    // The island is not marked when no member is present, so it is checked again
                    // on each pass until someone stands near it.
                    if (owner == null) {
                        continue;
                    }
                    // The island is marked before the claim is issued, so it is claimed at most
                    // once even if the command then fails.
                    observedIslands.add(island.id());
                    // Goes through command(), which parses with the owner's own permissions. A
                    // refused claim only sends the owner the generic unavailable message.
                    command(owner, "ftbchunks claim");
                    send(owner, "Ilha criada! Confira o claim inicial em /ilha → Claims e proteção. Proteja também a expansão.");
                    send(owner, "Guarde uma muda e siga as quests. Primeiros passos: /ajuda.");
                }
            }
        } catch (Exception failure) {
            System.err.println("TalteVan island claim adapter unavailable: "
                    + failure.getClass().getSimpleName());
        }
    }

    /**
     * Save failures are logged by exception class and swallowed, so periodic saves and menu
     * toggles continue. kit() calls state.save() directly because it needs failures to propagate.
     */
    void save() {
        try {
            state.save();
        } catch (Exception failure) {
            System.err.println("TalteVan player state save failed: "
                    + failure.getClass().getSimpleName());
        }
    }

    /**
     * Builds a status map with four parts. It lists whether each named root command exists,
     * whether each native command string parses to a complete executable command, a fixed module
     * list, and two values read from the configuration.
     */
    Map<String, Object> report() {
        Map<String, Boolean> commands = new LinkedHashMap<>();
        for (String command : List.of("menu", "staffs", "tempo", "loja", "eventos", "regras", "kits", "ickit", "vip",
                "indicacoes", "servidor", "responder", "bolao", "icevento", "g", "s", "l", "ilha", "ilhas", "is",
                "comandos", "ajuda", "limites", "beneficios", "banidos", "skyblock", "icdiagnostico", "icavisar",
                "icavisos", "icinventario", "money", "pay", "crates", "nick", "icitem", "warp", "warps", "kit",
                "help", "criarkit", "editarkit", "deletarkit", "pex", "eco", "economy", "iconomy", "balance",
                "baltop", "lojas", "plugman")) {
            commands.put(command, server.getCommands().getDispatcher().getRoot().getChild(command) != null);
        }
        Map<String, Boolean> bindings = new LinkedHashMap<>();
        for (String command : List.of("skyblock create", "skyblock home", "skyblock spawn", "skyblock list",
                "ftbchunks claim", "ftbchunks info", "ftbquests open_book", "listwarps")) {
            // Each string is parsed with the server's own command source. It counts as bound only
            // if all input is consumed, a command is attached and no parse exceptions were
            // recorded.
            var source = server.createCommandSourceStack();
            var parsed = server.getCommands().getDispatcher().parse(command, source);
            bindings.put(command, !parsed.getReader().canRead() && parsed.getContext().getCommand() != null
                    && parsed.getExceptions().isEmpty());
        }
        return Map.of("commands", commands, "nativeBindings", bindings, "modules", List.of(
                "InfinityChat", "InfinityTab", "InfinityStaffs", "InfinityMenuBridge",
                "InfinityKits", "InfinityGuard", "TempoOnline", "TalteVanEventos"),
                "commercialCash", false,
                "kitCount", config.getAsJsonArray("kits").size(),
                "eventMinimumPlayers", config.getAsJsonObject("events").get("minimumPlayers").getAsInt());
    }

    void say(String text) {
        server.getPlayerList().broadcastSystemMessage(NetworkStyle.brand().append(Component.literal(text)
                .withStyle(ChatFormatting.WHITE)), false);
    }

    /**
     * Every player message carries the NetworkStyle brand prefix followed by white text. say()
     * sends the same format to all players.
     */
    void send(ServerPlayer player, String text) {
        player.sendSystemMessage(NetworkStyle.brand().append(Component.literal(text).withStyle(ChatFormatting.WHITE)));
    }

    /**
     * Runs a command as the player, but only after a dry parse with the player's own source.
     * Brigadier does not enter nodes the source cannot use, so missing permission leaves input
     * unread and produces the generic refusal instead of an error.
     */
    void command(ServerPlayer player, String command) {
        var parsed = server.getCommands().getDispatcher().parse(command, player.createCommandSourceStack());
        if (parsed.getReader().canRead() || !parsed.getExceptions().isEmpty()
                || parsed.getContext().getCommand() == null) {
            send(player, "Esta ação não está disponível para sua conta.");
            return;
        }
        // A fresh source is created for execution. performPrefixedCommand accepts the command text
        // with or without a leading slash.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    private int commandResult(ServerPlayer player, String command) {
        command(player, command);
        return 1;
    }

    /**
     * Menu entry whose click runs the command as the player through command(), so the permission
     * check happens at click time, not when the menu is built.
     */
    NativeMenu.Entry action(ServerPlayer player, Item item, String name, String description, String command) {
        return NativeMenu.entry(item, name, description, () -> command(player, command));
    }

    /**
     * Menu entry whose click opens another page of this menu for the same player.
     */
    NativeMenu.Entry page(ServerPlayer player, Item item, String name, String detail, String page) {
        return NativeMenu.entry(item, name, detail, () -> open(player, page));
    }

    /**
     * Builds the entry list for the page key and opens it as a single chest menu. A few keys
     * delegate elsewhere and return early without opening a menu. An unknown key yields a page
     * holding only the back entry.
     */
    void open(ServerPlayer player, String page) {
        if (server == null) {
            send(player, "Módulos ainda carregando.");
            return;
        }
        var rows = new ArrayList<NativeMenu.Entry>();
        switch (page) {
            case "ajuda" -> {
                rows.add(action(player, Items.COMPASS, "Tutorial interativo", "Passo a passo guiado pelos sistemas (/tutorial)", "tutorial"));
                rows.add(page(player, Items.KNOWLEDGE_BOOK, "Guia de Mods ATM10 & FAQ", "Ex Deorum, Bees, Powah, Mekanism, AE2 e FAQ", "guia"));
                rows.add(action(player, Items.NETHER_STAR, "Passe & 100 Patentes", "Temporada 01: Forja Estelar e Prestígio (/passe)", "passe"));
                rows.add(action(player, Items.SHIELD, "Sistema de Clãs", "Crie ou gerencie seu clã (/clan)", "clan"));
                rows.add(page(player, Items.OAK_SAPLING, "Estou começando", "Passo a passo para sua primeira ilha",
                        "primeirospassos"));
                rows.add(page(player, Items.BOOK, "Regras", "O que você precisa saber para jogar",
                        "regras"));
                rows.add(page(player, Items.SHIELD, "Itens e limites", "Proteção, máquinas e itens restritos", "limites"));
                rows.add(page(player, Items.PLAYER_HEAD, "Quem está online", "Jogadores neste servidor", "online"));
                rows.add(page(player, Items.GOLDEN_HELMET, "Nossa equipe", "Cargos e membros da equipe", "staffs"));
                rows.add(action(player, Items.ENCHANTED_BOOK, "Livro de missões", "Abra as quests do modpack",
                        "ftbquests open_book"));
                rows.add(page(player, Items.COMPASS, "Sobre o servidor", "Versão e desempenho", "servidor"));
                if (bridge.isStaff(player)) {
                    rows.add(page(player, Items.COMMAND_BLOCK, "Ferramentas da equipe", "Administração do ATM10 Sky", "equipeadmin"));
                }
            }
            // Each guide line is split on its first '|' into a title and a description. guideIcons
            // is indexed in parallel, so both arrays must keep the same length, 7 here.
            case "primeirospassos" -> {
                String[] guide = {
                        "1 • Sua ilha|Skyblock começa no vazio, com uma árvore e um bloco de terra. Use /ilha para criar sua equipe e chegar à ilha.",
                        "2 • Madeira e mudas|Colha madeira com cuidado. Preserve uma muda e faça uma plataforma para recolher folhas e itens sem cair.",
                        "3 • Primeiros recursos|Abra o capítulo inicial do livro de quests. O pack inclui Ex Deorum: siga as missões de crook, barris, peneiras e malhas.",
                        "4 • Pedra, água e lava|Siga as receitas do JEI e as quests de barris e cadinhos. Não destrua seu único bloco sem uma plataforma segura.",
                        "5 • Automação|Avance pelas quests tecnológicas e mágicas. Não pule a progressão original com kits ou comandos administrativos.",
                        "6 • Amigos e proteção|Convide pela equipe Skyblock. Compartilhe também a equipe FTB com cuidado: ela controla quests e claims. Proteja a expansão pelo FTB Chunks.",
                        "7 • Idioma|No cliente, selecione Português (Brasil). Mods e quests já incluem traduções; textos embutidos em imagens podem permanecer em inglês."};
                Item[] guideIcons = {Items.GRASS_BLOCK, Items.OAK_SAPLING, Items.BARREL, Items.WATER_BUCKET,
                        Items.REDSTONE, Items.SHIELD, Items.NAME_TAG};
                for (int i = 0; i < guide.length; i++) {
                    String[] parts = guide[i].split("\\|", 2);
                    rows.add(NativeMenu.entry(guideIcons[i], parts[0], parts[1], null));
                }
                rows.add(action(player, Items.ENCHANTED_BOOK, "Abrir livro de quests",
                        "Progressão original do ATM10 SKY 2.2.0", "ftbquests open_book"));
                rows.add(action(player, Items.COMPASS, "Tutorial interativo", "Passo a passo guiado da rede (/tutorial)", "tutorial"));
                rows.add(page(player, Items.KNOWLEDGE_BOOK, "Guia de Mods ATM10 & FAQ", "Ex Deorum, Bees, Powah, Mekanism, AE2 e FAQ", "guia"));
            }
            case "regras" -> {
                // Rules are numbered from the current row count. rows starts empty, so the numbers
                // run 1 to n in configuration order.
                for (JsonElement rule : config.getAsJsonArray("rules")) {
                    rows.add(NativeMenu.entry(Items.WRITABLE_BOOK, "Regra " + (rows.size() + 1), rule.getAsString(), null));
                }
            }
            case "equipe" -> {
                rows.add(action(player, Items.PLAYER_HEAD, "Equipes Skyblock", "Lista nativa de ilhas e equipes", "skyblock list"));
                rows.add(NativeMenu.entry(Items.PAPER, "Convidar para a ilha", "Complete o nome de um jogador autorizado",
                        () -> suggest(player, "/skyblock invite ")));
                rows.add(NativeMenu.entry(Items.BOOK, "Equipe FTB", "No inventário, abra FTB Teams para quests e claims compartilhados.\nA equipe Skyblock e a equipe FTB são sistemas distintos; não mesclamos dados automaticamente.", null));
            }
            case "apelido" -> {
                rows.add(NativeMenu.entry(Items.NAME_TAG, "Escolher apelido",
                        "Seu cargo e nome de conta continuam identificáveis", () -> suggest(player, "/nick ")));
                rows.add(action(player, Items.MILK_BUCKET, "Usar meu nome original", "Remover o apelido atual", "nick off"));
            }
            // Non-staff players get no menu at all: the method returns before the back entry or
            // the open call.
            case "equipeadmin" -> {
                if (!bridge.isStaff(player)) {
                    return;
                }
                if (KitCatalog.manager(this, player)) {
                    rows.add(NativeMenu.entry(Items.CRAFTING_TABLE, "Criar kit",
                            "Use os itens do seu inventário", () -> KitCatalog.createMenu(this, player)));
                }
                rows.add(NativeMenu.entry(Items.NAME_TAG, "Configurar itens", "Segure o item e escolha a regra",
                        () -> itemAdmin(player)));
                rows.add(NativeMenu.entry(Items.SHIELD, "Moderação", "Advertir, consultar e desconectar",
                        () -> moderationMenu(player)));
                rows.add(action(player, Items.COMPARATOR, "Módulos instalados", "Consulta de versões; não recarrega mods", "plugman list"));
                rows.add(NativeMenu.entry(Items.OAK_SIGN, "Criar holograma", "Escolha um identificador e escreva o texto", () -> suggest(player, "/icholo criar ")));
                rows.add(NativeMenu.entry(Items.SHIELD, "Proteger uma região", "Nome e raio em blocos ao redor de você", () -> suggest(player, "/icregiao criar ")));
                rows.add(NativeMenu.entry(Items.END_STONE, "Mundo de testes", "Mundo vazio exclusivo da equipe\nInventário compartilhado: use apenas seus itens de teste", () -> staffWorld.enter(player)));
            }
            // Island lookup failures are caught and shown as an unavailable entry. The action rows
            // below are still added, so the page always opens.
            case "ilha" -> {
                try {
                    SkyblockAccess.Island island = islands.of(player);
                    rows.add(NativeMenu.entry(Items.MAP, "Sua equipe Skyblock", island != null && !island.spawn()
                            ? island.name() + "\nMembros: " + island.members().size() + " • dados nativos"
                            : "Você ainda não criou sua ilha.\nUse Criar ilha para começar.", null));
                } catch (Exception failure) {
                    rows.add(NativeMenu.entry(Items.GRAY_DYE, "Dados da ilha indisponíveis", "Tente novamente ou procure suporte.", null));
                }
                for (String[] row : List.of(new String[]{"Criar ilha", "skyblock create"}, new String[]{"Minha home", "skyblock home"},
                        new String[]{"Spawn", "skyblock spawn"}, new String[]{"Equipes", "skyblock list"})) {
                    rows.add(action(player, Items.GRASS_BLOCK, row[0], "Gerenciar sua ilha", row[1]));
                }
                rows.add(NativeMenu.entry(Items.PAPER, "Convidar jogador", "Clique e complete o nick no chat",
                        () -> suggest(player, "/skyblock invite ")));
                rows.add(page(player, Items.SHIELD, "Claims e proteção", "Claims nativos FTB Chunks", "protecao"));
                rows.add(action(player, Items.BOOK, "Quests", "Progressão original", "ftbquests open_book"));
            }
            // Spawn and home come first, then whatever entries WarpMenu supplies for this player.
            case "viagem", "viajar" -> {
                rows.add(action(player, Items.COMPASS, "Spawn", "Spawn original do SkyblockBuilder", "skyblock spawn"));
                rows.add(action(player, Items.RED_BED, "Home da ilha", "Sua ilha original", "skyblock home"));
                rows.addAll(WarpMenu.entries(this, player));
            }
            case "protecao" -> {
                rows.add(action(player, Items.SHIELD, "Proteger chunk atual",
                        "Claim pelo FTB Chunks; respeita limites e permissões", "ftbchunks claim"));
                rows.add(action(player, Items.MAP, "Informações do chunk", "Dono e dados do FTB Chunks", "ftbchunks info"));
                rows.add(NativeMenu.entry(Items.BOOK, "Mapa e permissões da equipe",
                        "Abra o mapa pelo botão FTB Chunks no inventário.\nRevise acesso de membros antes de compartilhar máquinas.", null));
            }
            case "menu" -> {
                rows.add(page(player, Items.GRASS_BLOCK, "Minha ilha", "Criar, voltar e cuidar da sua ilha", "ilha"));
                rows.add(page(player, Items.CHEST, "Meus kits", "Veja os itens antes de pegar", "kits"));
                rows.add(page(player, Items.COMPASS, "Viajar", "Spawn, sua casa e outros lugares", "viagem"));
                rows.add(page(player, Items.EMERALD, "Carteira e perfil", "Money, Cash, VIP e seu tempo online", "carteira"));
                rows.add(page(player, Items.FIREWORK_ROCKET, "Diversão & Progressão", "Passe, Patentes, Clãs, Eventos e Caixas", "diversao"));
                rows.add(page(player, Items.KNOWLEDGE_BOOK, "Guia, Tutoriais & Regras", "Base de conhecimento ATM10, /tutorial e regras", "ajuda"));
            }
            case "carteira" -> {
                rows.add(NativeMenu.entry(Items.GOLD_INGOT, "Meu Money", "Saldo e envio de moeda de jogo", () -> economy.menu(player)));
                rows.add(action(player, Items.EMERALD, "Meu Infinity Cash", "Sua carteira da rede", "cash"));
                rows.add(page(player, Items.NETHER_STAR, "Meu VIP", "Seu plano, benefícios e kits", "vip"));
                rows.add(page(player, Items.CLOCK, "Meu tempo online", "Total jogado, sessão atual e ranking", "tempo"));
                rows.add(page(player, Items.NAME_TAG, "Meu apelido", "Troque como seu nome aparece", "apelido"));
                rows.add(page(player, Items.CHEST, "Lojas dos jogadores", "Comprar, visitar e administrar sua loja VIP", "loja"));
                rows.add(page(player, Items.PAPER, "Histórico Infinity Cash", "Carteira e histórico da rede", "loja-cash"));
                rows.add(NativeMenu.entry(Items.PLAYER_HEAD, "Indicações", "Código, progresso e ranking central",
                        () -> bridge.overview(player, "referrals")));
                rows.add(page(player, Items.REDSTONE, "Preferências", "Avisos automáticos da rede", "preferencias"));
            }
            case "diversao" -> {
                rows.add(action(player, Items.NETHER_STAR, "Passe, Patentes & Prestígio", "Temporada 01: Forja Estelar (/passe)", "passe"));
                rows.add(action(player, Items.SHIELD, "Sistema de Clãs", "Crie, recrute e evolua seu clã (/clan)", "clan"));
                rows.add(NativeMenu.entry(Items.SLIME_BALL, "Sinuca", "Arena de empurrão • sem taxa de entrada",
                        () -> sinuca.menu(player)));
                rows.add(action(player, Items.FIREWORK_ROCKET, "Eventos", "Sinuca, Gladiador, Quiz e Bolão", "eventos"));
                rows.add(NativeMenu.entry(Items.TRIPWIRE_HOOK, "Caixas de recompensas", "Veja as chances e use suas chaves",
                        () -> economy.crates(player)));
                rows.add(page(player, Items.GOLDEN_HELMET, "Rankings", "Tempo online e pontos de eventos", "ranking"));
                rows.add(NativeMenu.entry(Items.GOLD_INGOT, "Money Top", "Ranking de moeda deste servidor", () -> economy.top(player)));
                rows.add(NativeMenu.entry(Items.PAPER, "Votação", "As páginas do ATM10 Sky serão disponibilizadas aqui", null));
            }
            case "comandos" -> {
                for (String[] row : List.of(
                        new String[]{"Ilha", "/ilha", "Home, criação e proteção da ilha"},
                        new String[]{"Equipe", "/skyblock list", "Equipes Skyblock; convites no menu Ilha"},
                        new String[]{"Quests", "/ftbquests open_book", "Livro original e progressão do modpack"},
                        new String[]{"Local (Padrão)", "/l mensagem", "Canal padrão de mensagens (128 blocos)"},
                        new String[]{"Global", "/g mensagem", "Falar com todo o servidor e Discord"},
                        new String[]{"Passe & Patentes", "/passe", "InfinityPass, 100 Patentes e Prestígio"},
                        new String[]{"Clãs", "/clan", "Criar, recrutar e evoluir seu clã"},
                        new String[]{"Luz", "/luz", "Ativar ou desativar visão noturna infinita"},
                        new String[]{"Lixeira", "/lixeira", "Abrir lixeira rápida para descartar itens"},
                        new String[]{"Kits", "/kits", "Benefícios e intervalos"},
                        new String[]{"Tempo", "/tempo", "Tempo online e ranking local"},
                        new String[]{"Eventos", "/eventos", "Central de Eventos (Sinuca, Gladiador, Quiz)"},
                        new String[]{"Regras", "/regras", "Regras de convivência e proteção"},
                        new String[]{"Cash", "/cash", "Sua carteira Infinity Cash"},
                        new String[]{"Indicações", "/indicacoes", "Seu código e progresso de indicações"}
                )) {
                    // Takes the root literal of each shown command. For example, "/skyblock list"
                    // becomes "skyblock". A row is listed only when that root exists and the
                    // player's source can use it.
                    String root = row[1].substring(1).split(" ")[0];
                    var node = server.getCommands().getDispatcher().getRoot().getChild(root);
                    if (node != null && node.canUse(player.createCommandSourceStack())) {
                        rows.add(NativeMenu.entry(commandIcon(root), row[0], row[1] + "\n" + row[2],
                                () -> suggest(player, row[1])));
                    }
                }
                if (bridge.isStaff(player)) {
                    rows.add(NativeMenu.entry(Items.SHIELD, "Chat da equipe", "/s mensagem • somente equipe autorizada",
                            () -> suggest(player, "/s ")));
                }
            }
            // Lists roster members flagged as staff, with their role and whether they are online
            // now. The name falls back to the UUID string. When no staff member is found, a
            // placeholder entry is shown instead.
            case "staffs" -> {
                for (JsonObject member : bridge.roster()) {
                    UUID id = UUID.fromString(member.get("uuid").getAsString());
                    if (!member.get("staff").getAsBoolean()) {
                        continue;
                    }
                    String name = member.has("name") ? member.get("name").getAsString() : id.toString();
                    rows.add(NativeMenu.entry(Items.PLAYER_HEAD, name, member.get("role").getAsString()
                            + "\n" + (server.getPlayerList().getPlayer(id) != null ? "● Online" : "○ Offline"), null));
                }
                if (rows.isEmpty()) {
                    rows.add(NativeMenu.entry(Items.GRAY_DYE, "Equipe", "Nenhum membro verificado disponível no escopo ATM", null));
                }
            }
            case "online" -> {
                for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                    rows.add(NativeMenu.entry(Items.PLAYER_HEAD, online.getGameProfile().getName(),
                            bridge.role(online) + "\n● Online", null));
                }
            }
            case "ranking" -> {
                rows.add(NativeMenu.entry(Items.CLOCK, "Tempo online", "Ranking de jogadores observados",
                        () -> ranking(player, "seconds")));
                rows.add(NativeMenu.entry(Items.FIREWORK_ROCKET, "Eventos", "Pontos locais sem valor financeiro",
                        () -> ranking(player, "points")));
            }
            // observe() is called first because the row is then read without a null check and its
            // seconds should include the current session.
            case "tempo" -> {
                state.observe(player);
                JsonObject row = state.data.getAsJsonObject("players").getAsJsonObject(player.getUUID().toString());
                rows.add(NativeMenu.entry(Items.CLOCK, "Tempo total", duration(row.get("seconds").getAsLong()), null));
                rows.add(NativeMenu.entry(Items.SUNFLOWER, "Sessão atual", duration(bridge.sessionSeconds(player)), null));
                rows.add(NativeMenu.entry(Items.GOLDEN_HELMET, "Ranking", "Jogadores reais deste servidor",
                        () -> ranking(player, "seconds")));
            }
            // One entry per configured kit. Left click claims it through kit() and right click
            // previews it. The status line shows, in priority order, a missing plan, a pending
            // delivery, the remaining cooldown, or availability.
            case "kits" -> {
                if (KitCatalog.manager(this, player)) {
                    rows.add(NativeMenu.entry(Items.CRAFTING_TABLE, "Criar kit do inventário",
                            "Prévia, seleção do plano e confirmação\nNão consome seus itens",
                            () -> KitCatalog.createMenu(this, player)));
                }
                for (JsonElement value : config.getAsJsonArray("kits")) {
                    JsonObject kit = value.getAsJsonObject();
                    String id = kit.get("id").getAsString();
                    boolean allowed = KitCatalog.allowed(this, player, kit);
                    state.data.getAsJsonObject("kits").getAsJsonObject(player.getUUID() + ":" + id);
                    // Any journal entry of this player still in the prepared state marks every
                    // allowed kit as pending. kit() refuses all claims in that case too.
                    boolean pending = state.data.getAsJsonObject("kits").entrySet().stream()
                            .anyMatch(e -> e.getKey().startsWith(player.getUUID() + ":")
                                    && "prepared".equals(e.getValue().getAsJsonObject().get("state").getAsString()));
                    // Milliseconds left on the cooldown, never below 0. For example, a last claim
                    // 1000 s ago with a 3600 s cooldown gives 2,600,000 ms, which duration(2600)
                    // shows as "0h 43min".
                    long left = Math.max(0, kitLast(player, id) + kit.get("cooldownSeconds").getAsLong() * 1000
                            - System.currentTimeMillis());
                    rows.add(NativeMenu.entry(allowed ? Items.CHEST : Items.IRON_BARS, kit.get("name").getAsString(),
                            kit.get("description").getAsString() + "\n" + (allowed ? pending
                                    ? "Entrega pendente: procure a equipe" : left > 0 ? "Disponível em "
                                    + duration(left / 1000) : "Disponível" : "Plano "
                                    + VipTiers.NAMES[kit.has("tier") ? kit.get("tier").getAsInt() : 1])
                                    + "\nClique Esquerdo: Pegar kit\nClique Direito: Ver itens", () -> kit(player, id), () -> previewKit(player, id)));
                }
            }
            case "vip" -> {
                // Shows the player's current tier, then all four tier policies, with the current
                // one marked by a nether star icon.
                int current = tiers.tier(player);
                rows.add(NativeMenu.entry(Items.NETHER_STAR, "Seu plano: " + VipTiers.NAMES[current],
                        "Benefícios da conta confirmada no portal", null));
                for (int i = 0; i < 4; i++) {
                    JsonObject policy = tiers.policy(i);
                    String kits = i == 0 ? "Apoio diário" : "Ativação/renovação, semanal e diário";
                    rows.add(NativeMenu.entry(i == current ? Items.NETHER_STAR : Items.PAPER,
                            VipTiers.NAMES[i], policy.get("claims").getAsInt() + " chunks protegidos • "
                                    + policy.get("loaded").getAsInt() + " carregados online\n"
                                    + policy.get("homes").getAsInt() + " homes\n" + kits, null));
                }
                rows.add(NativeMenu.entry(Items.SHIELD, "Sua ilha continua sua",
                        "Quests, máquinas e progressão originais.\nCotas por equipe FTB, sem somar membros.", null));
                rows.add(page(player, Items.CHEST, "Kits VIP", "Veja os conteúdos definidos para cada plano", "kits"));
                rows.add(NativeMenu.entry(Items.BOOK, "Catálogo oficial", "Consulte preços e benefícios no portal",
                        () -> url(player, "https://portal-jogo.example/loja")));
            }
            // The shop module opens its own menu, so no menu is built here.
            case "loja" -> {
                shops.menu(player);
                return;
            }
            case "loja-cash" -> {
                rows.add(action(player, Items.GOLD_INGOT, "Saldo real", "Carteira central TalteVan", "cash"));
                rows.add(NativeMenu.entry(Items.PAPER, "Histórico Cash", "Últimos movimentos da sua carteira",
                        () -> bridge.overview(player, "history")));
                rows.add(NativeMenu.entry(Items.EMERALD, "Abrir portal", "Consulte sua conta no portal",
                        () -> url(player, "https://portal-jogo.example/conta")));
            }
            case "eventos" -> {
                rows.add(NativeMenu.entry(Items.FIREWORK_ROCKET, "Evento atual", events.description(),
                        () -> events.show(player)));
                rows.add(NativeMenu.entry(Items.GOLDEN_HELMET, "Ranking de eventos", "Pontos de participação; sem valor financeiro",
                        () -> ranking(player, "points")));
                rows.add(NativeMenu.entry(Items.PAPER, "Responder", "Quiz e Digite a Palavra",
                        () -> suggest(player, "/responder ")));
                rows.add(NativeMenu.entry(Items.SUNFLOWER, "Palpite", "Modalidade gratuita; sem apostas em Cash",
                        () -> suggest(player, "/bolao ")));
            }
            // The toggle is captured with the state shown when the page was built. Clicking writes
            // the opposite value, saves, and reopens the page so the label matches the stored
            // flag.
            case "preferencias" -> {
                state.observe(player);
                JsonObject row = state.data.getAsJsonObject("players").getAsJsonObject(player.getUUID().toString());
                boolean enabled = row.get("announcements").getAsBoolean();
                rows.add(NativeMenu.entry(enabled ? Items.LIME_DYE : Items.GRAY_DYE, "Avisos automáticos",
                        enabled ? "Ativados • clique para desativar" : "Desativados • clique para ativar", () -> {
                    state.observe(player);
                    state.data.getAsJsonObject("players").getAsJsonObject(player.getUUID().toString())
                            .addProperty("announcements", !enabled);
                    save();
                    open(player, "preferencias");
                }));
            }
            case "beneficios" -> {
                // beneficios is only an alias that reopens the page as vip, with vip's title and
                // entries.
                open(player, "vip");
                return;
            }
            // Item restrictions come from itemPolicy. Machine limits and the spawner cap are read
            // from the configuration, so the shown values match what start() checked.
            case "limites", "banidos" -> {
                rows.addAll(itemPolicy.entries());
                rows.add(page(player, Items.MAP, "Cotas por plano", "Player → Star → Galaxy → Infinity", "vip"));
                rows.add(NativeMenu.entry(Items.SHIELD, "Máquinas por chunk",
                        "Mesmos limites para todos; sem bypass VIP.\nMáquinas existentes não são removidas.", null));
                for (var limit : config.getAsJsonObject("machineLimits").entrySet()) {
                    rows.add(NativeMenu.entry(Items.COMPARATOR, limit.getKey(),
                            limit.getValue().getAsInt() + " por chunk • novas colocações", null));
                }
                rows.add(NativeMenu.entry(Items.SPAWNER, "Mobs de spawner",
                        config.get("spawnerMobCap").getAsInt() + " mobs por chunk antes de pausar spawns nativos", null));
                rows.add(NativeMenu.entry(Items.BOOK, "Restrições do pack",
                        "Mekanism: carregamento alternativo desativado pelo pack.\nSem banir itens de quests com base em relatos antigos.", null));
            }
            case "indicacoes" -> {
                bridge.overview(player, "referrals");
                return;
            }
            case "servidor" -> {
                rows.add(NativeMenu.entry(Items.COMPASS, "ATM10 SKY 2.2.0",
                        "Minecraft 1.21.1 • NeoForge 21.1.250\nHomologação privada", null));
                rows.add(NativeMenu.entry(Items.PLAYER_HEAD, "Jogadores",
                        server.getPlayerCount() + " / " + server.getMaxPlayers(), null));
                // Estimated ticks per second from the average tick time, with the divisor floored
                // at 50 ms and the result capped at 20. For example, an average of 100 ms gives
                // 1e9 / 1e8 = 10.00.
                rows.add(NativeMenu.entry(Items.CLOCK, "Desempenho",
                        String.format(Locale.ROOT, "TPS: %.2f", Math.min(20.0,
                                1.0E9 / Math.max(50_000_000, server.getAverageTickTimeNanos()))), null));
            }
            case "guia", "faq" -> {
                rows.add(NativeMenu.entry(Items.GRASS_BLOCK, "1 • Ilha, Equipe & FTB Chunks", "Use /ilha para criar ou voltar. Convide amigos na ilha com /skyblock invite <nick> e no FTB Teams (inventário); proteja chunks com /ftbchunks claim e veja cotas em /limites.", null));
                rows.add(NativeMenu.entry(Items.TORCH, "2 • Lanterna (/luz), Menu & Viajar", "Digite /luz para Visão Noturna infinita na ilha. Use /menu para abrir o hub central e /viajar (/warps) para destinos rápidos.", null));
                rows.add(NativeMenu.entry(Items.CHEST, "3 • Kits com Prévia Segura (/kits)", "Use /kits para abrir o catálogo lado a lado: clique esquerdo para pegar o kit ou clique direito para ver os itens.", null));
                rows.add(NativeMenu.entry(Items.PAPER, "4 • Chat Local vs Global (/g)", "No ATM10 Sky o chat padrão é Local [L] (128 blocos). Use /g <mensagem> para falar no Chat Global [G] e Discord!", null));
                rows.add(NativeMenu.entry(Items.NETHER_STAR, "5 • InfinityPass, Patentes & Eventos", "/passe (Temporada 01: Forja Estelar), /patentes (100 níveis) e /prestigio. Participe de /eventos (/responder, /bolao, /sinuca) e monte seu /clan.", null));
                rows.add(NativeMenu.entry(Items.EMERALD, "6 • Site, Vínculo & Discord Oficial", "Site: portal-jogo.example — em portal-jogo.example/conta gere seu código e digite /icvincular <código> no jogo! Discord: discord.gg/exemplo",
                        () -> url(player, "https://portal-jogo.example/conta")));
                rows.add(NativeMenu.entry(Items.WRITABLE_BOOK, "7 • Suporte In-Game (/suporte)", "Precisa da equipe? Use /suporte <mensagem> para abrir ticket sincronizado com site e Discord e acompanhe com /tickets.",
                        () -> suggest(player, "/suporte ")));
                rows.add(NativeMenu.entry(Items.BARREL, "8 • Ex Deorum, Bees & Mystical", "Crook p/ mudas e Silkworms; Wooden/Porcelain Crucible (água/lava); Sieves em Gravel/Sand/Dust. Use Simulation Upgrade nas Beehives e Harvester Pylon!", null));
                rows.add(NativeMenu.entry(Items.BLAZE_ROD, "9 • Energia, Mekanism 10 & AE2", "Powah (Thermo Gen) + Flux Networks, Gas-Burning (Ethylene), Fissão com segurança -> Fusão -> SPS Antimatéria, AE2 (P2P/MEGA) e HNN p/ drops sem lag!", null));
                rows.add(NativeMenu.entry(Items.NETHER_STAR, "10 • Rumo à ATM Star & FAQ", "Allthemodium em Sieves avançadas (JEI). Caiu da ilha? /ilha. Dúvidas? /tutorial ou /guia no chat para links e atalhos clicáveis!", null));
                rows.add(action(player, Items.COMPASS, "Iniciar Tutorial Guiado", "Executar passo a passo interativo (/tutorial)", "tutorial"));
            }
            default -> { }
        }
        // Every page except the main menu gets a back entry leading to the main menu, whatever
        // page it was reached from.
        if (!page.equals("menu")) {
            rows.add(page(player, Items.ARROW, "Voltar", "Menu principal", "menu"));
        }
        String title = switch (page) {
            case "ilha" -> "Minha ilha";
            case "kits" -> "Meus kits";
            case "viagem", "viajar" -> "Viagem";
            case "staffs" -> "Equipe TalteVan";
            case "comandos" -> "Comandos";
            case "ajuda" -> "Ajuda";
            case "guia", "faq" -> "Guia ATM10 & FAQ";
            case "menu" -> "Menu principal";
            // Unlisted keys are used as the title with the first letter upper-cased. For example,
            // "carteira" becomes "Carteira" and "loja-cash" becomes "Loja-cash".
            default -> (page.substring(0, 1).toUpperCase(Locale.ROOT) + page.substring(1));
        };
        NativeMenu.open(player, title, rows);
    }

    /**
     * Refreshes every online player's state so live sessions count, then lists
     * state.ranking(field) in the order it returns. Seconds are shown as hours and minutes, and
     * any other field as points.
     */
    void ranking(ServerPlayer player, String field) {
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            state.observe(online);
        }
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            state.observe(online);
        }
        var rows = new ArrayList<NativeMenu.Entry>();
        int position = 0;
        for (JsonObject row : state.ranking(field)) {
            rows.add(NativeMenu.entry(Items.PLAYER_HEAD, "#" + (++position) + " " + row.get("name").getAsString(),
                    field.equals("seconds") ? duration(row.get(field).getAsLong())
                            : row.get(field).getAsLong() + " pontos", null));
        }
        if (rows.isEmpty()) {
            rows.add(NativeMenu.entry(Items.PAPER, "Sem resultados", "Nenhum jogador real registrado ainda", null));
        }
        rows.add(page(player, Items.ARROW, "Voltar", "Menu principal", "menu"));
        NativeMenu.open(player, "Ranking", rows);
    }

    private void previewKit(ServerPlayer player, String id) {
        KitCatalog.preview(this, player, id);
    }

    /**
     * Latest "at" timestamp among this player's journal entries whose kit id falls in the same
     * KitCatalog group as id. Kits sharing a group therefore share one cooldown. It returns 0 when
     * there are none, which leaves any cooldown already elapsed.
     */
    private long kitLast(ServerPlayer player, String id) {
        long last = 0;
        for (var row : state.data.getAsJsonObject("kits").entrySet()) {
            if (row.getKey().startsWith(player.getUUID() + ":")
                    && KitCatalog.group(row.getKey().substring(row.getKey().indexOf(':') + 1))
                    .equals(KitCatalog.group(id))) {
                last = Math.max(last, row.getValue().getAsJsonObject().get("at").getAsLong());
            }
        }
        return last;
    }

    /**
     * Delivers a kit in batches that fit the free inventory space and returns 1 on success, 0
     * otherwise. The journal entry moves from prepared to confirmed or partial. A partial entry
     * lets later calls continue with the remaining items and skips the enable, plan and cooldown
     * checks. Any exception leaves the entry in the prepared state, which blocks further claims by
     * that player.
     */
    int kit(ServerPlayer player, String id) {
        String deliveryKey = null;
        try {
            if (!NetworkAuth.verified(player)) {
                send(player, "Confirme sua conta antes de retirar o kit.");
                return 0;
            }
            if (!kitsReady) {
                send(player, "Os kits estão indisponíveis enquanto a equipe revisa o catálogo.");
                return 0;
            }
            JsonObject kit = null;
            // The loop keeps scanning after a match, so if several kits share an id the last one
            // in the configuration is used.
            for (JsonElement value : config.getAsJsonArray("kits")) {
                if (value.getAsJsonObject().get("id").getAsString().equals(id)) {
                    kit = value.getAsJsonObject();
                }
            }
            if (kit == null) {
                send(player, "Kit indisponível.");
                return 0;
            }
            // A null key means there is nothing to claim for this kit. The key also selects which
            // journal entry this claim reads and writes.
            deliveryKey = KitCatalog.receiptKey(this, player, kit);
            if (deliveryKey == null) {
                send(player, "Nenhuma ativação ou renovação paga pendente para este kit.");
                return 0;
            }
            JsonObject journal = state.data.getAsJsonObject("kits");
            JsonObject previous = journal.getAsJsonObject(deliveryKey);
            // Only an entry in the partial state is continued. An entry left confirmed under the
            // same key starts a fresh claim and has its row replaced below.
            boolean continuing = previous != null && "partial".equals(previous.get("state").getAsString());
            JsonObject prior = null;
            // Any prepared entry belonging to this player, for any kit, stops the claim. Such an
            // entry comes from an interrupted delivery.
            for (var row : state.data.getAsJsonObject("kits").entrySet()) {
                if (row.getKey().startsWith(player.getUUID() + ":")
                        && "prepared".equals(row.getValue().getAsJsonObject().get("state").getAsString())) {
                    prior = row.getValue().getAsJsonObject();
                }
            }
            if (prior != null && "prepared".equals(prior.get("state").getAsString())) {
                send(player, "Este kit tem uma entrega pendente de revisão pela equipe.");
                return 0;
            }
            if (!continuing) {
                if (kit.has("enabled") && !kit.get("enabled").getAsBoolean()) {
                    send(player, "Este kit está aguardando a configuração de ativação.");
                    return 0;
                }
                if (!KitCatalog.allowed(this, player, kit)) {
                    send(player, "Kit indisponível para seu plano. Consulte os benefícios em /vip.");
                    return 0;
                }
                // Cooldown counts from the earliest batch of the last claim in the same group,
                // because "at" is only written when a claim starts.
                if (System.currentTimeMillis() - kitLast(player, id)
                        < kit.get("cooldownSeconds").getAsLong() * 1000) {
                    send(player, "Aguarde o intervalo do kit.");
                    return 0;
                }
            }
            // The item list is copied, so trimming granted items never changes the kit definition
            // in the configuration or the previous journal row.
            JsonArray remaining = continuing ? previous.getAsJsonArray("remaining").deepCopy()
                    : kit.getAsJsonArray("items").deepCopy();
            // Counts only empty slots in the main inventory list. Armor and offhand slots are not
            // included.
            int free = (int) player.getInventory().items.stream().filter(net.minecraft.world.item.ItemStack::isEmpty).count();
            // How many of the remaining stacks go out now is decided by KitClaimPolicy. Stacks
            // beyond the batch stay in the remaining list for a later call.
            int batch = KitClaimPolicy.batch(remaining.size(), free);
            if (batch == 0) {
                send(player, "Libere espaço no inventário. Os itens permanecem disponíveis pelo menu.");
                return 0;
            }
            List<net.minecraft.world.item.ItemStack> grants = new ArrayList<>();
            // All stacks of the batch are built before anything is journaled or granted, so a bad
            // item definition fails before state changes.
            for (int i = 0; i < batch; i++) {
                grants.add(KitCatalog.stack(server, remaining.get(i).getAsJsonObject()));
            }
            // The delivery is journaled as "prepared" before any item is granted.
            JsonObject row = continuing ? previous.deepCopy() : new JsonObject();
            // Only a new claim gets its timestamp and receipt id. A continued claim keeps the
            // original ones, so the cooldown still counts from its first batch.
            if (!continuing) {
                row.addProperty("at", System.currentTimeMillis());
                row.addProperty("receipt", java.util.UUID.randomUUID().toString());
            }
            row.addProperty("state", "prepared");
            row.add("remaining", remaining);
            row.addProperty("plannedStacks", batch);
            // Until the grant finishes, the journal shows the full remaining list in the prepared
            // state with the batch size in plannedStacks.
            journal.add(deliveryKey, row);
            // If this save fails, the in-memory journal is put back to the previous entry, or the
            // new one removed, before rethrowing, so memory matches the file that was last saved.
            // No item has been granted at this point.
            try {
                state.save();
            } catch (Exception failure) {
                if (previous == null) {
                    journal.remove(deliveryKey);
                } else {
                    journal.add(deliveryKey, previous);
                }
                throw failure;
            }
            for (var stack : grants) {
                // A failed add means the free-slot count no longer matches the inventory. Throwing
                // leaves the row prepared for staff handling.
                if (!player.getInventory().add(stack)) {
                    throw new IllegalStateException("Inventory changed");
                }
            }
            // Player data is written to disk before the journal records the batch as delivered.
            server.getPlayerList().saveAll();
            // Granted stacks are taken from the front of the list because the batch was built from
            // indices 0 to batch-1.
            for (int i = 0; i < batch; i++) {
                remaining.remove(0);
            }
            row.add("remaining", remaining);
            row.remove("plannedStacks");
            // For example, with 10 stacks and a batch of 4, six remain and the row becomes
            // partial. The next call continues from those six.
            row.addProperty("state", remaining.isEmpty() ? "confirmed" : "partial");
            state.save();
            send(player, remaining.isEmpty()
                    ? "Kit entregue. Consulte /menu → Kits para o próximo resgate."
                    : "Entregues " + batch + " pilhas. Restam " + remaining.size()
                    + "; libere espaço e retire pelo mesmo kit no /menu.");
            return 1;
        } catch (Exception failure) {
            // Any failure after the key is known marks that entry prepared, even a partial entry
            // restored by the save rollback. The menu then shows a pending delivery and kit()
            // refuses further claims until the entry changes.
            JsonObject failed = deliveryKey == null ? null
                    : state.data.getAsJsonObject("kits").getAsJsonObject(deliveryKey);
            if (failed != null) {
                failed.addProperty("state", "prepared");
            }
            send(player, "Entrega interrompida. Não repita automaticamente; peça revisão à equipe.");
            System.err.println("InfinityKit delivery requires review: "
                    + failure.getClass().getSimpleName());
            return 0;
        }
    }

    /**
     * Sends a clickable line that fills the chat input with the command without running it, so the
     * player can complete arguments such as a name or reason.
     */
    static void suggest(ServerPlayer player, String command) {
        player.sendSystemMessage(Component.literal("[Clique para preencher " + command + "]")
                .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))));
    }

    /**
     * Requires both staff status and permission level 2. Each choice runs an icitem subcommand
     * through command(), so the player's own permissions are checked again when they click.
     */
    private void itemAdmin(ServerPlayer player) {
        if (!bridge.isStaff(player) || !player.hasPermissions(2)) {
            return;
        }
        NativeMenu.open(player, "Configurar item na mão", List.of(
                NativeMenu.entry(Items.BARRIER, "Bloquear uso", "Aplica ao item que você está segurando",
                        () -> command(player, "icitem banir")),
                NativeMenu.entry(Items.LIME_DYE, "Liberar uso", "Remove a regra criada pela rede",
                        () -> command(player, "icitem liberar")),
                NativeMenu.entry(Items.GOLD_INGOT, "Apenas Star ou superior", "Restringe o uso ao plano indicado",
                        () -> command(player, "icitem vip star")),
                NativeMenu.entry(Items.DIAMOND, "Apenas Galaxy ou superior", "Restringe o uso ao plano indicado",
                        () -> command(player, "icitem vip galaxy")),
                NativeMenu.entry(Items.NETHER_STAR, "Apenas Infinity", "Restringe o uso ao plano indicado",
                        () -> command(player, "icitem vip infinity"))));
    }

    /**
     * Lists every online player except the viewer. Clicking one opens an action menu in which
     * warning, kick and ban only pre-fill the command, while viewing warnings runs immediately.
     */
    private void moderationMenu(ServerPlayer player) {
        if (!bridge.isStaff(player)) {
            return;
        }
        var rows = new ArrayList<NativeMenu.Entry>();
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target == player) {
                continue;
            }
            rows.add(NativeMenu.entry(Items.PLAYER_HEAD, target.getGameProfile().getName(),
                    "Escolha uma ação de moderação", () -> {
                        String name = target.getGameProfile().getName();
                        NativeMenu.open(player, "Moderação • " + name, List.of(
                                NativeMenu.entry(Items.PAPER, "Advertir", "Preencha o motivo no chat",
                                        () -> suggest(player, "/icavisar " + name + " ")),
                                action(player, Items.BOOK, "Ver advertências", "Histórico registrado",
                                        "icavisos " + name),
                                NativeMenu.entry(Items.BARRIER, "Desconectar", "Preencha o motivo no chat",
                                        () -> suggest(player, "/kick " + name + " ")),
                                NativeMenu.entry(Items.REDSTONE_BLOCK, "Banir", "Preencha o motivo no chat",
                                        () -> suggest(player, "/ban " + name + " "))));
                    }));
        }
        NativeMenu.open(player, "Jogadores • moderação", rows);
    }

    /**
     * Sends a clickable line that asks the client to open the given address. The text shown is the
     * same fixed label whatever the address is.
     */
    static void url(ServerPlayer player, String address) {
        player.sendSystemMessage(Component.literal("[Abrir portal TalteVan]")
                .withStyle(style -> style.withColor(ChatFormatting.GOLD)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, address))));
    }

    /**
     * Picks the icon for a root command on the command list page. Any root not listed gets a
     * compass.
     */
    private static net.minecraft.world.item.Item commandIcon(String command) {
        return switch (command) {
            case "ilha" -> Items.GRASS_BLOCK;
            case "skyblock" -> Items.PLAYER_HEAD;
            case "ftbquests" -> Items.ENCHANTED_BOOK;
            case "g" -> Items.ENDER_EYE;
            case "l" -> Items.SPYGLASS;
            case "kits" -> Items.CHEST;
            case "tempo" -> Items.CLOCK;
            case "eventos" -> Items.FIREWORK_ROCKET;
            case "regras" -> Items.SHIELD;
            case "cash" -> Items.GOLD_INGOT;
            case "indicacoes" -> Items.EMERALD;
            default -> Items.COMPASS;
        };
    }

    /**
     * Formats whole hours and minutes and drops the leftover seconds. For example, 3725 gives 1
     * hour and 125 seconds left, shown as "1h 2min".
     */
    static String duration(long seconds) {
        return seconds / 3600 + "h " + seconds % 3600 / 60 + "min";
    }
}
