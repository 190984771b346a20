package br.com.lorrotra.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Sinuca {
    /**
     * Key of the void dimension that hosts both arenas; every arena teleport, containment check,
     * damage filter and travel guard compares a player's dimension against it.
     */
    static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("taltevan", "eventos_void"));
    /**
     * Block centre of the Sinuca table. Spawn points, the camarote target and the bounding boxes
     * elsewhere are written as literal numbers that match these centres (200.5, 0.5 and so on), so
     * moving an arena means changing those literals together with these constants.
     */
    public static final int SINUCA_CX = 200;
    public static final int SINUCA_CY = 80;
    public static final int SINUCA_CZ = 0;
    /**
     * Block centre of the Gladiador coliseum; the same literal-coordinate coupling applies, for
     * example the -199.5 used by spawns and isInsideGladiadorArena.
     */
    public static final int GLADIADOR_CX = -200;
    public static final int GLADIADOR_CY = 80;
    public static final int GLADIADOR_CZ = 0;
    /**
     * Name of the marker file under the world root whose presence makes ensureArenasBuilt skip
     * rebuilding; a different name makes every existing world rebuild once on the next check.
     */
    private static final String ARENA_STAMP_NAME = "arenas_void_v3_2.stamp";
    /**
     * Holds one JSON file per player UUID. A file's presence means that player's real items are
     * still stored here, which blocks a new join and triggers a restore on leave or recover.
     */
    private static final Path SNAPSHOT_DIR = Path.of("config/infinity-events-snapshots");
    /**
     * Primary champion record. loadChampionFromDisk reads it first and uses CHAMPIONS_MIRROR only
     * when this file is absent; saveGladiadorChampion writes both, ignoring mirror failures.
     */
    private static final Path CHAMPIONS_FILE = Path.of("config/infinityeventos/champions.json");
    private static final Path CHAMPIONS_MIRROR = Path.of("plugins/TalteVanEventos/champions.json");
    /**
     * Directory of lifecycle JSON files written by emitLifecycle, one file per event id and phase
     * name, so a repeated phase for the same id overwrites its earlier file.
     */
    private static final Path OUTBOX_DIR = Path.of("plugins/TalteVanEventos/activity-outbox");
    /**
     * JSON-lines file that recordClanWin appends to when the clans API is missing or does not
     * confirm the win.
     */
    private static final Path CLANS_INBOX = Path.of("config/infinity-clans/event-wins-inbox.jsonl");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final SkyFeatures features;
    /**
     * Legacy view holding the union of registered, alive and spectators; it is rebuilt by
     * syncLegacyFields and read by stop when collecting everyone to restore.
     */
    private final Set<UUID> players;
    /**
     * Per-attacker time of the last Sinuca push, enforcing the 450 ms push cooldown in attack;
     * cleared when registration opens and when the event stops.
     */
    private final Map<UUID, Long> lastPushAt;
    /**
     * Id of the current event, reused in every lifecycle file and payout key for that event; null
     * while idle, which stop uses to detect that nothing is running.
     */
    private String eventId;
    /**
     * Holds the registration deadline during REGISTRATION and is then overwritten with the
     * countdown deadline (now + 10 s) when COUNTDOWN begins.
     */
    private long starts;
    /**
     * Match deadline; openRegistration sets a provisional value and beginMatch replaces it with
     * now + 5 min (Sinuca) or now + 8 min (Gladiador).
     */
    private long ends;
    /**
     * Mirror of phase == RUNNING kept in step by syncLegacyFields and stop.
     */
    private boolean running;
    /**
     * Which game owns the arena; NONE is paired with Phase.IDLE by stop, and openRegistration
     * refuses to start unless both hold.
     */
    private Mode activeMode;
    private Phase phase;
    /**
     * Every player who joined this event. beginMatch does not remove players from it, so a player
     * in a match is usually in both registered and alive.
     */
    private final Set<UUID> registered;
    /**
     * Players still competing; beginMatch fills it, eliminateToCamarote moves players from here to
     * spectators, and victory is judged on its size.
     */
    private final Set<UUID> alive;
    /**
     * Eliminated players who stay in the camarote until they leave or the event ends.
     */
    private final Set<UUID> spectators;
    /**
     * Names captured at join, used for killer credit, the Gladiador MVP, participant lists and the
     * winner's name when the winner is offline.
     */
    private final Map<UUID, String> names;
    /**
     * Gladiador victim UUID to the last attacker that landed a hit, paired with lastDamageAt so
     * lethal can credit a kill only within 15 seconds.
     */
    private final Map<UUID, UUID> lastDamager;
    private final Map<UUID, Long> lastDamageAt;
    /**
     * Time each attacker was last warned about friendly fire, throttling that message to one per
     * 2.5 seconds.
     */
    private final Map<UUID, Long> allyWarnAt;
    /**
     * UUIDs inside a safeTeleport call; travel and onEntityTeleport let these through so the
     * code's own teleports are not cancelled by its own guards.
     */
    private final Set<UUID> internalTeleports;
    /**
     * Set once a Gladiador match is down to two or more survivors of a single clan; from then on
     * same-clan hits are allowed.
     */
    private boolean honorDuelUnlocked;
    /**
     * Stops a clan win recorded at the honor-duel unlock from being recorded a second time when
     * the match ends.
     */
    private boolean clanVictoryAwarded;
    /**
     * Ensures the delayed arena check in tick runs only once per instance.
     */
    private boolean arenasVerified;
    private int tickCounter;
    /**
     * Last countdown second announced, so each of 5, 3, 2 and 1 is broadcast once even though tick
     * runs many times per second.
     */
    private long lastCountdownSecondAnnounced;
    /**
     * Registration reminder marks (60, 30, 15 seconds) already broadcast for the current
     * registration.
     */
    private final Set<Integer> regMarksAnnounced;
    /**
     * Even values schedule Sinuca next and odd values Gladiador; advanced by one each time an
     * automatic slot fires or is forced.
     */
    private int autoRotationIdx;
    /**
     * Wall-clock time of the next automatic slot.
     */
    private long nextAutoTriggerMs;
    /**
     * Id announced in the three-minute scheduled lifecycle record and then reused by
     * openRegistration when the automatic slot opens, so both records share one id; replaced after
     * each slot fires.
     */
    private String scheduledEventId;
    /**
     * Minute marks (3, 2, 1) already warned for the current automatic slot.
     */
    private final Set<Integer> autoWarnMinutes;
    /**
     * Volatile so reads through the public getters from other threads see the latest champion
     * written by saveGladiadorChampion.
     */
    private volatile String gladiadorChampionUuid;
    private volatile String gladiadorChampionName;
    private volatile long gladiadorChampionUpdatedAt;

    /**
     * Only four listeners are registered on the NeoForge bus here; attack, damage, lethal, place,
     * breakBlock, use, blockUse, travel, tick, logout, recover and register are not registered in
     * this class.
     */
    Sinuca(SkyFeatures features) {
        this.players = new LinkedHashSet<UUID>();
        this.lastPushAt = new HashMap<UUID, Long>();
        this.activeMode = Mode.NONE;
        this.phase = Phase.IDLE;
        this.registered = new LinkedHashSet<UUID>();
        this.alive = new LinkedHashSet<UUID>();
        this.spectators = new LinkedHashSet<UUID>();
        this.names = new HashMap<UUID, String>();
        this.lastDamager = new HashMap<UUID, UUID>();
        this.lastDamageAt = new HashMap<UUID, Long>();
        this.allyWarnAt = new HashMap<UUID, Long>();
        this.internalTeleports = new HashSet<UUID>();
        this.honorDuelUnlocked = false;
        this.clanVictoryAwarded = false;
        this.arenasVerified = false;
        this.tickCounter = 0;
        this.lastCountdownSecondAnnounced = -1L;
        this.regMarksAnnounced = new HashSet<Integer>();
        this.autoRotationIdx = 0;
        this.nextAutoTriggerMs = 0L;
        this.scheduledEventId = null;
        this.autoWarnMinutes = new HashSet<Integer>();
        this.features = features;
        // The first automatic slot fires 1,080,000 ms, that is 18 minutes, after construction.
        this.nextAutoTriggerMs = System.currentTimeMillis() + 1080000L;
        this.scheduledEventId = UUID.randomUUID().toString();
        // Runs before the listeners are added, so the champion shown in menus is known from the
        // start.
        this.loadChampionFromDisk();
        // A failure to register listeners is swallowed, so construction still completes, but the
        // protections in those four handlers would then not run.
        try {
            NeoForge.EVENT_BUS.addListener(this::onCommandPreprocess);
            NeoForge.EVENT_BUS.addListener(this::onItemToss);
            NeoForge.EVENT_BUS.addListener(this::onEntityTeleport);
            NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        }
        catch (Throwable t) {
        }
    }

    /**
     * Lazily creates the "eventReturns" object inside the shared state data; a key equal to a
     * player's UUID marks a pending return that restoreAndTeleportSpawn clears and saves.
     */
    private JsonObject returns() {
        if (!this.features.state.data.has("eventReturns")) {
            this.features.state.data.add("eventReturns", new JsonObject());
        }
        return this.features.state.data.getAsJsonObject("eventReturns");
    }

    /**
     * Must run after every change to the three sets or the phase so players and running stay
     * consistent with them.
     */
    private void syncLegacyFields() {
        this.players.clear();
        this.players.addAll(this.registered);
        this.players.addAll(this.alive);
        this.players.addAll(this.spectators);
        this.running = this.phase == Phase.RUNNING;
    }

    /**
     * Null-safe membership test over all three sets; most guards and handlers use it to decide
     * whether a player is part of the event.
     */
    private boolean isInSession(UUID id) {
        return id != null && (this.registered.contains(id) || this.alive.contains(id) || this.spectators.contains(id));
    }

    /**
     * Registers three command trees: /sinuca, /gladiador with its alias /glad, and the hub
     * /eventos with its alias /evento. Player roots require a verified player, and admin children
     * add isAdminSource on top of that.
     */
    void register(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.literal("sinuca").requires(s -> s.isPlayer() && NetworkAuth.verified(s.getPlayer())).executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            // The bare command doubles as a join shortcut while this mode's registration is open
            // and the player is not already inside; otherwise it only opens the menu.
            if (this.activeMode == Mode.SINUCA && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
                return this.joinMode(p, Mode.SINUCA);
            }
            this.menu(p);
            return 1;
        })
                .then(Commands.literal("entrar").executes(c -> this.joinMode(c.getSource().getPlayerOrException(), Mode.SINUCA)))
                .then(Commands.literal("participar").executes(c -> this.joinMode(c.getSource().getPlayerOrException(), Mode.SINUCA)))
                .then(Commands.literal("sair").executes(c -> {
                    this.leaveCommand(c.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("status").executes(c -> {
                    this.sendStatus(c.getSource().getPlayerOrException(), Mode.SINUCA);
                    return 1;
                }))
                .then(Commands.literal("rank").executes(c -> {
                    this.features.ranking(c.getSource().getPlayerOrException(), "points");
                    return 1;
                }))
                .then(Commands.literal("iniciar").requires(s -> this.isAdminSource(s)).executes(c -> this.openRegistration(Mode.SINUCA, false) ? 1 : 0))
                .then(Commands.literal("cancelar").requires(s -> this.isAdminSource(s)).executes(c -> {
                    this.cancelCurrent("Evento Sinuca cancelado pela administra\u00e7\u00e3o.");
                    return 1;
                }))
                .then(Commands.literal("encerrar").requires(s -> this.isAdminSource(s)).executes(c -> {
                    this.cancelCurrent("Evento Sinuca encerrado pela administra\u00e7\u00e3o.");
                    return 1;
                }))
                .then(Commands.literal("buildarena").requires(s -> this.isAdminSource(s)).executes(c -> this.rebuildArenasCommand(c.getSource()))));
        // Both aliases get identical trees, so /glad accepts exactly the same subcommands as
        // /gladiador.
        for (String alias : List.of("gladiador", "glad")) {
            d.register(Commands.literal(alias).requires(s -> s.isPlayer() && NetworkAuth.verified(s.getPlayer())).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                if (this.activeMode == Mode.GLADIADOR && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
                    return this.joinMode(p, Mode.GLADIADOR);
                }
                this.gladiadorMenu(p);
                return 1;
            })
                    .then(Commands.literal("entrar").executes(c -> this.joinMode(c.getSource().getPlayerOrException(), Mode.GLADIADOR)))
                    .then(Commands.literal("participar").executes(c -> this.joinMode(c.getSource().getPlayerOrException(), Mode.GLADIADOR)))
                    .then(Commands.literal("sair").executes(c -> {
                        this.leaveCommand(c.getSource().getPlayerOrException());
                        return 1;
                    }))
                    .then(Commands.literal("status").executes(c -> {
                        this.sendStatus(c.getSource().getPlayerOrException(), Mode.GLADIADOR);
                        return 1;
                    }))
                    .then(Commands.literal("rank").executes(c -> {
                        this.features.ranking(c.getSource().getPlayerOrException(), "points");
                        return 1;
                    }))
                    .then(Commands.literal("iniciar").requires(s -> this.isAdminSource(s)).executes(c -> this.openRegistration(Mode.GLADIADOR, false) ? 1 : 0))
                    .then(Commands.literal("cancelar").requires(s -> this.isAdminSource(s)).executes(c -> {
                        this.cancelCurrent("Evento Gladiador cancelado pela administra\u00e7\u00e3o.");
                        return 1;
                    }))
                    .then(Commands.literal("encerrar").requires(s -> this.isAdminSource(s)).executes(c -> {
                        this.cancelCurrent("Evento Gladiador encerrado pela administra\u00e7\u00e3o.");
                        return 1;
                    }))
                    .then(Commands.literal("setcampeao").requires(this::isAdminSource).then(Commands.argument("nick", StringArgumentType.word()).executes(c -> this.setChampionCommand(c.getSource(), StringArgumentType.getString(c, "nick")))))
                    .then(Commands.literal("buildarena").requires(s -> this.isAdminSource(s)).executes(c -> this.rebuildArenasCommand(c.getSource()))));
        }
        for (String hubCmd : List.of("eventos", "evento")) {
            // The hub root is also open to a console or other entity-less source with permission
            // level 2, which receives the text summary instead of a menu.
            d.register(Commands.literal(hubCmd).requires(s -> s.isPlayer() && NetworkAuth.verified(s.getPlayer()) || s.getEntity() == null && s.hasPermission(2)).executes(c -> {
                if (c.getSource().isPlayer()) {
                    this.openCentralEventos9x3(c.getSource().getPlayerOrException());
                } else {
                    c.getSource().sendSuccess(() -> Component.literal(this.summaryText()), false);
                }
                return 1;
            })
                    .then(Commands.literal("menu").requires(CommandSourceStack::isPlayer).executes(c -> {
                        this.openCentralEventos9x3(c.getSource().getPlayerOrException());
                        return 1;
                    }))
                    .then(Commands.literal("entrar").requires(CommandSourceStack::isPlayer).executes(c -> {
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        // Joins whichever mode currently has registration open, so players need
                        // not know which game is running.
                        if (this.activeMode != Mode.NONE && this.phase == Phase.REGISTRATION) {
                            return this.joinMode(p, this.activeMode);
                        }
                        this.features.send(p, "Nenhum evento de arena est\u00e1 com inscri\u00e7\u00f5es abertas agora. Pr\u00f3ximo: " + this.describeNextAutoEvent());
                        return 0;
                    }))
                    .then(Commands.literal("participar").requires(CommandSourceStack::isPlayer).executes(c -> {
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        if (this.activeMode != Mode.NONE && this.phase == Phase.REGISTRATION) {
                            return this.joinMode(p, this.activeMode);
                        }
                        this.features.send(p, "Nenhum evento de arena est\u00e1 com inscri\u00e7\u00f5es abertas agora. Pr\u00f3ximo: " + this.describeNextAutoEvent());
                        return 0;
                    }))
                    .then(Commands.literal("sair").requires(CommandSourceStack::isPlayer).executes(c -> {
                        this.leaveCommand(c.getSource().getPlayerOrException());
                        return 1;
                    }))
                    .then(Commands.literal("proximo").executes(c -> {
                        c.getSource().sendSuccess(() -> Component.literal("Pr\u00f3ximo evento autom\u00e1tico: " + this.describeNextAutoEvent()), false);
                        return 1;
                    }))
                    .then(Commands.literal("status").executes(c -> {
                        c.getSource().sendSuccess(() -> Component.literal(this.summaryText()), false);
                        return 1;
                    }))
                    .then(Commands.literal("admin").requires(this::isAdminSource).executes(c -> this.sendStaffHelp(c.getSource())))
                    .then(Commands.literal("helpstaff").requires(this::isAdminSource).executes(c -> this.sendStaffHelp(c.getSource())))
                    .then(Commands.literal("forcarproximo").requires(this::isAdminSource).executes(c -> {
                        boolean ok = this.forceNextAutoArena();
                        c.getSource().sendSuccess(() -> Component.literal(ok ? "Evento autom\u00e1tico de arena disparado!" : "J\u00e1 existe uma arena em andamento."), false);
                        return ok ? 1 : 0;
                    }))
                    .then(Commands.literal("buildarenas").requires(this::isAdminSource).executes(c -> this.rebuildArenasCommand(c.getSource()))));
        }
    }

    /**
     * Prints the staff command list and returns 1 so the command counts as successful.
     */
    private int sendStaffHelp(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("\u00a7c\u00a7lAdministra\u00e7\u00e3o \u2022 Central de Eventos:\n \u00a7c/eventos forcarproximo \u00a77- Inicia o pr\u00f3ximo evento autom\u00e1tico\n \u00a7c/eventos buildarenas \u00a77- Reconstr\u00f3i as arenas Clear Glass no Void\n \u00a7c/gladiador setcampeao <nick> \u00a77- Define o detentor da Tag [Gladiador]\n \u00a7c/sinuca iniciar \u00a78| \u00a7c/gladiador iniciar \u00a77- Abre inscri\u00e7\u00f5es manualmente"), false);
        return 1;
    }

    /**
     * Console and other entity-less sources need only permission level 2; players need both the
     * staff flag from the bridge and permission level 2.
     */
    private boolean isAdminSource(CommandSourceStack s) {
        if (s.getEntity() == null && s.hasPermission(2)) {
            return true;
        }
        return s.isPlayer() && this.features.bridge.isStaff(s.getPlayer()) && s.hasPermission(2);
    }

    /**
     * Passes force = true, so the stamp file is ignored and both arenas are rebuilt even when
     * already built.
     */
    private int rebuildArenasCommand(CommandSourceStack src) {
        ServerLevel level = this.features.server == null ? null : this.features.server.getLevel(KEY);
        if (level == null) {
            src.sendFailure(Component.literal("Dimens\u00e3o taltevan:eventos_void indispon\u00edvel."));
            return 0;
        }
        // Any build error is logged inside ensureArenasBuilt, so the success message is sent even
        // if the rebuild failed partway.
        this.ensureArenasBuilt(level, true);
        src.sendSuccess(() -> Component.literal("Arenas Sinuca (200,80,0) e Gladiador (-200,80,0) reconstru\u00eddas e seladas no Void!"), true);
        return 1;
    }

    /**
     * Builds the Sinuca panel from the current state: a join row only during Sinuca registration
     * for a player not yet inside, a leave row for session players, and an automatic-schedule row
     * plus a staff start row only while no event is active.
     */
    void menu(ServerPlayer p) {
        List<NativeMenu.Entry> rows = new ArrayList<>();
        rows.add(NativeMenu.entry(Items.SLIME_BALL, "Sinuca Infinity \u2022 Arena Void", "Voc\u00ea recebe o Taco Oficial e derruba os rivais nas 6 ca\u00e7apas!\nSeus itens ficam salvos com seguran\u00e7a e voltam ao sair.\nPr\u00eamio: 2.500,00 coins + 150 pts de Cl\u00e3 + Ranking.", null));
        if (this.activeMode == Mode.SINUCA && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
            // Seconds until registration closes, clamped at 0; for example starts - now = 45,900
            // ms gives 45 s.
            long rem = Math.max(0L, (this.starts - System.currentTimeMillis()) / 1000L);
            rows.add(NativeMenu.entry(Items.LIME_DYE, "Entrar no Camarote", "In\u00edcio em " + rem + "s \u2022 " + this.registered.size() + " no camarote\nClique para participar agora", () -> this.joinMode(p, Mode.SINUCA)));
        }
        if (this.isInSession(p.getUUID())) {
            rows.add(NativeMenu.entry(Items.RED_DYE, "Sair do Evento (/spawn)", "Restaura seu invent\u00e1rio original e leva ao /spawn", () -> this.leaveCommand(p)));
        }
        rows.add(NativeMenu.entry(Items.DIAMOND_SWORD, "Gladiador Infinity \u2022 Coliseu Void", "Combate de Cl\u00e3s e Duelo de Honra com Kits Padronizados!\nClique para abrir o painel do Gladiador", () -> this.gladiadorMenu(p)));
        if (this.activeMode == Mode.NONE) {
            rows.add(NativeMenu.entry(Items.CLOCK, "Pr\u00f3ximo Evento Autom\u00e1tico", this.describeNextAutoEvent(), null));
            if (this.features.bridge.isStaff(p) && p.hasPermissions(2)) {
                rows.add(NativeMenu.entry(Items.FIREWORK_ROCKET, "Abrir Inscri\u00e7\u00f5es \u2022 Sinuca", "Staff: abre inscri\u00e7\u00f5es de 90s para a Sinuca Infinity", () -> {
                    // Staff rights are checked again when the row is clicked, since the callback
                    // runs later than the menu was built.
                    if (this.features.bridge.isStaff(p) && p.hasPermissions(2)) {
                        this.openRegistration(Mode.SINUCA, false);
                    }
                }));
            }
        }
        rows.add(NativeMenu.entry(Items.ARROW, "Voltar", "Menu Divers\u00e3o", () -> this.features.open(p, "diversao")));
        NativeMenu.open(p, "Sinuca Infinity", rows);
    }

    /**
     * Same layout rules as menu for Gladiador, except the staff row needs no separate idle branch
     * and a row links back to the Sinuca panel.
     */
    private void gladiadorMenu(ServerPlayer p) {
        ArrayList<NativeMenu.Entry> rows = new ArrayList<NativeMenu.Entry>();
        rows.add(NativeMenu.entry(Items.DIAMOND_SWORD, "Gladiador Infinity \u2022 Coliseu Imperial", "Kits 100% padronizados, Fase de Cl\u00e3s sem fogo amigo e Duelo de Honra!\nPr\u00eamio: 5.000,00 coins + 300 pts para o Cl\u00e3 Vencedor.", null));
        if (this.activeMode == Mode.GLADIADOR && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
            long rem = Math.max(0L, (this.starts - System.currentTimeMillis()) / 1000L);
            rows.add(NativeMenu.entry(Items.LIME_DYE, "Entrar no Camarote Imperial", "In\u00edcio em " + rem + "s \u2022 " + this.registered.size() + " guerreiros inscritos", () -> this.joinMode(p, Mode.GLADIADOR)));
        }
        if (this.isInSession(p.getUUID())) {
            rows.add(NativeMenu.entry(Items.RED_DYE, "Sair do Coliseu (/spawn)", "Restaura seu invent\u00e1rio original e leva ao /spawn", () -> this.leaveCommand(p)));
        }
        if (this.activeMode == Mode.NONE && this.features.bridge.isStaff(p) && p.hasPermissions(2)) {
            rows.add(NativeMenu.entry(Items.FIREWORK_ROCKET, "Abrir Inscri\u00e7\u00f5es \u2022 Gladiador", "Staff: abre inscri\u00e7\u00f5es de 90s no Coliseu Imperial", () -> {
                if (this.features.bridge.isStaff(p) && p.hasPermissions(2)) {
                    this.openRegistration(Mode.GLADIADOR, false);
                }
            }));
        }
        rows.add(NativeMenu.entry(Items.SLIME_BALL, "Ir para Sinuca Infinity", "Ver painel da Sinuca", () -> this.menu(p)));
        rows.add(NativeMenu.entry(Items.ARROW, "Voltar", "Menu Divers\u00e3o", () -> this.features.open(p, "diversao")));
        NativeMenu.open(p, "Gladiador Infinity", rows);
    }

    private void arenasHubMenu(ServerPlayer p) {
        this.openCentralEventos9x3(p);
    }

    /**
     * Hub menu whose two arena rows change text with activeMode and phase; a click joins directly
     * while that mode's registration is open for a non-member, otherwise it opens the mode's own
     * panel.
     */
    private void openCentralEventos9x3(ServerPlayer p) {
        String sinucaStateLine;
        String nextAuto = this.describeNextAutoEvent();
        // A missing or blank champion name is shown as the "in dispute" placeholder.
        String champ = this.gladiadorChampionName != null && !this.gladiadorChampionName.isBlank() ? this.gladiadorChampionName : "Em disputa";
        if (this.activeMode == Mode.SINUCA && this.phase == Phase.REGISTRATION) {
            sinucaStateLine = "Inscri\u00e7\u00f5es Abertas \u2014 Clique para ir ao Camarote!";
        } else if (this.activeMode == Mode.SINUCA && (this.phase == Phase.COUNTDOWN || this.phase == Phase.RUNNING)) {
            sinucaStateLine = "Em Andamento (" + this.alive.size() + " na mesa)";
        } else {
            sinucaStateLine = "Disponível • Próximo horário automático";
        }
        String gladStateLine = this.activeMode == Mode.GLADIADOR && this.phase == Phase.REGISTRATION ? "Inscri\u00e7\u00f5es Abertas \u2014 Clique para ir ao Camarote!" : (this.activeMode == Mode.GLADIADOR && (this.phase == Phase.COUNTDOWN || this.phase == Phase.RUNNING) ? "Em Andamento (" + this.alive.size() + " em combate)" : "Disponível • Próximo horário automático");
        List<NativeMenu.Entry> rows = new ArrayList<NativeMenu.Entry>();
        rows.add(NativeMenu.entry(Items.NETHER_STAR, "Agenda Oficial de Eventos", "Pr\u00f3ximo hor\u00e1rio: " + nextAuto + "\nSeus itens ficam 100% salvos ao entrar nas arenas", null));
        // The container is closed before joinMode so the player is teleported and re-kitted with
        // no menu open.
        rows.add(NativeMenu.entry(Items.SLIME_BALL, "Sinuca Infinity", sinucaStateLine + "\nPr\u00eamio: 2.500 Coins + 150 pts de Cl\u00e3 + Ranking\nClique para participar ou abrir /sinuca", () -> {
            if (this.activeMode == Mode.SINUCA && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
                p.closeContainer();
                this.joinMode(p, Mode.SINUCA);
            } else {
                this.menu(p);
            }
        }));
        rows.add(NativeMenu.entry(Items.DIAMOND_SWORD, "Gladiador Infinity", gladStateLine + "\nPr\u00eamio: 5.000 Coins + 300 pts Cl\u00e3 + Tag [Gladiador]\nCampe\u00e3o Atual: " + champ, () -> {
            if (this.activeMode == Mode.GLADIADOR && this.phase == Phase.REGISTRATION && !this.isInSession(p.getUUID())) {
                p.closeContainer();
                this.joinMode(p, Mode.GLADIADOR);
            } else {
                this.gladiadorMenu(p);
            }
        }));
        // The quiz, word and ranking rows only open the points ranking; those events are not run
        // by this class.
        rows.add(NativeMenu.entry(Items.BOOK, "Quiz Infinity", "Perguntas de Minecraft, Mods ATM10 e L\u00f3gica no chat!\nPr\u00eamio: Coins + 150 pts de Cl\u00e3 + Ranking\nUse /responder durante o Quiz", () -> this.features.ranking(p, "points")));
        rows.add(NativeMenu.entry(Items.PAPER, "Responda a Palavra", "Seja o mais r\u00e1pido a digitar o desafio anunciado no chat!\nPr\u00eamio: Coins + 150 pts de Cl\u00e3 + Ranking", () -> this.features.ranking(p, "points")));
        rows.add(NativeMenu.entry(Items.GOLD_INGOT, "Bol\u00e3o & Ranking Geral", "Detentor atual da Tag [Gladiador]: " + champ + "\nClique para abrir o Ranking Oficial de Eventos", () -> this.features.ranking(p, "points")));
        if (this.isInSession(p.getUUID())) {
            rows.add(NativeMenu.entry(Items.RED_DYE, "Sair do Evento (/spawn)", "Restaura 100% do seu invent\u00e1rio original e volta ao /spawn", () -> {
                p.closeContainer();
                this.leaveCommand(p);
            }));
        }
        rows.add(NativeMenu.entry(Items.ARROW, "Voltar", "Menu Divers\u00e3o & Progress\u00e3o", () -> this.features.open(p, "diversao")));
        NativeMenu.open(p, "Central de Eventos", rows);
    }

    /**
     * Builds a display stack with a non-italic name, hides the extra tooltip, and adds non-italic
     * lore lines only when the list is non-null and non-empty.
     */
    private static ItemStack makeGuiItem(Item icon, String title, List<String> loreLines) {
        ItemStack stack = new ItemStack(icon);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(title).withStyle(s -> s.withItalic(false)));
        stack.set(DataComponents.HIDE_ADDITIONAL_TOOLTIP, Unit.INSTANCE);
        if (loreLines != null && !loreLines.isEmpty()) {
            ArrayList<Component> comps = new ArrayList<Component>(loreLines.size());
            for (String line : loreLines) {
                comps.add(Component.literal(line).withStyle(s -> s.withItalic(false)));
            }
            stack.set(DataComponents.LORE, new ItemLore(comps));
        }
        return stack;
    }

    /**
     * Shortcut that opens a manual Sinuca registration.
     */
    private boolean start() {
        return this.openRegistration(Mode.SINUCA, false);
    }

    private int join(ServerPlayer p) {
        return this.joinMode(p, Mode.SINUCA);
    }

    /**
     * Opens a 90-second registration for one mode and resets every per-event collection and flag.
     * It returns false without side effects when the server is missing, an event is already
     * active, or the void dimension is not loaded.
     */
    private boolean openRegistration(Mode mode, boolean fromAutoScheduler) {
        if (this.features.server == null || this.activeMode != Mode.NONE || this.phase != Phase.IDLE) {
            return false;
        }
        ServerLevel level = this.features.server.getLevel(KEY);
        if (level == null) {
            return false;
        }
        // With force = false this builds the arenas only when the stamp file is missing.
        this.ensureArenasBuilt(level, false);
        this.activeMode = mode;
        this.phase = Phase.REGISTRATION;
        // Automatic openings reuse the id already announced in the three-minute warning; manual
        // and forced openings get a fresh random id.
        this.eventId = fromAutoScheduler && this.scheduledEventId != null ? this.scheduledEventId : UUID.randomUUID().toString();
        this.starts = System.currentTimeMillis() + 90000L;
        // Provisional deadline of 6 minutes after the start; beginMatch replaces it with the real
        // one.
        this.ends = this.starts + 360000L;
        this.registered.clear();
        this.alive.clear();
        this.spectators.clear();
        this.names.clear();
        this.lastPushAt.clear();
        this.lastDamager.clear();
        this.lastDamageAt.clear();
        this.allyWarnAt.clear();
        this.regMarksAnnounced.clear();
        this.honorDuelUnlocked = false;
        this.clanVictoryAwarded = false;
        this.lastCountdownSecondAnnounced = -1L;
        // Refreshes players and running from the sets that were just cleared.
        this.syncLegacyFields();
        if (mode == Mode.SINUCA) {
            this.features.say("\u00a7b\u00a7lSINUCA INFINITY \u00a78\u00bb \u00a7fInscri\u00e7\u00f5es abertas no Camarote Panor\u00e2mico! Use \u00a7b/sinuca entrar \u00a7f(90s \u2022 Pr\u00eamio: \u00a7a2.500,00 coins + 150 pts Cl\u00e3\u00a7f).");
            // The numbers 16 and 32 are the capacities joinMode enforces for Sinuca and Gladiador.
            Sinuca.emitLifecycle(this.eventId, "sinuca", "Sinuca Infinity", "Arena oficial no Void onde voc\u00ea recebe o Taco Oficial e derruba os rivais nas ca\u00e7apas!", "/sinuca entrar", "registration", System.currentTimeMillis(), this.starts, 16, List.of(), "[]", "2.500,00 coins + 150 pts de Cl\u00e3");
        } else {
            this.features.say("\u00a76\u00a7lGLADIADOR INFINITY \u00a78\u00bb \u00a7fOs port\u00f5es do Coliseu Imperial se abriram! Use \u00a7e/gladiador entrar \u00a7f(90s \u2022 Kits Padronizados \u2022 Pr\u00eamio: \u00a7a5.000,00 coins + 300 pts Cl\u00e3\u00a7f).");
            Sinuca.emitLifecycle(this.eventId, "gladiador", "Gladiador Infinity", "Combate \u00e9pico no Coliseu Void com Kits Padronizados, Fase de Cl\u00e3s e Duelo de Honra!", "/gladiador entrar", "registration", System.currentTimeMillis(), this.starts, 32, List.of(), "[]", "5.000,00 coins + 300 pts de Cl\u00e3");
        }
        return true;
    }

    /**
     * Entry checks run in a fixed order: verified player, not already in a session, matching mode
     * with registration open, capacity (16 for Sinuca, 32 for Gladiador), awake and alive, no
     * snapshot left on disk by an earlier failed restore, dimension loaded. It returns 1 on success
     * and 0 otherwise.
     */
    private int joinMode(ServerPlayer p, Mode requested) {
        if (p == null || !NetworkAuth.verified(p)) {
            return 0;
        }
        if (this.isInSession(p.getUUID())) {
            this.features.send(p, "Voc\u00ea j\u00e1 est\u00e1 dentro da arena! Use /evento sair caso queira voltar ao /spawn.");
            return 0;
        }
        // Both the mode and the phase must match, so /sinuca entrar during a Gladiador
        // registration is refused with the next automatic slot shown.
        if (this.activeMode != requested || this.phase != Phase.REGISTRATION) {
            String cmd = requested == Mode.GLADIADOR ? "/gladiador entrar" : "/sinuca entrar";
            this.features.send(p, "As inscri\u00e7\u00f5es para este evento n\u00e3o est\u00e3o abertas agora (" + cmd + "). Pr\u00f3ximo: " + this.describeNextAutoEvent());
            return 0;
        }
        // Capacity counts registered players only; for example the 17th Sinuca join is refused
        // once 16 are registered.
        int cap = requested == Mode.GLADIADOR ? 32 : 16;
        if (this.registered.size() >= cap) {
            this.features.send(p, "A arena j\u00e1 atingiu a capacidade m\u00e1xima de " + cap + " participantes!");
            return 0;
        }
        if (p.isSleeping() || p.isDeadOrDying()) {
            this.features.send(p, "Saia da cama e esteja vivo antes de entrar no evento.");
            return 0;
        }
        // Saving a new snapshot would replace the stored file, so an earlier event's unrestored
        // items would be lost; the join is refused until they are recovered.
        if (this.hasSnapshotOnDisk(p.getUUID())) {
            this.features.send(p, "Voc\u00ea ainda tem itens guardados de um evento anterior! Use /evento sair para recuper\u00e1-los antes de entrar.");
            return 0;
        }
        ServerLevel level = this.features.server.getLevel(KEY);
        if (level == null) {
            this.features.send(p, "Dimens\u00e3o de eventos temporariamente indispon\u00edvel.");
            return 0;
        }
        // Makes sure the arena exists before the player is moved into it.
        this.ensureArenasBuilt(level, false);
        // Dismounts first because the teleport moves only the player.
        if (p.isPassenger()) {
            p.stopRiding();
        }
        // The snapshot must be written before prepareNeutralPlayer wipes the inventory; if the
        // write fails nothing has been cleared yet and the join is aborted.
        if (!this.savePlayerSnapshot(p)) {
            this.features.send(p, "N\u00e3o foi poss\u00edvel salvar seu invent\u00e1rio com seguran\u00e7a; entrada abortada.");
            return 0;
        }
        this.prepareNeutralPlayer(p);
        this.registered.add(p.getUUID());
        this.names.put(p.getUUID(), p.getGameProfile().getName());
        this.syncLegacyFields();
        // The player is already in registered here, which would make the travel guard cancel the
        // trip; safeTeleport marks the move as internal so it passes.
        this.teleportToCamarote(p, level, requested);
        String exitCmd = requested == Mode.GLADIADOR ? "/gladiador sair" : "/sinuca sair";
        String tag = Sinuca.resolveClanTag(p.getUUID(), p.getGameProfile().getName());
        String clanInfo = tag != null ? " \u00a78[Cl\u00e3 \u00a76" + tag + "\u00a78]" : "";
        this.features.send(p, "\u00a7aInscri\u00e7\u00e3o confirmada" + clanInfo + "\u00a7a! Seus itens foram guardados com seguran\u00e7a. Aguarde no Camarote Panor\u00e2mico (ou use \u00a7e" + exitCmd + " \u00a7apara voltar ao /spawn).");
        return 1;
    }

    /**
     * Players outside the session but with a snapshot file or a pending return entry are restored
     * anyway, which recovers items left after a crash or a failed earlier restore.
     */
    private void leaveCommand(ServerPlayer p) {
        if (!this.isInSession(p.getUUID())) {
            if (!this.hasSnapshotOnDisk(p.getUUID()) && !this.returns().has(p.getUUID().toString())) {
                this.features.send(p, "Voc\u00ea n\u00e3o est\u00e1 participando de nenhum evento no momento.");
                return;
            }
            this.restoreAndTeleportSpawn(p);
            this.features.send(p, "Seu invent\u00e1rio foi restaurado e voc\u00ea retornou ao /spawn.");
            return;
        }
        this.leave(p);
    }

    /**
     * Removes the player from every set, restores items at spawn, and, if the player was still
     * competing in a running match, announces the departure and re-checks for a winner.
     */
    void leave(ServerPlayer p) {
        UUID id = p.getUUID();
        // Captured before the sets change, since afterwards the player is no longer in alive.
        boolean wasAliveRunning = this.phase == Phase.RUNNING && this.alive.contains(id);
        Mode modeBefore = this.activeMode;
        this.registered.remove(id);
        this.alive.remove(id);
        this.spectators.remove(id);
        this.syncLegacyFields();
        this.restoreAndTeleportSpawn(p);
        this.features.send(p, "\u00a7aVoc\u00ea saiu do evento! Seus itens originais foram restaurados no \u00a7b/spawn\u00a7a.");
        // The announcement and victory check run only if the same match is still running after the
        // restore.
        if (wasAliveRunning && this.activeMode == modeBefore && this.phase == Phase.RUNNING) {
            this.features.say("\u00a7e" + p.getGameProfile().getName() + " \u00a77saiu da disputa! Restam \u00a7b" + this.alive.size() + " \u00a77na arena.");
            this.evaluateVictoryOrClanPhase();
        }
    }

    /**
     * Same removal and restore as leave, but without a message to the departing player; nothing
     * happens for players outside the session.
     */
    void logout(ServerPlayer p) {
        UUID id = p.getUUID();
        if (!this.isInSession(id)) {
            return;
        }
        // Captured before removal so a disconnect mid-match can trigger the remaining-players
        // check.
        boolean wasAliveRunning = this.phase == Phase.RUNNING && this.alive.contains(id);
        this.registered.remove(id);
        this.alive.remove(id);
        this.spectators.remove(id);
        this.syncLegacyFields();
        this.restoreAndTeleportSpawn(p);
        if (wasAliveRunning && this.phase == Phase.RUNNING) {
            this.features.say("\u00a7c" + p.getGameProfile().getName() + " \u00a77desconectou e foi desclassificado! Restam \u00a7b" + this.alive.size() + " \u00a77na arena.");
            this.evaluateVictoryOrClanPhase();
        }
    }

    /**
     * Restores leftover items for players outside the session. A non-staff player found in the
     * void dimension with nothing to restore is only teleported to spawn.
     */
    void recover(ServerPlayer p) {
        if (p == null || this.isInSession(p.getUUID())) {
            return;
        }
        if (this.hasSnapshotOnDisk(p.getUUID()) || this.returns().has(p.getUUID().toString())) {
            this.restoreAndTeleportSpawn(p);
            this.features.send(p, "\u00a7aSeus itens do evento anterior foram restaurados automaticamente no /spawn!");
        } else if (p.level().dimension().equals(KEY) && !this.features.bridge.isStaff(p)) {
            // Keeps non-staff players from staying in the arena dimension outside any event.
            this.teleportToMainSpawn(p);
        }
    }

    private void returnPlayer(ServerPlayer p) {
        this.restoreAndTeleportSpawn(p);
    }

    /**
     * Per-call driver: a one-time arena check, the automatic scheduler, containment every fifth
     * call, then the phase logic. It returns early when there is no server or no active event.
     */
    void tick() {
        if (this.features.server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        ++this.tickCounter;
        // The arena check waits until the 40th call and then runs once, so it happens shortly
        // after startup rather than on the first call.
        if (!this.arenasVerified && this.tickCounter >= 40) {
            this.arenasVerified = true;
            ServerLevel level = this.features.server.getLevel(KEY);
            if (level != null) {
                this.ensureArenasBuilt(level, false);
            }
        }
        // Runs before the active-event check so automatic slots are counted and warned about even
        // while idle.
        this.tickAutoScheduler(now);
        if (this.activeMode == Mode.NONE || this.phase == Phase.IDLE) {
            return;
        }
        // Containment runs on every fifth call to limit the cost of iterating players and checking
        // positions.
        if (this.tickCounter % 5 == 0) {
            this.enforceContainment();
        }
        if (this.phase == Phase.REGISTRATION) {
            long remSec = Math.max(0L, (this.starts - now) / 1000L);
            // Integer division means any remainder between 60.0 and 60.999 seconds reads as 60;
            // the set add makes each mark announce once per registration.
            if ((remSec == 60L || remSec == 30L || remSec == 15L) && this.regMarksAnnounced.add((int)remSec)) {
                String cmd = this.activeMode == Mode.GLADIADOR ? "/gladiador entrar" : "/sinuca entrar";
                String title = this.activeMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
                this.features.say("\u00a7e" + title + " \u00a78\u00bb \u00a7fCome\u00e7a em \u00a7b" + remSec + "s \u00a77(" + this.registered.size() + " no camarote) \u2022 Use \u00a7e" + cmd);
            }
            if (now >= this.starts) {
                // Fewer than two registrants at the deadline cancels the event and restores
                // everyone who joined.
                if (this.registered.size() < 2) {
                    String title = this.activeMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
                    this.features.say("\u00a7c" + title + " cancelado: s\u00e3o necess\u00e1rios pelo menos 2 participantes. Todos voltaram ao /spawn.");
                    this.cancelCurrent("Participantes insuficientes (m\u00ednimo 2).");
                    return;
                }
                // Reuses starts as the countdown deadline 10 seconds ahead.
                this.phase = Phase.COUNTDOWN;
                this.starts = now + 10000L;
                this.lastCountdownSecondAnnounced = -1L;
                this.features.say("\u00a76\u00a7lINSCRI\u00c7\u00d5ES ENCERRADAS! \u00a7f" + this.registered.size() + " participantes confirmados! Descida para a arena em \u00a7e10 segundos\u00a7f...");
                return;
            }
            return;
        }
        if (this.phase == Phase.COUNTDOWN) {
            // Rounds up so 4.2 s left reads as 5; only 5, 3, 2 and 1 are announced, each once.
            long secLeft = (long)Math.ceil((this.starts - now) / 1000.0);
            if (secLeft != this.lastCountdownSecondAnnounced && (secLeft == 5L || secLeft == 3L || secLeft == 2L || secLeft == 1L)) {
                this.lastCountdownSecondAnnounced = secLeft;
                this.features.say("\u00a7eIniciando em \u00a76\u00a7l" + secLeft + "\u00a7e...");
            }
            if (now >= this.starts) {
                this.beginMatch(now);
            }
            return;
        }
        if (this.phase == Phase.RUNNING) {
            // The deadline is checked before the victory check, so a match still running at its
            // deadline is cancelled with no winner.
            if (now >= this.ends) {
                String title = this.activeMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
                this.features.say("\u00a7e" + title + " encerrado por limite de tempo! Todos os participantes retornaram ao /spawn.");
                this.cancelCurrent("Tempo limite atingido sem vencedor \u00fanico.");
                return;
            }
            this.evaluateVictoryOrClanPhase();
        }
    }

    /**
     * Warns at 3, 2 and 1 minutes before the next automatic slot and opens it when due, but only
     * while nothing else is running and EventSchedulePolicy allows that kind now.
     */
    private void tickAutoScheduler(long now) {
        // A chat event counts as busy whenever its description does not start with the idle text
        // "Nenhum evento ativo".
        boolean chatEventBusy = this.features.events != null && !this.features.events.description().startsWith("Nenhum evento ativo");
        if (this.activeMode != Mode.NONE || chatEventBusy) {
            // While busy, the slot is pushed to at least 4 minutes away; for example a slot due in
            // 100 s moves to now + 240 s, while one due in 10 minutes is left alone. Warnings are
            // reset so they repeat for the new time.
            if (this.nextAutoTriggerMs - now < 240000L) {
                this.nextAutoTriggerMs = now + 240000L;
                this.autoWarnMinutes.clear();
            }
            return;
        }
        Mode nextMode = this.peekNextAutoMode();
        String title = nextMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
        String kind = nextMode == Mode.GLADIADOR ? "gladiador" : "sinuca";
        String cmd = nextMode == Mode.GLADIADOR ? "/gladiador entrar" : "/sinuca entrar";
        // Seconds until the slot, without clamping, so it goes negative once the slot is overdue.
        long remSec = (this.nextAutoTriggerMs - now) / 1000L;
        int online = this.features.server.getPlayerCount();
        // Eligibility depends on the mode kind, the time and the online count; an ineligible slot
        // gets no warnings and opens nothing.
        boolean eligible = EventSchedulePolicy.allowed(kind, now, online);
        if (eligible) {
            // Each window is 10 seconds wide (180 down to 171 seconds, and so on) so a check that
            // runs often cannot miss it, and the set add makes each warning fire once.
            if (remSec <= 180L && remSec > 170L && this.autoWarnMinutes.add(3)) {
                this.features.say("\u00a7e\u00a7l[EVENTO AUTOM\u00c1TICO] \u00a7f" + title + " \u00a77abre inscri\u00e7\u00f5es em \u00a7b3 minutos\u00a77! Prepare-se (\u00a7e" + cmd + "\u00a77).");
                if (this.scheduledEventId == null) {
                    this.scheduledEventId = UUID.randomUUID().toString();
                }
                // The scheduled lifecycle record spans from the slot time to 10 minutes after it.
                Sinuca.emitLifecycle(this.scheduledEventId, kind, title, "Evento autom\u00e1tico agendado em 3 minutos no ATM10 SKY!", cmd, "scheduled", this.nextAutoTriggerMs, this.nextAutoTriggerMs + 600000L, nextMode == Mode.GLADIADOR ? 32 : 16, List.of(), "[]", "Coins + Pontos de Cl\u00e3 + Ranking");
            } else if (remSec <= 120L && remSec > 110L && this.autoWarnMinutes.add(2)) {
                this.features.say("\u00a7e\u00a7l[EVENTO AUTOM\u00c1TICO] \u00a7f" + title + " \u00a77abre inscri\u00e7\u00f5es em \u00a7b2 minutos\u00a77! (\u00a7e" + cmd + "\u00a77)");
            } else if (remSec <= 60L && remSec > 50L && this.autoWarnMinutes.add(1)) {
                this.features.say("\u00a7e\u00a7l[EVENTO AUTOM\u00c1TICO] \u00a7f" + title + " \u00a77abre inscri\u00e7\u00f5es em \u00a7b1 minuto\u00a77! (\u00a7e" + cmd + "\u00a77)");
            }
        }
        // When a slot comes due, the rotation advances and the next slot is set 90 minutes
        // (5,400,000 ms) ahead whether or not it was eligible, so an ineligible slot is skipped
        // and the next slot is the other mode.
        if (now >= this.nextAutoTriggerMs) {
            this.autoRotationIdx = (this.autoRotationIdx + 1) % 2;
            this.nextAutoTriggerMs = now + 5400000L;
            this.autoWarnMinutes.clear();
            if (eligible) {
                this.openRegistration(nextMode, true);
            }
            // Replaced only after openRegistration has copied the old id into eventId.
            this.scheduledEventId = UUID.randomUUID().toString();
        }
    }

    /**
     * Even rotation index means Sinuca, odd means Gladiador.
     */
    private Mode peekNextAutoMode() {
        return this.autoRotationIdx % 2 == 0 ? Mode.SINUCA : Mode.GLADIADOR;
    }

    /**
     * Formats the next automatic slot as minutes and seconds, clamped at zero; for example 125 s
     * remaining gives "2m 5s".
     */
    private String describeNextAutoEvent() {
        Mode nextMode = this.peekNextAutoMode();
        String title = nextMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
        long rem = Math.max(0L, (this.nextAutoTriggerMs - System.currentTimeMillis()) / 1000L);
        return title + " em " + rem / 60L + "m " + rem % 60L + "s";
    }

    /**
     * Consumes the upcoming rotation slot immediately and restarts the 90-minute timer. It passes
     * false to openRegistration, so the event gets a fresh id instead of the pre-announced one.
     */
    private boolean forceNextAutoArena() {
        if (this.activeMode != Mode.NONE) {
            return false;
        }
        Mode nextMode = this.peekNextAutoMode();
        this.autoRotationIdx = (this.autoRotationIdx + 1) % 2;
        this.nextAutoTriggerMs = System.currentTimeMillis() + 5400000L;
        this.autoWarnMinutes.clear();
        return this.openRegistration(nextMode, false);
    }

    private String phaseLabelPtBr(Phase p) {
        if (p == Phase.REGISTRATION) {
            return "INSCRI\u00c7\u00d5ES ABERTAS";
        }
        if (p == Phase.COUNTDOWN) {
            return "INICIANDO";
        }
        if (p == Phase.RUNNING) {
            return "EM ANDAMENTO";
        }
        return "DISPON\u00cdVEL";
    }

    /**
     * With no active event both games are listed as available with the next automatic slot;
     * otherwise it shows the mode, a phase label and the three set sizes. The champion appears
     * either way.
     */
    private String summaryText() {
        String champ = this.gladiadorChampionName != null && !this.gladiadorChampionName.isBlank() ? this.gladiadorChampionName : "Em disputa";
        if (this.activeMode == Mode.NONE) {
            return "Sinuca Infinity: DISPON\u00cdVEL \u2022 Gladiador Infinity: DISPON\u00cdVEL (Campe\u00e3o [Gladiador]: " + champ + ") \u2022 Pr\u00f3ximo autom\u00e1tico: " + this.describeNextAutoEvent();
        }
        String name = this.activeMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
        return name + " [" + this.phaseLabelPtBr(this.phase) + "] \u2022 Inscritos: " + this.registered.size() + " \u2022 Em disputa: " + this.alive.size() + " \u2022 Camarote: " + this.spectators.size() + " \u2022 Campe\u00e3o [Gladiador]: " + champ;
    }

    private void sendStatus(ServerPlayer p, Mode mode) {
        if (this.activeMode != mode) {
            this.features.send(p, this.summaryText());
            return;
        }
        this.features.send(p, this.summaryText());
    }

    /**
     * Turns the registrants who are still online into competitors, kits them and places them in
     * the arena. Offline registrants are dropped, and fewer than two present cancels the event.
     */
    private void beginMatch(long now) {
        ServerLevel level = this.features.server.getLevel(KEY);
        if (level == null) {
            this.cancelCurrent("Dimens\u00e3o eventos_void indispon\u00edvel.");
            return;
        }
        ArrayList<ServerPlayer> ready = new ArrayList<ServerPlayer>();
        // Iterates over a copy because offline players are removed from registered during the
        // loop.
        for (UUID id : new ArrayList<UUID>(this.registered)) {
            ServerPlayer p = this.features.server.getPlayerList().getPlayer(id);
            if (p != null) {
                ready.add(p);
                continue;
            }
            this.registered.remove(id);
        }
        if (ready.size() < 2) {
            this.cancelCurrent("Participantes insuficientes na largada.");
            return;
        }
        this.phase = Phase.RUNNING;
        // Gladiador matches last 480,000 ms (8 minutes) and Sinuca matches 300,000 ms (5 minutes).
        this.ends = now + (this.activeMode == Mode.GLADIADOR ? 480000 : 300000);
        this.alive.clear();
        if (this.activeMode == Mode.SINUCA) {
            int n = ready.size();
            for (int i = 0; i < n; ++i) {
                ServerPlayer p = ready.get(i);
                this.alive.add(p.getUUID());
                this.prepareNeutralPlayer(p);
                this.giveSinucaCueStick(p);
                // Sinuca players are spaced evenly on an ellipse with radius 6 along x and 11
                // along z around (200.5, 0.5); for example with n = 4, i = 1 gives an angle of
                // pi/2 and the point (200.5, 11.5).
                double ang = Math.PI * 2 * i / Math.max(1, n);
                double tx = 200.5 + Math.cos(ang) * 6.0;
                double tz = 0.5 + Math.sin(ang) * 11.0;
                // Yaw that faces the table centre; for the point (206.5, 0.5), atan2(-6, 0) is -90
                // degrees, plus 180 gives 90, which faces toward -x.
                float yaw = (float)Math.toDegrees(Math.atan2(200.5 - tx, tz - 0.5)) + 180.0f;
                this.safeTeleport(p, level, tx, 81.0, tz, yaw, 0.0f);
            }
            this.syncLegacyFields();
            this.features.say("\u00a7b\u00a7lVALENDO NA SINUCA INFINITY! \u00a7fEmpurre os advers\u00e1rios nas 6 ca\u00e7apas com o Taco Oficial! (\u00a7e/sinuca sair \u00a7fpara voltar ao /spawn)");
            Sinuca.emitLifecycle(this.eventId, "sinuca", "Sinuca Infinity", "Disputa em andamento na Mesa Oficial do Void!", "/sinuca entrar", "running", now, this.ends, 16, new ArrayList<>(this.names.values()), "[]", "2.500,00 coins + 150 pts de Cl\u00e3");
        } else {
            // players of the same clan share a spawn sector; clanless players get one each
            Map<String, List<ServerPlayer>> groups = new LinkedHashMap<>();
            // Each clanless player gets a unique SOLO key, so they never share a spawn group.
            int soloIdx = 0;
            for (ServerPlayer p : ready) {
                String tag = Sinuca.resolveClanTag(p.getUUID(), p.getGameProfile().getName());
                String key = tag != null && !tag.isBlank() ? "CLAN:" + tag : "SOLO:" + ++soloIdx;
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(p);
            }
            int sector = 0;
            for (List<ServerPlayer> grp : groups.values()) {
                // Groups get sectors 45 degrees apart on a radius-16 circle around (-199.5, 0.5);
                // with more than eight groups the sector index wraps, so the ninth group shares
                // sector 0.
                double baseAng = Math.PI * 2 * (sector % 8) / 8.0;
                ++sector;
                for (int j = 0; j < grp.size(); ++j) {
                    ServerPlayer p = grp.get(j);
                    this.alive.add(p.getUUID());
                    this.prepareNeutralPlayer(p);
                    this.giveGladiatorKit(p);
                    // Members of a group are spread 0.14 rad apart around the sector angle; a
                    // group of 3 gets offsets -0.14, 0 and +0.14.
                    double spread = (j - (grp.size() - 1) / 2.0) * 0.14;
                    double ang = baseAng + spread;
                    double tx = -199.5 + Math.cos(ang) * 16.0;
                    double tz = 0.5 + Math.sin(ang) * 16.0;
                    // Yaw facing the arena centre; for sector 0 at (-183.5, 0.5), atan2(16, -0.0)
                    // is 90 degrees, which faces toward -x.
                    float yaw = (float)Math.toDegrees(Math.atan2(tx - -199.5, -(tz - 0.5)));
                    this.safeTeleport(p, level, tx, 81.0, tz, yaw, 0.0f);
                }
            }
            this.syncLegacyFields();
            this.features.say("\u00a76\u00a7lCOMBATE INICIADO NO COLISEU IMPERIAL! \u00a7fAlian\u00e7as de Cl\u00e3 protegidas contra fogo amigo at\u00e9 restar um \u00fanico Cl\u00e3!");
            Sinuca.emitLifecycle(this.eventId, "gladiador", "Gladiador Infinity", "Batalha em andamento no Coliseu Imperial do Void!", "/gladiador entrar", "running", now, this.ends, 32, new ArrayList<>(this.names.values()), "[]", "5.000,00 coins + 300 pts de Cl\u00e3");
            // Checked right away so a match that starts with only one clan present unlocks the
            // honor duel at once.
            this.evaluateVictoryOrClanPhase();
        }
    }

    /**
     * Keeps every session player in survival without flight. Competitors in a running match are
     * held inside the arena bounds, with Sinuca pocket falls eliminated, and everyone else is
     * healed, fed and kept in the camarote.
     */
    private void enforceContainment() {
        ServerLevel level = this.features.server.getLevel(KEY);
        if (level == null) {
            return;
        }
        // Iterates over a snapshot of the union because eliminateToCamarote changes the sets while
        // the loop runs; the isInSession check skips anyone removed in the meantime.
        LinkedHashSet<UUID> all = new LinkedHashSet<UUID>();
        all.addAll(this.registered);
        all.addAll(this.alive);
        all.addAll(this.spectators);
        for (UUID id : all) {
            ServerPlayer p = this.features.server.getPlayerList().getPlayer(id);
            if (p == null || !this.isInSession(id)) continue;
            if (p.isPassenger()) {
                p.stopRiding();
            }
            // Overrides any game mode change made by other code while the player is in the event.
            if (p.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) {
                p.setGameMode(GameType.SURVIVAL);
            }
            if (p.getAbilities().mayfly || p.getAbilities().flying) {
                p.getAbilities().mayfly = false;
                p.getAbilities().flying = false;
                p.onUpdateAbilities();
            }
            if (this.phase == Phase.RUNNING && this.alive.contains(id)) {
                if (this.activeMode == Mode.SINUCA) {
                    // The table surface is at y 80 and players stand at 81, so dropping below 78.6
                    // means the player fell through a pocket opening.
                    if (p.level().dimension().equals(KEY) && p.getY() < 78.6) {
                        this.eliminateToCamarote(p, "foi enca\u00e7apado");
                        continue;
                    }
                    // A competitor found outside the arena box, or in another dimension, is sent
                    // back to the table centre.
                    if (p.level().dimension().equals(KEY) && Sinuca.isInsideSinucaArena(p.getX(), p.getY(), p.getZ())) continue;
                    this.safeTeleport(p, level, 200.5, 81.0, 0.5, 0.0f, 0.0f);
                    continue;
                }
                if (this.activeMode != Mode.GLADIADOR || p.level().dimension().equals(KEY) && Sinuca.isInsideGladiadorArena(p.getX(), p.getY(), p.getZ())) continue;
                this.safeTeleport(p, level, -199.5, 81.0, 0.5, 0.0f, 0.0f);
                continue;
            }
            // Registrants waiting for the start and spectators are kept at full health and food.
            p.setHealth(p.getMaxHealth());
            p.getFoodData().setFoodLevel(20);
            if (this.activeMode == Mode.SINUCA) {
                if (p.level().dimension().equals(KEY) && Sinuca.isInsideSinucaCamarote(p.getX(), p.getY(), p.getZ())) continue;
                this.teleportToCamarote(p, level, Mode.SINUCA);
                continue;
            }
            if (this.activeMode != Mode.GLADIADOR || p.level().dimension().equals(KEY) && Sinuca.isInsideGladiadorCamarote(p.getX(), p.getY(), p.getZ())) continue;
            this.teleportToCamarote(p, level, Mode.GLADIADOR);
        }
    }

    /**
     * Box around the Sinuca spectator room; the camarote teleport target (200.5, 90, -25.5) lies
     * inside it.
     */
    private static boolean isInsideSinucaCamarote(double x, double y, double z) {
        return x >= 191.7 && x <= 209.3 && y >= 89.5 && y <= 94.2 && z >= -29.3 && z <= -20.7;
    }

    /**
     * Box around the Sinuca table, walls and pockets; its lower bound 73.5 reaches the pocket
     * bottoms at y 73.
     */
    private static boolean isInsideSinucaArena(double x, double y, double z) {
        return x >= 188.3 && x <= 212.7 && y >= 73.5 && y <= 96.5 && z >= -21.7 && z <= 22.7;
    }

    /**
     * Box around the Gladiador spectator room; the camarote target (-199.5, 90, -20) lies inside
     * it.
     */
    private static boolean isInsideGladiadorCamarote(double x, double y, double z) {
        return x >= -207.3 && x <= -191.7 && y >= 89.5 && y <= 94.2 && z >= -23.3 && z <= -15.7;
    }

    private static boolean isInsideGladiadorArena(double x, double y, double z) {
        // The y band 80.5 to 100.5 starts just above the floor at y 80.
        double dx = x - -199.5;
        double dz = z - 0.5;
        // A 26.2-block radius around the Gladiador centre (-199.5, 0.5).
        return dx * dx + dz * dz <= 26.2 * 26.2 && y >= 80.5 && y <= 100.5;
    }

    /**
     * Moves a competitor to the spectators, wipes the kit, sends them to the camarote, announces
     * the elimination and re-checks for a winner.
     */
    private void eliminateToCamarote(ServerPlayer victim, String reason) {
        UUID id = victim.getUUID();
        // Returns early for anyone not in alive, so a player hit by both containment and a damage
        // event in the same moment is eliminated only once.
        if (!this.alive.remove(id)) {
            return;
        }
        this.spectators.add(id);
        this.syncLegacyFields();
        // Clears the inventory so an eliminated player keeps no kit items; the real items stay in
        // the snapshot file.
        this.prepareNeutralPlayer(victim);
        ServerLevel level = this.features.server.getLevel(KEY);
        if (level != null) {
            this.teleportToCamarote(victim, level, this.activeMode);
        }
        String exitCmd = this.activeMode == Mode.GLADIADOR ? "/gladiador sair" : "/sinuca sair";
        this.features.send(victim, "\u00a7cVoc\u00ea foi eliminado! \u00a77Continue assistindo do Camarote Panor\u00e2mico ou digite \u00a7e" + exitCmd + " \u00a77para voltar ao \u00a7b/spawn\u00a77.");
        this.features.say("\u00a7f" + victim.getGameProfile().getName() + " \u00a7c" + reason + "! \u00a77Restam \u00a7e" + this.alive.size() + " \u00a77na disputa.");
        this.evaluateVictoryOrClanPhase();
    }

    /**
     * In Gladiador, when two or more survivors all share one clan, it unlocks the honor duel once,
     * records the clan win, and heals them. Otherwise, once one player or none remains, it ends
     * the match with that winner or with null.
     */
    private void evaluateVictoryOrClanPhase() {
        String soleClan;
        if (this.phase != Phase.RUNNING) {
            return;
        }
        // Example: alive holds A and B of clan X, so the duel unlocks; later B is eliminated,
        // alive has size 1, and stop(A) pays A.
        if (this.activeMode == Mode.GLADIADOR && this.alive.size() >= 2 && !this.honorDuelUnlocked && (soleClan = this.findSoleSurvivingClan()) != null) {
            this.honorDuelUnlocked = true;
            if (!this.clanVictoryAwarded) {
                this.clanVictoryAwarded = true;
                // The MVP is simply the earliest inserted survivor in alive, following the spawn
                // grouping order, not a kill count.
                UUID mvp = this.alive.iterator().next();
                Sinuca.recordClanWin(this.eventId, soleClan, "GLADIADOR", this.names.getOrDefault(mvp, "Guerreiro"));
            }
            for (UUID id : this.alive) {
                ServerPlayer sp = this.features.server.getPlayerList().getPlayer(id);
                if (sp == null) continue;
                sp.setHealth(sp.getMaxHealth());
                sp.getFoodData().setFoodLevel(20);
            }
            this.features.say("\u00a76\u00a7lDOM\u00cdNIO SUPREMO DO CL\u00c3 [" + soleClan + "]! \u00a7e+300 Pontos de Cl\u00e3 garantidos! \u00a7c\u00a7lDUELO DE HONRA LIBERADO \u00a7fentre os " + this.alive.size() + " aliados restantes!");
            return;
        }
        // With zero survivors, for example when the last two leave together, stop runs with a null
        // winner and nobody is paid.
        if (this.alive.size() <= 1) {
            UUID winner = this.alive.stream().findFirst().orElse(null);
            this.stop(winner);
        }
    }

    /**
     * Returns the shared tag only when every survivor has a non-blank tag and all tags match
     * ignoring case; one clanless survivor makes it null, and an empty alive set also gives null.
     */
    private String findSoleSurvivingClan() {
        String common = null;
        for (UUID id : this.alive) {
            String tag = Sinuca.resolveClanTag(id, this.names.get(id));
            if (tag == null || tag.isBlank()) {
                return null;
            }
            if (common == null) {
                common = tag;
                continue;
            }
            if (common.equalsIgnoreCase(tag)) continue;
            return null;
        }
        return common;
    }

    /**
     * Ends the event, pays an online winner, records champion and clan credit, emits the completed
     * record, and restores every session player who is online. With a null winner only the reset
     * and the restores happen.
     */
    void stop(UUID winner) {
        // Nothing to stop, so repeated calls are harmless.
        if (this.activeMode == Mode.NONE && this.eventId == null && this.players.isEmpty()) {
            return;
        }
        // Mode, id and participant names are captured before the fields are reset, because the
        // payout and the lifecycle record still need them.
        String finishedId = this.eventId;
        Mode finishedMode = this.activeMode;
        LinkedHashSet<UUID> everyone = new LinkedHashSet<UUID>();
        everyone.addAll(this.registered);
        everyone.addAll(this.alive);
        everyone.addAll(this.spectators);
        everyone.addAll(this.players);
        ArrayList<String> participantNames = new ArrayList<String>(this.names.values());
        // State is reset before payouts and restores, so any handler fired by those steps sees an
        // idle event.
        this.activeMode = Mode.NONE;
        this.phase = Phase.IDLE;
        this.eventId = null;
        this.running = false;
        this.registered.clear();
        this.alive.clear();
        this.spectators.clear();
        this.players.clear();
        this.lastPushAt.clear();
        this.lastDamager.clear();
        this.lastDamageAt.clear();
        this.allyWarnAt.clear();
        String winnerName = null;
        if (winner != null && finishedId != null && this.features.server != null) {
            ServerPlayer wp = this.features.server.getPlayerList().getPlayer(winner);
            winnerName = wp != null ? wp.getGameProfile().getName() : this.names.get(winner);
            // Amounts are in cents: 500,000 is 5,000.00 coins for Gladiador and 250,000 is
            // 2,500.00 for Sinuca.
            long coinsCents = finishedMode == Mode.GLADIADOR ? 500000L : 250000L;
            int rankPts = finishedMode == Mode.GLADIADOR ? 3 : 2;
            String modeLabel = finishedMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity";
            String kind = finishedMode == Mode.GLADIADOR ? "gladiador" : "sinuca";
            boolean paid = true;
            // The award and the ledger payment run only for a winner who is online at this moment.
            if (wp != null) {
                try {
                    // The id is prefixed with kind and event id, presumably so the award and
                    // ledger calls can dedupe per event. A failure is logged and marks the prize
                    // unpaid, so one failed payout does not block the others or the restores.
                    this.features.state.award(kind + ":" + finishedId, wp, rankPts);
                }
                catch (Exception exception) {
                    paid = false;
                    System.err.println("[InfinityEventos] Falha ao premiar " + winnerName + ": " + exception);
                }
                try {
                    if (this.features.economy != null && this.features.economy.ledger() != null) {
                        String acc = this.features.economy.id(wp);
                        this.features.economy.ledger().adjust("event:" + kind + ":" + finishedId, acc, coinsCents, "eventos");
                    }
                }
                catch (Exception exception) {
                    paid = false;
                    System.err.println("[InfinityEventos] Falha ao pagar " + winnerName + ": " + exception);
                }
            }
            // Only Gladiador winners become the champion shown in menus and stored on disk.
            if (finishedMode == Mode.GLADIADOR && winnerName != null) {
                this.saveGladiadorChampion(winner, winnerName);
            }
            String clanTag = Sinuca.resolveClanTag(winner, winnerName);
            if (clanTag != null) {
                // A Gladiador clan win already recorded at the duel unlock is not recorded again;
                // Sinuca wins are recorded here.
                if (finishedMode == Mode.GLADIADOR && !this.clanVictoryAwarded) {
                    Sinuca.recordClanWin(finishedId, clanTag, "GLADIADOR", winnerName);
                } else if (finishedMode == Mode.SINUCA) {
                    Sinuca.recordClanWin(finishedId, clanTag, "SINUCA", winnerName);
                }
            }
            String badge = Sinuca.resolveClanBadge(winner, winnerName);
            String prefixBadge = badge != null && !badge.isBlank() ? badge + " " : "";
            String clanBonusTxt = clanTag == null ? "" : (finishedMode == Mode.GLADIADOR ? " \u00a78(\u00a76+300 pts Cl\u00e3 " + clanTag + "\u00a78)" : " \u00a78(\u00a76+150 pts Cl\u00e3 " + clanTag + "\u00a78)");
            this.features.say("\u00a76\u00a7lCAMPE\u00c3O \u2022 " + modeLabel.toUpperCase(Locale.ROOT) + "! \u00a7f" + prefixBadge + "\u00a7e\u00a7l" + winnerName + " \u00a7f" + (paid ? "venceu e recebeu" : "venceu; pr\u00eamio pendente (falha no pagamento):") + " \u00a7a" + NativeEconomy.money(coinsCents) + " \u00a7f+ \u00a7b+" + rankPts + " pts" + clanBonusTxt + "\u00a7f!");
            // Names are escaped because the winners array is assembled by string concatenation and
            // then parsed as JSON by emitLifecycle.
            String winJson = "[{\"player\":\"" + Sinuca.esc(winnerName) + "\",\"rank\":1,\"reward\":\"" + Sinuca.esc(NativeEconomy.money(coinsCents)) + "\"}]";
            Sinuca.emitLifecycle(finishedId, kind, modeLabel, "Evento conclu\u00eddo! Campe\u00e3o: " + winnerName, finishedMode == Mode.GLADIADOR ? "/gladiador entrar" : "/sinuca entrar", "completed", System.currentTimeMillis(), System.currentTimeMillis(), finishedMode == Mode.GLADIADOR ? 32 : 16, participantNames, winJson, NativeEconomy.money(coinsCents));
        }
        // Offline participants are skipped here; their snapshot files stay on disk until recover
        // or a later leave restores them.
        if (this.features.server != null) {
            for (UUID id : everyone) {
                ServerPlayer p = this.features.server.getPlayerList().getPlayer(id);
                if (p == null) continue;
                this.restoreAndTeleportSpawn(p);
            }
        }
        // Cleared last because the winner's name may come from this map.
        this.names.clear();
    }

    /**
     * Captures id, mode and names before stop clears them, then records the cancellation;
     * stop(null) pays nobody.
     */
    private void cancelCurrent(String reason) {
        String cancelledId = this.eventId;
        Mode cancelledMode = this.activeMode;
        List<String> participantNames = new ArrayList<String>(this.names.values());
        this.stop(null);
        if (cancelledId != null && cancelledMode != Mode.NONE) {
            Sinuca.emitLifecycle(cancelledId, cancelledMode == Mode.GLADIADOR ? "gladiador" : "sinuca", cancelledMode == Mode.GLADIADOR ? "Gladiador Infinity" : "Sinuca Infinity", reason, cancelledMode == Mode.GLADIADOR ? "/gladiador entrar" : "/sinuca entrar", "cancelled", System.currentTimeMillis(), System.currentTimeMillis(), cancelledMode == Mode.GLADIADOR ? 32 : 16, participantNames, "[]", "Evento cancelado");
        }
    }

    /**
     * Melee between session players is allowed only between two competitors of a running match.
     * Sinuca replaces the hit with a custom push, and Gladiador blocks friendly fire before the
     * duel and records the last attacker.
     */
    void attack(AttackEntityEvent e) {
        UUID attackerId = e.getEntity().getUUID();
        UUID targetId = e.getTarget().getUUID();
        boolean attIn = this.isInSession(attackerId);
        boolean tgtIn = this.isInSession(targetId);
        // Fights where neither side is in the event are left alone.
        if (!attIn && !tgtIn) {
            return;
        }
        // Cancels hits by or on registrants, spectators, or anyone during non-running phases.
        if (this.phase != Phase.RUNNING || !this.alive.contains(attackerId) || !this.alive.contains(targetId)) {
            e.setCanceled(true);
            return;
        }
        if (e.getEntity() instanceof ServerPlayer attacker && e.getTarget() instanceof ServerPlayer target) {
            if (this.activeMode == Mode.SINUCA) {
                // the cue stick pushes instead of dealing damage
                e.setCanceled(true);
                long now = System.currentTimeMillis();
                // Enforces a 450 ms cooldown per attacker and a reach of sqrt(20), about 4.47
                // blocks.
                if (now - this.lastPushAt.getOrDefault(attackerId, 0L) < 450L || attacker.distanceToSqr(target) > 20.0) {
                    return;
                }
                this.lastPushAt.put(attackerId, now);
                // Only the horizontal part of the offset sets the push direction; two players
                // stacked vertically give a near-zero length and no push.
                Vec3 d = target.position().subtract(attacker.position());
                double len = Math.sqrt(d.x * d.x + d.z * d.z);
                if (len < 0.01) {
                    return;
                }
                // Example: an offset of (3, y, 4) has length 5, giving a push of (0.87, 0.42,
                // 1.16).
                target.push(d.x / len * 1.45, 0.42, d.z / len * 1.45);
                // Marks the target so the changed velocity is sent to its client.
                target.hurtMarked = true;
                return;
            }
            if (this.activeMode == Mode.GLADIADOR) {
                // Same-clan hits stay blocked until honorDuelUnlocked is set.
                if (!this.honorDuelUnlocked && Sinuca.areSameClan(attacker, target)) {
                    e.setCanceled(true);
                    long now = System.currentTimeMillis();
                    // The friendly-fire notice is throttled to once every 2.5 seconds per
                    // attacker.
                    if (now - this.allyWarnAt.getOrDefault(attackerId, 0L) > 2500L) {
                        this.allyWarnAt.put(attackerId, now);
                        this.features.send(attacker, "\u00a7eAliado de Cl\u00e3! \u00a77Fogo amigo bloqueado at\u00e9 o Duelo de Honra.");
                    }
                    return;
                }
                // Recorded only in Gladiador; lethal uses it for kill credit.
                this.lastDamager.put(targetId, attackerId);
                this.lastDamageAt.put(targetId, System.currentTimeMillis());
            }
            return;
        }
        // Hits where either side is not a player, such as a session player attacking a mob, are
        // cancelled.
        e.setCanceled(true);
    }

    /**
     * Cancels all damage in the void dimension or to session players, except to alive players in a
     * RUNNING match. Sinuca never deals damage. Gladiador records who hit whom; lethal hits are
     * judged in lethal, once armor and effects have reduced the amount.
     */
    void damage(LivingIncomingDamageEvent e) {
        if (e.getEntity() instanceof ServerPlayer) {
            ServerPlayer victim = (ServerPlayer)e.getEntity();
            UUID vicId = victim.getUUID();
            boolean inVoidDim = victim.level().dimension().equals(KEY);
            boolean inSess = this.isInSession(vicId);
            // Players outside the void dimension and outside the session are ignored.
            if (!inVoidDim && !inSess) {
                return;
            }
            // Non-members inside the dimension, registrants, spectators and any player before or
            // after the match take no damage.
            if (!inSess || this.phase != Phase.RUNNING || !this.alive.contains(vicId)) {
                e.setCanceled(true);
                return;
            }
            // Sinuca never deals damage, but a damage event below y 78.6, such as a fall into a
            // pocket, still eliminates.
            if (this.activeMode == Mode.SINUCA) {
                e.setCanceled(true);
                if (victim.getY() < 78.6) {
                    this.eliminateToCamarote(victim, "foi enca\u00e7apado");
                }
                return;
            }
            if (this.activeMode == Mode.GLADIADOR) {
                // Resolves the player behind melee, direct or projectile damage; environmental
                // damage has no attacker and passes unfiltered.
                ServerPlayer attacker = Sinuca.resolveAttacker(e.getSource().getEntity(), e.getSource().getDirectEntity());
                if (attacker != null) {
                    // Damage from a player who is not competing, for example a spectator's arrow,
                    // is cancelled.
                    if (!this.alive.contains(attacker.getUUID())) {
                        e.setCanceled(true);
                        return;
                    }
                    // Also covers arrows, since resolveAttacker returns the projectile's owner.
                    if (!this.honorDuelUnlocked && Sinuca.areSameClan(attacker, victim)) {
                        e.setCanceled(true);
                        return;
                    }
                    this.lastDamager.put(vicId, attacker.getUUID());
                    this.lastDamageAt.put(vicId, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Gladiador intercepts any hit that would leave 0.5 HP or less after armor, enchantments,
     * effects and absorption hearts, and turns it into an elimination, so a player never actually
     * dies there.
     */
    void lethal(LivingDamageEvent.Pre e) {
        if (e.getEntity() instanceof ServerPlayer) {
            ServerPlayer victim = (ServerPlayer)e.getEntity();
            UUID vicId = victim.getUUID();
            if (this.activeMode == Mode.GLADIADOR && this.phase == Phase.RUNNING && this.alive.contains(vicId)) {
                // lethal hits eliminate to the camarote instead of killing
                if (victim.getHealth() + victim.getAbsorptionAmount() - e.getNewDamage() <= 0.5f) {
                    e.setNewDamage(0.0f);
                    // The kill is credited only if the last recorded hit was under 15 s ago; a hit
                    // 16 s earlier gives the generic message.
                    UUID killerId = this.lastDamager.get(vicId);
                    Long hitTime = this.lastDamageAt.get(vicId);
                    String killerName = killerId == null || hitTime == null || System.currentTimeMillis() - hitTime >= 15000L ? null : this.names.get(killerId);
                    this.eliminateToCamarote(victim, killerName != null ? "foi derrotado por " + killerName : "caiu em combate");
                }
            }
        }
    }

    /**
     * Fallback in case a session player still reaches death: it cancels the death, refills health,
     * and eliminates the player if they were competing.
     */
    private void onLivingDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer) {
            ServerPlayer p = (ServerPlayer)e.getEntity();
            if (this.isInSession(p.getUUID())) {
                e.setCanceled(true);
                p.setHealth(p.getMaxHealth());
                if (this.phase == Phase.RUNNING && this.alive.contains(p.getUUID())) {
                    this.eliminateToCamarote(p, "caiu na arena");
                }
            }
        }
    }

    /**
     * Checks the causing entity first, then the direct entity, then a projectile's owner; mobs and
     * other sources give null.
     */
    private static ServerPlayer resolveAttacker(Entity causing, Entity direct) {
        if (causing instanceof ServerPlayer) {
            return (ServerPlayer)causing;
        }
        if (direct instanceof ServerPlayer) {
            return (ServerPlayer)direct;
        }
        if (direct instanceof Projectile) {
            Projectile proj = (Projectile)direct;
            if (proj.getOwner() instanceof ServerPlayer) {
                return (ServerPlayer)proj.getOwner();
            }
        }
        return null;
    }

    /**
     * Session players never place blocks; inside the void dimension only staff may.
     */
    void place(BlockEvent.EntityPlaceEvent e) {
        if (e.getEntity() instanceof ServerPlayer) {
            ServerPlayer p = (ServerPlayer)e.getEntity();
            if (this.isInSession(p.getUUID()) || p.level().dimension().equals(KEY) && !this.features.bridge.isStaff(p)) {
                e.setCanceled(true);
            }
        }
    }

    /**
     * Same rule as place, applied to block breaking.
     */
    void breakBlock(BlockEvent.BreakEvent e) {
        if (e.getPlayer() instanceof ServerPlayer) {
            ServerPlayer p = (ServerPlayer)e.getPlayer();
            if (this.isInSession(p.getUUID()) || p.level().dimension().equals(KEY) && !this.features.bridge.isStaff(p)) {
                e.setCanceled(true);
            }
        }
    }

    /**
     * Competing gladiators may right-click only the bow and the two foods in the kit; every other
     * right-click item use by a session player is cancelled.
     */
    void use(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer p && this.isInSession(p.getUUID())) {
            if (this.activeMode == Mode.GLADIADOR && this.phase == Phase.RUNNING && this.alive.contains(p.getUUID())) {
                ItemStack st = e.getItemStack();
                if (st.is(Items.BOW) || st.is(Items.GOLDEN_APPLE) || st.is(Items.COOKED_BEEF)) {
                    return;
                }
            }
            e.setCanceled(true);
        }
    }

    /**
     * Right-clicking any block is refused to every session player in every phase.
     */
    void blockUse(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer && this.isInSession(((ServerPlayer)e.getEntity()).getUUID())) {
            e.setCanceled(true);
        }
    }

    /**
     * Internal teleports pass, session players cannot change dimension, and entering the void
     * dimension needs a player who is both staff and permission level 2, so non-player entities
     * cannot enter either.
     */
    void travel(EntityTravelToDimensionEvent e) {
        UUID id = e.getEntity().getUUID();
        if (this.internalTeleports.contains(id)) {
            return;
        }
        if (this.isInSession(id)) {
            e.setCanceled(true);
            return;
        }
        if (e.getDimension().equals(KEY) && (!(e.getEntity() instanceof ServerPlayer) || !this.features.bridge.isStaff(((ServerPlayer)e.getEntity())) || !((ServerPlayer)e.getEntity()).hasPermissions(2))) {
            e.setCanceled(true);
        }
    }

    /**
     * Cancels any teleport event for a session player that safeTeleport did not start.
     */
    private void onEntityTeleport(EntityTeleportEvent e) {
        if (e.getEntity() instanceof ServerPlayer) {
            ServerPlayer p = (ServerPlayer)e.getEntity();
            UUID id = p.getUUID();
            if (this.isInSession(id) && !this.internalTeleports.contains(id)) {
                e.setCanceled(true);
                this.features.send(p, "\u00a7cTeleporte bloqueado na arena! Use \u00a7e/evento sair \u00a7cpara voltar ao /spawn.");
            }
        }
    }

    /**
     * After cancelling the drop, the whole inventory is resent so the client shows the item back
     * in its slot.
     */
    private void onItemToss(ItemTossEvent e) {
        if (e.getPlayer() instanceof ServerPlayer) {
            ServerPlayer p = (ServerPlayer)e.getPlayer();
            if (this.isInSession(p.getUUID())) {
                e.setCanceled(true);
                p.inventoryMenu.sendAllDataToRemote();
            }
        }
    }

    /**
     * Session players may run only the commands accepted by isAllowedArenaCommand; staff with
     * permission level 2 get the extra admin set.
     */
    private void onCommandPreprocess(CommandEvent e) {
        CommandSourceStack src = e.getParseResults().getContext().getSource();
        if (src.getEntity() instanceof ServerPlayer) {
            String raw;
            ServerPlayer p = (ServerPlayer)src.getEntity();
            if (this.isInSession(p.getUUID())) {
                // Normalizes input, for example "/Sinuca Sair " becomes "sinuca sair".
                raw = e.getParseResults().getReader().getString().strip().replaceFirst("^/", "").toLowerCase(Locale.ROOT);
                if (Sinuca.isAllowedArenaCommand(raw, this.features.bridge.isStaff(p) && p.hasPermissions(2))) {
                    return;
                }
                e.setCanceled(true);
                String exitCmd = this.activeMode == Mode.GLADIADOR ? "/gladiador sair" : "/sinuca sair";
                this.features.send(p, "\u00a7cComandos bloqueados durante o evento! Use \u00a7e" + exitCmd + " \u00a7cpara voltar ao /spawn.");
            }
        }
    }

    /**
     * Accepts exact leave, status, rank and root commands, a few prefix families, and for admins
     * the cancel, end, champion and admin prefixes. Exact matches mean "sinuca sair now" is
     * refused.
     */
    private static boolean isAllowedArenaCommand(String raw, boolean isAdmin) {
        if (raw.equals("sinuca sair") || raw.equals("gladiador sair") || raw.equals("glad sair") || raw.equals("evento sair") || raw.equals("eventos sair") || raw.equals("sinuca status") || raw.equals("gladiador status") || raw.equals("glad status") || raw.equals("sinuca rank") || raw.equals("gladiador rank") || raw.equals("glad rank") || raw.equals("sinuca") || raw.equals("gladiador") || raw.equals("glad") || raw.equals("evento") || raw.equals("eventos") || raw.equals("evento status") || raw.equals("eventos status")) {
            return true;
        }
        // Prefix checks include the trailing space where one is written, so "g hello" passes while
        // "gamemode" does not.
        if (raw.startsWith("g ") || raw.startsWith("l ") || raw.startsWith("local ") || raw.startsWith("c ") || raw.startsWith("clan chat ") || raw.startsWith("responder ") || raw.startsWith("bolao")) {
            return true;
        }
        return isAdmin && (raw.startsWith("sinuca cancelar") || raw.startsWith("sinuca encerrar") || raw.startsWith("gladiador cancelar") || raw.startsWith("gladiador encerrar") || raw.startsWith("glad cancelar") || raw.startsWith("glad encerrar") || raw.startsWith("gladiador setcampeao") || raw.startsWith("glad setcampeao") || raw.startsWith("eventos admin") || raw.startsWith("evento admin") || raw.startsWith("s "));
    }

    public String getGladiadorChampionUuid() {
        return this.gladiadorChampionUuid;
    }

    public String getGladiadorChampionName() {
        return this.gladiadorChampionName;
    }

    /**
     * Reads the champion record at startup; missing or null keys leave the fields unset, and a
     * parse error is only logged.
     */
    private void loadChampionFromDisk() {
        // The mirror is read only when the primary file does not exist.
        Path src = Files.isRegularFile(CHAMPIONS_FILE) ? CHAMPIONS_FILE : (Files.isRegularFile(CHAMPIONS_MIRROR) ? CHAMPIONS_MIRROR : null);
        if (src == null) {
            return;
        }
        try {
            JsonObject obj = JsonParser.parseString(Files.readString(src, StandardCharsets.UTF_8)).getAsJsonObject();
            if (obj.has("gladiadorChampionUuid") && !obj.get("gladiadorChampionUuid").isJsonNull()) {
                this.gladiadorChampionUuid = obj.get("gladiadorChampionUuid").getAsString();
            }
            if (obj.has("gladiadorChampionName") && !obj.get("gladiadorChampionName").isJsonNull()) {
                this.gladiadorChampionName = obj.get("gladiadorChampionName").getAsString();
            }
            if (obj.has("updatedAt") && !obj.get("updatedAt").isJsonNull()) {
                this.gladiadorChampionUpdatedAt = obj.get("updatedAt").getAsLong();
            }
        }
        catch (Throwable err) {
            System.err.println("[InfinityEventos] Falha ao ler champions.json: " + err);
        }
    }

    /**
     * Synchronized so concurrent saves cannot interleave their file writes. It returns false for a
     * blank nick or when the primary write fails, leaving the in-memory champion unchanged.
     */
    public synchronized boolean saveGladiadorChampion(UUID uuid, String nick) {
        if (nick == null || nick.isBlank()) {
            return false;
        }
        String cleanNick = nick.trim();
        // A null UUID is resolved from the nick through resolvePlayerUuidByNick.
        UUID safeUuid = uuid != null ? uuid : this.resolvePlayerUuidByNick(cleanNick);
        long now = System.currentTimeMillis();
        JsonObject payload = new JsonObject();
        payload.addProperty("gladiadorChampionUuid", safeUuid.toString());
        payload.addProperty("gladiadorChampionName", cleanNick);
        payload.addProperty("updatedAt", now);
        String json = GSON.toJson(payload) + "\n";
        try {
            // The mirror is attempted only after the primary write succeeds, and its failure is
            // ignored.
            Sinuca.writeJsonAtomic(CHAMPIONS_FILE, json);
            try {
                Sinuca.writeJsonAtomic(CHAMPIONS_MIRROR, json);
            }
            catch (Throwable throwable) {
            }
            // Memory is updated only after the primary file is on disk, so memory never shows a
            // champion that a restart would lose.
            this.gladiadorChampionUuid = safeUuid.toString();
            this.gladiadorChampionName = cleanNick;
            this.gladiadorChampionUpdatedAt = now;
            return true;
        }
        catch (Throwable err) {
            System.err.println("[InfinityEventos] Falha ao salvar champions.json: " + err);
            return false;
        }
    }

    /**
     * Resolves the nick through the online player list, then the profile cache, then a derived
     * UUID, and takes the canonical spelling of the name from the profile when one is found.
     */
    private int setChampionCommand(CommandSourceStack src, String rawNick) {
        if (rawNick == null || rawNick.isBlank()) {
            src.sendFailure(Component.literal("Uso: /gladiador setcampeao <nick>"));
            return 0;
        }
        String clean = rawNick.trim();
        // Computed first as a fallback so resolvedUuid is set even when the server is missing or
        // both lookups fail.
        UUID resolvedUuid = this.resolvePlayerUuidByNick(clean);
        String resolvedName = clean;
        if (this.features.server != null) {
            ServerPlayer online = this.features.server.getPlayerList().getPlayerByName(clean);
            if (online != null) {
                resolvedUuid = online.getUUID();
                resolvedName = online.getGameProfile().getName();
            } else if (this.features.server.getProfileCache() != null) {
                try {
                    Optional<GameProfile> cached = this.features.server.getProfileCache().get(clean);
                    if (cached.isPresent()) {
                        resolvedUuid = cached.get().getId();
                        resolvedName = cached.get().getName();
                    }
                }
                catch (Throwable throwable) {
                }
            }
        }
        if (!this.saveGladiadorChampion(resolvedUuid, resolvedName)) {
            src.sendFailure(Component.literal("Falha ao gravar config/infinityeventos/champions.json."));
            return 0;
        }
        String finalName = resolvedName;
        String finalUuid = resolvedUuid.toString();
        src.sendSuccess(() -> Component.literal("\u00a7aCampe\u00e3o atual da Tag \u00a76[Gladiador] \u00a7aatualizado para \u00a7f" + finalName + " \u00a77(" + finalUuid + ")"), true);
        return 1;
    }

    /**
     * Returns the UUID of an online player, else one from the profile cache, else a derived one.
     */
    private UUID resolvePlayerUuidByNick(String clean) {
        if (this.features.server != null) {
            ServerPlayer online = this.features.server.getPlayerList().getPlayerByName(clean);
            if (online != null) {
                return online.getUUID();
            }
            if (this.features.server.getProfileCache() != null) {
                try {
                    Optional<GameProfile> cached = this.features.server.getProfileCache().get(clean);
                    if (cached.isPresent()) {
                        return cached.get().getId();
                    }
                }
                catch (Throwable throwable) {
                }
            }
        }
        // offline-mode UUID derivation as fallback
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + clean).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wipes effects and inventory and resets vitals and motion; it must only run once the player's
     * real items are safe in a snapshot file.
     */
    private void prepareNeutralPlayer(ServerPlayer p) {
        p.setGameMode(GameType.SURVIVAL);
        p.getAbilities().mayfly = false;
        p.getAbilities().flying = false;
        p.onUpdateAbilities();
        p.removeAllEffects();
        p.getInventory().clearContent();
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(20.0f);
        p.fallDistance = 0.0f;
        p.setDeltaMovement(Vec3.ZERO);
        p.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * Gives the named stick in hotbar slot 0 and selects it; the Sinuca pushes themselves come
     * from attack, which cancels the normal hit.
     */
    private void giveSinucaCueStick(ServerPlayer p) {
        ItemStack stick = new ItemStack(Items.STICK);
        stick.set(DataComponents.CUSTOM_NAME, Component.literal("\u00a7b\u00a7lTaco Oficial Infinity").withStyle(ChatFormatting.AQUA));
        Sinuca.enchantSafe(p.server, stick, Enchantments.KNOCKBACK, 10);
        Sinuca.enchantSafe(p.server, stick, Enchantments.UNBREAKING, 10);
        p.getInventory().setItem(0, stick);
        p.getInventory().selected = 0;
        p.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * Equips iron armor with Protection II and gives a sword, a bow, 6 golden apples, 16 cooked
     * beef and one arrow, so every gladiator starts with an identical kit.
     */
    private void giveGladiatorKit(ServerPlayer p) {
        MinecraftServer server = p.server;
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        Sinuca.enchantSafe(server, sword, Enchantments.SHARPNESS, 2);
        Sinuca.enchantSafe(server, sword, Enchantments.UNBREAKING, 3);
        ItemStack bow = new ItemStack(Items.BOW);
        Sinuca.enchantSafe(server, bow, Enchantments.POWER, 2);
        Sinuca.enchantSafe(server, bow, Enchantments.INFINITY, 1);
        Sinuca.enchantSafe(server, bow, Enchantments.UNBREAKING, 3);
        ItemStack helm = new ItemStack(Items.IRON_HELMET);
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        ItemStack legs = new ItemStack(Items.IRON_LEGGINGS);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        for (ItemStack piece : List.of(helm, chest, legs, boots)) {
            Sinuca.enchantSafe(server, piece, Enchantments.PROTECTION, 2);
            Sinuca.enchantSafe(server, piece, Enchantments.UNBREAKING, 3);
        }
        p.setItemSlot(EquipmentSlot.HEAD, helm);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        p.setItemSlot(EquipmentSlot.LEGS, legs);
        p.setItemSlot(EquipmentSlot.FEET, boots);
        p.getInventory().setItem(0, sword);
        p.getInventory().setItem(1, bow);
        p.getInventory().setItem(2, new ItemStack(Items.GOLDEN_APPLE, 6));
        p.getInventory().setItem(3, new ItemStack(Items.COOKED_BEEF, 16));
        // Slot 9 is the first main-inventory slot above the hotbar; a bow with Infinity needs only
        // this single arrow.
        p.getInventory().setItem(9, new ItemStack(Items.ARROW, 1));
        p.getInventory().selected = 0;
        p.inventoryMenu.sendAllDataToRemote();
    }

    /**
     * Looks the enchantment up in the server's dynamic registry; if it is missing or anything
     * throws, the item simply stays unenchanted.
     */
    private static void enchantSafe(MinecraftServer server, ItemStack stack, ResourceKey<Enchantment> key, int level) {
        try {
            HolderLookup.RegistryLookup<Enchantment> reg = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Optional<Holder.Reference<Enchantment>> holder = reg.get(key);
            holder.ifPresent(h -> stack.enchant(h, level));
        }
        catch (Throwable throwable) {
        }
    }

    /**
     * One file per UUID, named "<uuid>.json" inside SNAPSHOT_DIR.
     */
    private Path snapshotFile(UUID id) {
        return SNAPSHOT_DIR.resolve(id.toString() + ".json");
    }

    private boolean hasSnapshotOnDisk(UUID id) {
        return Files.isRegularFile(this.snapshotFile(id));
    }

    /**
     * Writes game mode, XP, health, food, saturation, the selected slot and every non-empty main,
     * armor and offhand slot with its index. Any error returns false so joinMode aborts before
     * anything is cleared.
     */
    private boolean savePlayerSnapshot(ServerPlayer p) {
        try {
            Files.createDirectories(SNAPSHOT_DIR);
            // Registry-aware ops let item data that refers to registry entries, such as
            // enchantments, be encoded.
            RegistryOps<JsonElement> ops = p.server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
            JsonObject root = new JsonObject();
            root.addProperty("schema", 1);
            root.addProperty("uuid", p.getUUID().toString());
            root.addProperty("name", p.getGameProfile().getName());
            root.addProperty("savedAt", System.currentTimeMillis());
            root.addProperty("gameMode", p.gameMode.getGameModeForPlayer().getId());
            root.addProperty("xpLevel", p.experienceLevel);
            root.addProperty("xpProgress", p.experienceProgress);
            root.addProperty("totalExp", p.totalExperience);
            root.addProperty("health", p.getHealth());
            root.addProperty("food", p.getFoodData().getFoodLevel());
            root.addProperty("saturation", p.getFoodData().getSaturationLevel());
            root.addProperty("selected", p.getInventory().selected);
            JsonArray itemsArr = new JsonArray();
            for (int i = 0; i < p.getInventory().items.size(); ++i) {
                ItemStack st = p.getInventory().items.get(i);
                if (st.isEmpty()) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("slot", i);
                // getOrThrow makes one stack that cannot be encoded fail the whole snapshot
                // instead of silently dropping that item.
                slot.add("stack", ItemStack.CODEC.encodeStart(ops, st).getOrThrow());
                itemsArr.add(slot);
            }
            root.add("items", itemsArr);
            JsonArray armorArr = new JsonArray();
            for (int i = 0; i < p.getInventory().armor.size(); ++i) {
                ItemStack st = p.getInventory().armor.get(i);
                if (st.isEmpty()) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("slot", i);
                slot.add("stack", ItemStack.CODEC.encodeStart(ops, st).getOrThrow());
                armorArr.add(slot);
            }
            root.add("armor", armorArr);
            JsonArray offhandArr = new JsonArray();
            for (int i = 0; i < p.getInventory().offhand.size(); ++i) {
                ItemStack st = p.getInventory().offhand.get(i);
                if (st.isEmpty()) continue;
                JsonObject slot = new JsonObject();
                slot.addProperty("slot", i);
                slot.add("stack", ItemStack.CODEC.encodeStart(ops, st).getOrThrow());
                offhandArr.add(slot);
            }
            root.add("offhand", offhandArr);
            // Written atomically, so a crash mid-write leaves no half-written snapshot under the
            // final name.
            Sinuca.writeJsonAtomic(this.snapshotFile(p.getUUID()), GSON.toJson(root));
            return true;
        }
        catch (Throwable err) {
            System.err.println("[InfinityEventos] Falha ao salvar snapshot de " + p.getGameProfile().getName() + ": " + err);
            return false;
        }
    }

    /**
     * Restores the snapshot if one exists, clears any pending return entry, resyncs tiers and
     * permissions, teleports to the main spawn and saves all players.
     */
    private void restoreAndTeleportSpawn(ServerPlayer p) {
        Path file = this.snapshotFile(p.getUUID());
        // Without a snapshot the player keeps whatever they currently hold and is still sent to
        // spawn.
        if (Files.isRegularFile(file)) {
            try {
                JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                RegistryOps<JsonElement> ops = p.server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
                p.removeAllEffects();
                // The current contents, such as an arena kit, are cleared first so restored slots
                // are not mixed with them.
                p.getInventory().clearContent();
                if (root.has("items")) {
                    for (JsonElement el : root.getAsJsonArray("items")) {
                        JsonObject o = el.getAsJsonObject();
                        int sl = o.get("slot").getAsInt();
                        // Out-of-range slot indices are skipped instead of aborting the restore.
                        if (sl < 0 || sl >= p.getInventory().items.size()) continue;
                        p.getInventory().items.set(sl, ItemStack.CODEC.parse(ops, o.get("stack")).getOrThrow());
                    }
                }
                if (root.has("armor")) {
                    for (JsonElement el : root.getAsJsonArray("armor")) {
                        JsonObject o = el.getAsJsonObject();
                        int sl = o.get("slot").getAsInt();
                        if (sl < 0 || sl >= p.getInventory().armor.size()) continue;
                        p.getInventory().armor.set(sl, ItemStack.CODEC.parse(ops, o.get("stack")).getOrThrow());
                    }
                }
                if (root.has("offhand")) {
                    for (JsonElement el : root.getAsJsonArray("offhand")) {
                        JsonObject o = el.getAsJsonObject();
                        int sl = o.get("slot").getAsInt();
                        if (sl < 0 || sl >= p.getInventory().offhand.size()) continue;
                        p.getInventory().offhand.set(sl, ItemStack.CODEC.parse(ops, o.get("stack")).getOrThrow());
                    }
                }
                if (root.has("selected")) {
                    // Clamped to the hotbar range; a stored value of 12 becomes 8.
                    p.getInventory().selected = Math.max(0, Math.min(8, root.get("selected").getAsInt()));
                }
                // A snapshot without gameMode restores id 0.
                int gmId = root.has("gameMode") ? root.get("gameMode").getAsInt() : 0;
                p.setGameMode(GameType.byId(gmId));
                p.experienceLevel = root.has("xpLevel") ? root.get("xpLevel").getAsInt() : 0;
                p.experienceProgress = root.has("xpProgress") ? root.get("xpProgress").getAsFloat() : 0.0f;
                p.totalExperience = root.has("totalExp") ? root.get("totalExp").getAsInt() : 0;
                // Stored health is raised to at least 1 and capped at the current maximum; 0.3
                // becomes 1.0.
                float hp = root.has("health") ? Math.max(1.0f, root.get("health").getAsFloat()) : p.getMaxHealth();
                p.setHealth(Math.min(p.getMaxHealth(), hp));
                p.getFoodData().setFoodLevel(root.has("food") ? root.get("food").getAsInt() : 20);
                p.getFoodData().setSaturation(root.has("saturation") ? root.get("saturation").getAsFloat() : 5.0f);
                p.inventoryMenu.sendAllDataToRemote();
                // The file is deleted only after every field is applied, so a failure before this
                // keeps it for a later retry.
                Files.deleteIfExists(file);
            }
            catch (Throwable err) {
                // On failure the snapshot file stays on disk, so /evento sair or recover can try
                // again; the player is still teleported below.
                System.err.println("[InfinityEventos] Erro restaurando snapshot de " + p.getGameProfile().getName() + ": " + err);
                this.features.send(p, "\u00a7cAviso: houve uma falha ao restaurar seu snapshot; contate a equipe.");
            }
        }
        // Clears the player's pending return entry and persists the state only when one exists.
        if (this.features.state != null && this.returns().has(p.getUUID().toString())) {
            this.returns().remove(p.getUUID().toString());
            this.features.save();
        }
        // Failures of the tier and permission resync are ignored so the teleport still happens.
        try {
            this.features.tiers.sync(p);
            this.features.permissions.sync(p);
        }
        catch (Throwable throwable) {
        }
        this.teleportToMainSpawn(p);
        try {
            // Saving all players right away writes the restored inventory to player data.
            this.features.server.getPlayerList().saveAll();
        }
        catch (Throwable throwable) {
        }
    }

    /**
     * Targets the first island flagged as spawn, or the world spawn when none is flagged or the
     * island lookup fails, and searches for a standing spot in a column above and below it.
     */
    private void teleportToMainSpawn(ServerPlayer p) {
        if (this.features.server == null) {
            return;
        }
        ServerLevel overworld = this.features.server.overworld();
        BlockPos target = overworld.getSharedSpawnPos();
        try {
            if (this.features.islands != null) {
                for (SkyblockAccess.Island island : this.features.islands.islands()) {
                    if (!island.spawn()) continue;
                    target = island.center();
                    break;
                }
            }
        }
        catch (Throwable throwable) {
        }
        // Loads the target chunk so the block checks below read real blocks.
        overworld.getChunk(target.getX() >> 4, target.getZ() >> 4);
        double sx = target.getX() + 0.5;
        // Default height one block above the target, used when the scan finds no spot.
        double sy = target.getY() + 1.0;
        double sz = target.getZ() + 0.5;
        // look for a solid block with two free blocks above it
        for (int dy = -2; dy <= 10; ++dy) {
            BlockPos below = target.offset(0, dy - 1, 0);
            BlockPos feet = target.offset(0, dy, 0);
            BlockPos head = target.offset(0, dy + 1, 0);
            // Scans from 2 below to 10 above and takes the first spot with a non-air block below
            // and no collision at feet or head; with solid ground at y 63 and air above a target
            // at y 64, dy = 0 gives y 64.
            if (overworld.getBlockState(below).isAir() || !overworld.getBlockState(feet).getCollisionShape(overworld, feet).isEmpty() || !overworld.getBlockState(head).getCollisionShape(overworld, head).isEmpty()) continue;
            sy = feet.getY();
            break;
        }
        this.safeTeleport(p, overworld, sx, sy, sz, 0.0f, 0.0f);
    }

    /**
     * Sends a player to the camarote floor of the given mode, facing the arena with a slight
     * downward pitch.
     */
    private void teleportToCamarote(ServerPlayer p, ServerLevel level, Mode mode) {
        if (mode == Mode.GLADIADOR) {
            this.safeTeleport(p, level, -199.5, 90.0, -20.0, 0.0f, 25.0f);
        } else {
            this.safeTeleport(p, level, 200.5, 90.0, -25.5, 0.0f, 20.0f);
        }
    }

    /**
     * Loads the destination chunk, clears fall distance and motion, and teleports. The UUID is in
     * internalTeleports only for the duration of the call.
     */
    private void safeTeleport(ServerPlayer p, ServerLevel dest, double x, double y, double z, float yaw, float pitch) {
        UUID id = p.getUUID();
        // Chunk coordinates come from the floored block position; x = -199.5 floors to -200, and
        // -200 >> 4 gives chunk -13.
        dest.getChunk((int)Math.floor(x) >> 4, (int)Math.floor(z) >> 4);
        // mark as internal so the teleport/travel guards let it through
        this.internalTeleports.add(id);
        try {
            p.fallDistance = 0.0f;
            p.setDeltaMovement(Vec3.ZERO);
            // The empty relative-flag set makes all coordinates and angles absolute.
            p.teleportTo(dest, x, y, z, Set.of(), yaw, pitch);
        }
        finally {
            // Removed in finally, so a failed teleport cannot leave the player exempt from the
            // teleport and travel guards.
            this.internalTeleports.remove(id);
        }
    }

    /**
     * Looked up on every call: a Class stored in the system property wins, then the class is
     * looked up by name, and null means clan features are off.
     */
    private static Class<?> resolveClansApi() {
        Object prop = System.getProperties().get("taltevan.clans.api.class");
        if (prop instanceof Class<?> c) {
            return c;
        }
        try {
            return Class.forName("br.com.lorrotra.clans.InfinityClansApi");
        }
        catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Asks the API for a tag by UUID first and by name second, and returns it upper-cased; no API,
     * a blank result or any reflective error gives null.
     */
    private static String resolveClanTag(UUID uuid, String name) {
        Class<?> api = Sinuca.resolveClansApi();
        if (api != null) {
            try {
                if (uuid != null) {
                    Object r = api.getMethod("getClanTag", UUID.class).invoke(null, uuid);
                    if (r instanceof String s && !s.isBlank()) {
                        return s.toUpperCase(Locale.ROOT);
                    }
                }
                if (name == null || name.isBlank()) {
                    return null;
                }
                Object r2 = api.getMethod("getClanTagByName", String.class).invoke(null, name);
                if (!(r2 instanceof String s2) || s2.isBlank()) {
                    return null;
                }
                return s2.toUpperCase(Locale.ROOT);
            }
            catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the API's chat badge when it returns one, otherwise builds a bracketed badge from the
     * tag; a player without a clan gets an empty string, not null.
     */
    private static String resolveClanBadge(UUID uuid, String name) {
        Class<?> api = Sinuca.resolveClansApi();
        if (api != null) {
            try {
                if (uuid != null) {
                    Object r = api.getMethod("getClanChatBadge", UUID.class).invoke(null, uuid);
                    if (r instanceof String s && !s.isBlank()) {
                        return s;
                    }
                }
            }
            catch (Throwable e) {
            }
        }
        String tag = Sinuca.resolveClanTag(uuid, name);
        return tag != null ? "\u00a78[\u00a76" + tag + "\u00a78]" : "";
    }

    /**
     * A player is always the same clan as themself. The API answer counts only when it is true; a
     * false or failing call falls back to comparing tags ignoring case, and two clanless players
     * compare as different.
     */
    private static boolean areSameClan(ServerPlayer a, ServerPlayer b) {
        String ta;
        if (a.getUUID().equals(b.getUUID())) {
            return true;
        }
        Class<?> api = Sinuca.resolveClansApi();
        if (api != null) {
            try {
                Method m = api.getMethod("areSameClan", UUID.class, UUID.class);
                if (Boolean.TRUE.equals(m.invoke(null, a.getUUID(), b.getUUID()))) {
                    return true;
                }
            }
            catch (Throwable throwable) {
            }
        }
        return (ta = Sinuca.resolveClanTag(a.getUUID(), a.getGameProfile().getName())) != null && ta.equalsIgnoreCase(Sinuca.resolveClanTag(b.getUUID(), b.getGameProfile().getName()));
    }

    /**
     * Tries the API's recordEventWinIdempotent with a bonus of 0 and appends a JSON line to the
     * inbox when that is missing, throws or does not return true. A blank tag records nothing.
     */
    private static void recordClanWin(String eventId, String cleanTag, String eventType, String mvp) {
        if (cleanTag == null || cleanTag.isBlank()) {
            return;
        }
        // A missing event id gets a random one so the record still has an id.
        String safeId = eventId == null || eventId.isBlank() ? UUID.randomUUID().toString() : eventId;
        boolean ok = false;
        Class<?> api = Sinuca.resolveClansApi();
        if (api != null) {
            try {
                Method m = api.getMethod("recordEventWinIdempotent", String.class, String.class, String.class, Integer.TYPE);
                ok = Boolean.TRUE.equals(m.invoke(null, safeId, cleanTag, eventType, 0));
            }
            catch (Throwable throwable) {
            }
        }
        // fall back to the file inbox when the clans API is unavailable
        if (!ok) {
            try {
                Files.createDirectories(CLANS_INBOX.getParent());
                JsonObject line = new JsonObject();
                line.addProperty("eventId", safeId);
                line.addProperty("cleanTag", cleanTag.toUpperCase(Locale.ROOT));
                line.addProperty("eventType", eventType);
                line.addProperty("bonusPoints", 0);
                line.addProperty("mvpPlayer", mvp == null ? "" : mvp);
                line.addProperty("timestamp", System.currentTimeMillis());
                Files.writeString(CLANS_INBOX, GSON.toJson(line) + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            catch (Throwable throwable) {
            }
        }
    }

    /**
     * Writes one JSON record per event and phase into the outbox; any failure, including
     * winnersJson that is not valid JSON, is swallowed so events keep running.
     */
    private static void emitLifecycle(String id, String kind, String title, String description, String howToParticipate, String phaseName, long startsAt, long endsAt, int maxPlayers, List<String> participants, String winnersJson, String rewardsDesc) {
        try {
            Files.createDirectories(OUTBOX_DIR);
            JsonObject obj = new JsonObject();
            obj.addProperty("schema", 1);
            obj.addProperty("id", id);
            obj.addProperty("server", "atm");
            obj.addProperty("server_label", "ATM10 SKY");
            obj.addProperty("kind", kind);
            obj.addProperty("title", title);
            obj.addProperty("description", description);
            obj.addProperty("how_to_participate", howToParticipate);
            obj.addProperty("phase", phaseName);
            obj.addProperty("starts_at", startsAt);
            obj.addProperty("ends_at", endsAt);
            obj.addProperty("max_players", maxPlayers);
            JsonArray pArr = new JsonArray();
            if (participants != null) {
                for (String s : participants) {
                    pArr.add(s);
                }
            }
            obj.add("participants", pArr);
            obj.add("winners", JsonParser.parseString(winnersJson == null || winnersJson.isBlank() ? "[]" : winnersJson));
            obj.addProperty("rewards_description", rewardsDesc);
            obj.addProperty("timestamp", System.currentTimeMillis());
            // Characters outside letters, digits, '_', '.' and '-' become '_'; for example "a b/c"
            // becomes "a_b_c".
            String safeId = id.replaceAll("[^A-Za-z0-9_.-]", "_");
            String safePhase = phaseName.replaceAll("[^A-Za-z0-9_.-]", "_");
            Sinuca.writeJsonAtomic(OUTBOX_DIR.resolve("event-cycle-" + safeId + "-" + safePhase + ".json"), GSON.toJson(obj));
        }
        catch (Throwable throwable) {
        }
    }

    /**
     * Writes the content to a temporary sibling file, forces it to disk, then renames it over the
     * target, atomically where the file system allows.
     */
    private static void writeJsonAtomic(Path target, String content) throws IOException {
        Files.createDirectories(target.getParent());
        // The temp file sits in the same directory with a random 8-character suffix, so the rename
        // stays within one file system and parallel writers do not collide.
        Path tmp = target.resolveSibling("." + target.getFileName() + ".tmp." + UUID.randomUUID().toString().substring(0, 8));
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try (FileChannel ch = FileChannel.open(tmp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            while (buf.hasRemaining()) {
                ch.write(buf);
            }
            // Forces data and metadata to disk before the rename makes the new content visible.
            ch.force(true);
        }
        try {
            Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (AtomicMoveNotSupportedException e) {
            // Without atomic rename support the move is still a replace, but it may not be atomic.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Escapes backslashes before quotes; reversed, the backslashes added for quotes would be
     * doubled again. For example a"b becomes a\"b.
     */
    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Builds both arenas once per world, tracked by the stamp file, unless force is set. Any error
     * is logged and no stamp is written, so the next call tries again.
     */
    private void ensureArenasBuilt(ServerLevel level, boolean force) {
        try {
            Path stamp = this.features.server.getWorldPath(LevelResource.ROOT).resolve("taltevan/" + ARENA_STAMP_NAME);
            if (!force && Files.isRegularFile(stamp)) {
                return;
            }
            // Removes non-air blocks in a 25 by 25 by 15 box around x 0, z 0, y 76 to 90 of the
            // void dimension before the arenas are built.
            for (int x = -12; x <= 12; ++x) {
                for (int z = -12; z <= 12; ++z) {
                    for (int y = 76; y <= 90; ++y) {
                        BlockPos bp = new BlockPos(x, y, z);
                        if (level.getBlockState(bp).isAir()) continue;
                        // Flag 2 sends the block changes to clients without neighbour updates.
                        level.setBlock(bp, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
            Map<String, BlockState> states = Sinuca.resolveModdedPalette();
            // Setter that turns each role into a block from the palette; an unknown role becomes
            // air.
            BlockSetter liveSetter = (bx, by, bz, role) -> {
                BlockState st = states.getOrDefault(role, Blocks.AIR.defaultBlockState());
                // Loads the chunk before each placement so blocks far from any player are still
                // written.
                level.getChunk(bx >> 4, bz >> 4);
                level.setBlock(new BlockPos(bx, by, bz), st, 2);
            };
            Sinuca.buildSinucaWithSetter(liveSetter, SINUCA_CX, SINUCA_CY, SINUCA_CZ);
            Sinuca.buildGladiadorWithSetter(liveSetter, GLADIADOR_CX, GLADIADOR_CY, GLADIADOR_CZ);
            // Written only after both builds return, so an interrupted build is redone.
            Sinuca.writeJsonAtomic(stamp, "{\"builtAt\":" + System.currentTimeMillis() + ",\"version\":\"3.2.0\"}\n");
            System.out.println("[InfinityEventos] Arenas Sinuca (200,80,0) e Gladiador (-200,80,0) constru\u00eddas e seladas em eventos_void!");
        }
        catch (Throwable err) {
            System.err.println("[InfinityEventos] Falha construindo arenas em eventos_void: " + err);
        }
    }

    /**
     * Maps each role name used by the builders to a block state, trying the given block ids in
     * order and falling back to a vanilla block when none exists.
     */
    private static Map<String, BlockState> resolveModdedPalette() {
        HashMap<String, BlockState> m = new HashMap<String, BlockState>();
        m.put("AIR", Blocks.AIR.defaultBlockState());
        m.put("CLEAR_GLASS", Sinuca.firstBlock(Blocks.GLASS, "connectedglass:clear_glass", "ae2:quartz_glass"));
        m.put("CYAN_GLASS", Sinuca.firstBlock(Blocks.CYAN_STAINED_GLASS, "connectedglass:clear_glass_cyan", "connectedglass:tinted_borderless_glass_cyan"));
        m.put("PURPLE_GLASS", Sinuca.firstBlock(Blocks.PURPLE_STAINED_GLASS, "connectedglass:clear_glass_purple", "connectedglass:tinted_borderless_glass_purple"));
        m.put("QUARTZ", Sinuca.firstBlock(Blocks.SMOOTH_QUARTZ, "ae2:smooth_quartz_block", "rechiseled:quartz_block_bordered_connecting"));
        m.put("PILLAR", Sinuca.firstBlock(Blocks.QUARTZ_PILLAR, "ae2:quartz_pillar"));
        m.put("GOLD", Sinuca.firstBlock(Blocks.GOLD_BLOCK, "rechiseled:gold_block_bordered_connecting", "rechiseled:gold_block_chiselled"));
        m.put("OBSIDIAN", Sinuca.firstBlock(Blocks.OBSIDIAN, "rechiseled:obsidian_bordered_connecting", "minecraft:crying_obsidian"));
        m.put("LIGHT", Sinuca.firstBlock(Blocks.SEA_LANTERN, "ae2:fluix_block", "minecraft:shroomlight"));
        m.put("CLOTH_MAIN", Blocks.GREEN_WOOL.defaultBlockState());
        m.put("CLOTH_ACCENT", Blocks.LIME_TERRACOTTA.defaultBlockState());
        m.put("CLOTH_SPOT", Blocks.WHITE_WOOL.defaultBlockState());
        m.put("POCKET_BOTTOM", Blocks.REDSTONE_BLOCK.defaultBlockState());
        m.put("ARENA_DARK", Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        return m;
    }

    /**
     * Returns the first listed id that names a registered block other than air, else the
     * fallback's default state; malformed ids are skipped.
     */
    private static BlockState firstBlock(Block fallback, String ... ids) {
        for (String id : ids) {
            try {
                ResourceLocation rl = ResourceLocation.parse(id);
                // Checked first because a lookup of an unknown id in the block registry yields a
                // default rather than nothing.
                if (!BuiltInRegistries.BLOCK.containsKey(rl)) continue;
                Block b = BuiltInRegistries.BLOCK.get(rl);
                if (b == null || b == Blocks.AIR) continue;
                return b.defaultBlockState();
            }
            catch (Throwable throwable) {
            }
        }
        return fallback.defaultBlockState();
    }

    /**
     * Pocket holes by offset from the table centre: four corner pockets at |dx| 9 to 10 and |dz|
     * 19 to 20, and two side pockets at |dx| 9 to 10 and |dz| at most 1. For example (10, -20) and
     * (9, 1) are openings, (8, 0) is not.
     */
    private static boolean isPocketOpening(int dx, int dz) {
        if (Math.abs(dx) >= 9 && Math.abs(dx) <= 10 && Math.abs(dz) >= 19 && Math.abs(dz) <= 20) {
            return true;
        }
        return Math.abs(dx) >= 9 && Math.abs(dx) <= 10 && Math.abs(dz) <= 1;
    }

    /**
     * Lays the Sinuca table in passes, each later pass overwriting earlier ones: clear the volume,
     * floor and cloth, cushions, pocket shafts, glass walls, stepped roof, and the spectator room
     * north of the table.
     */
    public static void buildSinucaWithSetter(BlockSetter s, int cx, int cy, int cz) {
        int dx;
        int dz;
        int y;
        // Clears 29 by 57 columns from cy - 8 to cy + 18, enough to hold the table, the roof and
        // the camarote.
        for (dx = -14; dx <= 14; ++dx) {
            for (dz = -32; dz <= 24; ++dz) {
                for (y = cy - 8; y <= cy + 18; ++y) {
                    s.set(cx + dx, y, cz + dz, "AIR");
                }
            }
        }
        // The floor at cy - 1 is left open at pocket holes; the cloth at cy covers |dx| at most 10
        // and |dz| at most 20, which is 21 by 41 blocks, also minus the holes.
        for (dx = -12; dx <= 12; ++dx) {
            for (dz = -22; dz <= 22; ++dz) {
                boolean pocket = Math.abs(dx) <= 10 && Math.abs(dz) <= 20 && Sinuca.isPocketOpening(dx, dz);
                if (!pocket) {
                    // Light blocks sit where both offsets are multiples of 5, for example (5,
                    // -10).
                    boolean lightGrid = Math.abs(dx) % 5 == 0 && Math.abs(dz) % 5 == 0;
                    s.set(cx + dx, cy - 1, cz + dz, lightGrid ? "LIGHT" : "OBSIDIAN");
                }
                if (Math.abs(dx) > 10 || Math.abs(dz) > 20 || pocket) continue;
                // A white spot at (0, -10), a diamond of accent cloth where |dx| + |dz| is at most
                // 4, and the main cloth everywhere else.
                String cloth = dx == 0 && dz == -10 ? "CLOTH_SPOT" : (Math.abs(dx) + Math.abs(dz) <= 4 ? "CLOTH_ACCENT" : "CLOTH_MAIN");
                s.set(cx + dx, cy, cz + dz, cloth);
            }
        }
        // The cushion ring sits one block outside the cloth, at |dx| = 11 or |dz| = 21.
        for (dx = -11; dx <= 11; ++dx) {
            for (dz = -21; dz <= 21; ++dz) {
                if (Math.abs(dx) != 11 && Math.abs(dz) != 21) continue;
                s.set(cx + dx, cy, cz + dz, "QUARTZ");
                // The top cushion layer alternates gold and quartz by the parity of dx + dz.
                s.set(cx + dx, cy + 1, cz + dz, ((dx + dz & 1) == 0 ? "GOLD" : "QUARTZ"));
            }
        }
        // Each pocket gets a 5 by 5 shaft: air down through the hole, obsidian walls with a light
        // ring at cy - 3, and a bottom at cy - 7 that is marked only under the hole.
        int[][] pocketCenters = new int[][]{{-9, -19}, {9, -19}, {-9, 0}, {9, 0}, {-9, 19}, {9, 19}};
        for (int[] pc : pocketCenters) {
            int px = pc[0];
            int pz = pc[1];
            for (int ox = -2; ox <= 2; ++ox) {
                for (int oz = -2; oz <= 2; ++oz) {
                    int gx = px + ox;
                    int gz = pz + oz;
                    boolean insideHole = Sinuca.isPocketOpening(gx, gz) && Math.abs(gx) <= 10 && Math.abs(gz) <= 20;
                    s.set(cx + gx, cy - 7, cz + gz, insideHole ? "POCKET_BOTTOM" : "OBSIDIAN");
                    for (int y2 = cy - 6; y2 <= cy - 1; ++y2) {
                        if (insideHole) {
                            s.set(cx + gx, y2, cz + gz, "AIR");
                            continue;
                        }
                        s.set(cx + gx, y2, cz + gz, y2 == cy - 3 ? "LIGHT" : "OBSIDIAN");
                    }
                }
            }
        }
        // The walls on the ring |dx| = 12 or |dz| = 22 rise from cy to cy + 11, with pillars at
        // the four corners and a tinted top row.
        for (dx = -12; dx <= 12; ++dx) {
            for (dz = -22; dz <= 22; ++dz) {
                if (Math.abs(dx) != 12 && Math.abs(dz) != 22) continue;
                boolean corner = Math.abs(dx) == 12 && Math.abs(dz) == 22;
                for (y = cy; y <= cy + 11; ++y) {
                    String role = corner ? "PILLAR" : (y == cy + 11 ? "CYAN_GLASS" : "CLEAR_GLASS");
                    s.set(cx + dx, y, cz + dz, role);
                }
            }
        }
        // stepped glass roof
        for (int step = 0; step <= 4; ++step) {
            // Steps 0 to 3 draw a ring one block further in on each layer, from cy + 12 up; step 4
            // at cy + 16 fills a flat cap over the previous extent with small lights every 6
            // blocks along z.
            y = cy + 12 + step;
            // For step 2, the previous extent is 11 by 21 and the current one 10 by 20, so cells
            // with |dx| at least 10 or |dz| at least 20 within 11 by 21 are set; at step 0 both
            // extents are 12 by 22, giving just the outer edge.
            int prevMaxX = 12 - Math.max(0, step - 1);
            int prevMaxZ = 22 - Math.max(0, step - 1);
            int curMaxX = 12 - step;
            int curMaxZ = 22 - step;
            for (dx = -prevMaxX; dx <= prevMaxX; ++dx) {
                for (int dz2 = -prevMaxZ; dz2 <= prevMaxZ; ++dz2) {
                    if (step == 4) {
                        boolean chandelier = Math.abs(dx) <= 1 && Math.abs(dz2) % 6 == 0;
                        s.set(cx + dx, y, cz + dz2, chandelier ? "LIGHT" : "CLEAR_GLASS");
                        continue;
                    }
                    if (Math.abs(dx) < curMaxX && Math.abs(dz2) < curMaxZ) continue;
                    boolean corner = Math.abs(dx) == curMaxX && Math.abs(dz2) == curMaxZ;
                    s.set(cx + dx, y, cz + dz2, corner ? "GOLD" : "CLEAR_GLASS");
                }
            }
        }
        // Spectator room from dz -30 to -21 and dx -9 to 9, with a glass floor at cy + 9, air
        // inside from cy + 10 to cy + 13 and a roof at cy + 14; players are placed at y 90, just
        // on its floor.
        for (dx = -9; dx <= 9; ++dx) {
            for (dz = -30; dz <= -21; ++dz) {
                boolean border = Math.abs(dx) == 9 || dz == -30 || dz == -21;
                s.set(cx + dx, cy + 9, cz + dz, border ? "GOLD" : "CLEAR_GLASS");
                boolean roofLight = dx % 4 == 0 && dz == -25;
                s.set(cx + dx, cy + 14, cz + dz, border ? "QUARTZ" : (roofLight ? "LIGHT" : "CLEAR_GLASS"));
                for (y = cy + 10; y <= cy + 13; ++y) {
                    if (border) {
                        boolean corner = Math.abs(dx) == 9 && (dz == -30 || dz == -21);
                        s.set(cx + dx, y, cz + dz, corner ? "PILLAR" : "CLEAR_GLASS");
                        continue;
                    }
                    s.set(cx + dx, y, cz + dz, "AIR");
                }
            }
        }
    }

    /**
     * Lays the round coliseum in passes: clear the volume, a base disc with floor, outer wall,
     * four pillars, a roof ring, a stepped dome and the spectator room to the north.
     */
    public static void buildGladiadorWithSetter(BlockSetter s, int cx, int cy, int cz) {
        int dx;
        int y;
        int dz;
        // Clears 59 by 59 columns from cy - 3 to cy + 22.
        for (dx = -29; dx <= 29; ++dx) {
            for (dz = -29; dz <= 29; ++dz) {
                for (y = cy - 3; y <= cy + 22; ++y) {
                    s.set(cx + dx, y, cz + dz, "AIR");
                }
            }
        }
        // The base disc reaches radius 27.5 at cy - 1; the arena floor fills radius 25.5 and the
        // wall takes the band from 25.5 to 27.5, 13 blocks high.
        for (dx = -28; dx <= 28; ++dx) {
            for (dz = -28; dz <= 28; ++dz) {
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r > 27.5) continue;
                s.set(cx + dx, cy - 1, cz + dz, dx % 6 == 0 && dz % 6 == 0 ? "LIGHT" : "OBSIDIAN");
                if (r <= 25.5) {
                    // Gold at the centre (radius up to 3.2) and on rings near radius 10 and 18
                    // (within 0.8), checkerboard elsewhere; (10, 0) has r = 10 and is gold, (5, 0)
                    // has odd parity and gets the dark block.
                    String floor = r <= 3.2 ? "GOLD" : (!(Math.abs(r - 10.0) < 0.8) && !(Math.abs(r - 18.0) < 0.8) ? ((dx + dz & 1) == 0 ? "QUARTZ" : "ARENA_DARK") : "GOLD");
                    s.set(cx + dx, cy, cz + dz, floor);
                    continue;
                }
                for (y = cy; y <= cy + 12; ++y) {
                    // Wall layers from the bottom: quartz up to cy + 2, gold bands at cy + 3 and
                    // cy + 12, a purple band at cy + 8, clear glass in between.
                    String wall = y <= cy + 2 ? "QUARTZ" : (y == cy + 3 || y == cy + 12 ? "GOLD" : (y == cy + 8 ? "PURPLE_GLASS" : "CLEAR_GLASS"));
                    s.set(cx + dx, y, cz + dz, wall);
                }
            }
        }
        // Four two-high pillars topped with lights at (±9, ±9).
        int[][] pillars = new int[][]{{-9, -9}, {9, -9}, {-9, 9}, {9, 9}};
        for (int[] pl : pillars) {
            s.set(cx + pl[0], cy + 1, cz + pl[1], "PILLAR");
            s.set(cx + pl[0], cy + 2, cz + pl[1], "PILLAR");
            s.set(cx + pl[0], cy + 3, cz + pl[1], "LIGHT");
        }
        // The roof ring at cy + 13 covers radii 21 to 27.5 with a gold edge from radius 25
        // outward, leaving the centre open for the dome.
        for (dx = -28; dx <= 28; ++dx) {
            for (dz = -28; dz <= 28; ++dz) {
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r < 21.0 || r > 27.5) continue;
                s.set(cx + dx, cy + 13, cz + dz, r >= 25.0 ? "GOLD" : "CLEAR_GLASS");
            }
        }
        // dome rings shrinking layer by layer up to the central light
        double[] domeRadii = new double[]{22.5, 19.5, 16.0, 12.0, 7.5, 0.0};
        // Layer i sits at cy + 14 + i and covers radii from the previous layer's radius down to
        // 1.5 below its own; for i = 1, radii 18 to 22.5 are set. The last layer fills its whole
        // disc with a light at radius 2.5 or less.
        for (int i = 0; i < domeRadii.length; ++i) {
            y = cy + 14 + i;
            double outerR = i == 0 ? 22.5 : domeRadii[i - 1];
            double innerR = domeRadii[i];
            for (dx = -24; dx <= 24; ++dx) {
                for (dz = -24; dz <= 24; ++dz) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    if (r > outerR || i != domeRadii.length - 1 && r < innerR - 1.5) continue;
                    boolean center = i == domeRadii.length - 1 && r <= 2.5;
                    // Only the third layer (i = 2) gets a purple edge, where r lies within 0.9 of
                    // its outer radius 19.5.
                    String role = center ? "LIGHT" : (Math.abs(r - outerR) < 0.9 && i == 2 ? "PURPLE_GLASS" : "CLEAR_GLASS");
                    s.set(cx + dx, y, cz + dz, role);
                }
            }
        }
        // Spectator room from dz -24 to -16 and dx -8 to 8, with a glass floor at cy + 9 under the
        // camarote target y 90 and air inside up to cy + 13.
        for (dx = -8; dx <= 8; ++dx) {
            for (dz = -24; dz <= -16; ++dz) {
                boolean border = Math.abs(dx) == 8 || dz == -24 || dz == -16;
                s.set(cx + dx, cy + 9, cz + dz, border ? "GOLD" : "CLEAR_GLASS");
                boolean roofLight = dx % 4 == 0 && dz == -20;
                s.set(cx + dx, cy + 14, cz + dz, border ? "PURPLE_GLASS" : (roofLight ? "LIGHT" : "CLEAR_GLASS"));
                for (y = cy + 10; y <= cy + 13; ++y) {
                    if (border) {
                        boolean corner = Math.abs(dx) == 8 && (dz == -24 || dz == -16);
                        s.set(cx + dx, y, cz + dz, corner ? "PILLAR" : "CLEAR_GLASS");
                        continue;
                    }
                    s.set(cx + dx, y, cz + dz, "AIR");
                }
            }
        }
    }

    /**
     * NONE means no arena event is active and is paired with Phase.IDLE.
     */
    private static enum Mode {
        NONE,
        SINUCA,
        GLADIADOR;

    }

    /**
     * Phases advance in declaration order, IDLE to REGISTRATION to COUNTDOWN to RUNNING, and stop
     * returns to IDLE from any of them.
     */
    private static enum Phase {
        IDLE,
        REGISTRATION,
        COUNTDOWN,
        RUNNING;

    }

    /**
     * Receives absolute block coordinates and a role name; the builders only call set, so any
     * implementation receives the full layout.
     */
    @FunctionalInterface
    public static interface BlockSetter {
        public void set(int x, int y, int z, String role);
    }
}
