package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Staff-protected areas, created with {@code /icregiao criar <nome> <raio>} around the staff
 * member. Stored in config/infinity-regions.json as
 * {@code {"<nome>": {"dimension": "minecraft:overworld", "x": 0, "z": 0, "radius": 16}}}; a region
 * is the full-height square of blocks within radius of its centre on x and z. Inside it only staff
 * may break or place blocks.
 */
final class RegionGuard {
    private static final Path FILE = Path.of("config/infinity-regions.json");
    private final SkyFeatures f;
    /**
     * Replaced as a whole and never edited in place, so a failed write in create leaves the live
     * regions untouched.
     */
    private JsonObject regions = new JsonObject();
    /**
     * Guards against registering the block listeners again when start runs a second time.
     */
    private boolean listening;

    RegionGuard(SkyFeatures f) { this.f = f; }

    void start() throws Exception {
        if (Files.exists(FILE)) {
            // A symbolic link or a file over 64 KiB is refused before parsing.
            if (Files.isSymbolicLink(FILE) || Files.size(FILE) > 65536) throw new IllegalArgumentException("Region config invalid");
            // A file that is not a JSON object makes start throw.
            regions = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        }
        // start runs on every server start; the listeners are added only once.
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(this::breakBlock);
            NeoForge.EVENT_BUS.addListener(this::place);
        }
    }

    void register(RegisterCommandsEvent e) {
        // Players see the command only if they are staff and have permission level 2; both checks
        // must pass.
        e.getDispatcher().register(Commands.literal("icregiao").requires(s -> s.isPlayer() && f.bridge.isStaff(s.getPlayer()) && s.hasPermission(2))
                .then(Commands.literal("criar").then(Commands.argument("nome", StringArgumentType.word()).then(Commands.argument("raio", IntegerArgumentType.integer(1, 256))
                        .executes(c -> create(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "nome"), IntegerArgumentType.getInteger(c, "raio")))))));
    }

    /** Names are 1 to 32 of lowercase letters, digits, _ or -, and an existing name is refused. */
    private int create(ServerPlayer p, String name, int radius) {
        // A taken name is refused, so create never overwrites an existing region.
        if (!name.matches("[a-z0-9_-]{1,32}") || regions.has(name)) {
            f.send(p, "Escolha um nome novo com letras minúsculas, números, _ ou - (até 32).");
            return 0;
        }
        JsonObject row = new JsonObject();
        // The centre is the player's block position. No y is stored because regions span the full
        // height.
        row.addProperty("dimension", p.level().dimension().location().toString());
        row.addProperty("x", p.blockPosition().getX());
        row.addProperty("z", p.blockPosition().getZ());
        row.addProperty("radius", radius);
        // The live regions change only after the file is written.
        JsonObject next = regions.deepCopy();
        next.add(name, row);
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(next));
        } catch (Exception failure) {
            f.send(p, "Não foi possível salvar a região. Nada foi alterado.");
            return 0;
        }
        // Assigned only after the write succeeded.
        regions = next;
        System.out.println("InfinityRegions: created=" + name + " radius=" + radius + " actor=" + p.getUUID());
        f.send(p, "Região " + name + " protegida: " + radius + " blocos ao redor de você.");
        return 1;
    }

    private boolean denied(ServerPlayer p, BlockPos pos) {
        String dimension = p.level().dimension().location().toString();
        for (var entry : regions.entrySet()) {
            JsonObject r = entry.getValue().getAsJsonObject();
            int radius = r.get("radius").getAsInt();
            // A square test on x and z. A radius of 16 around x 0 covers x -16 to 16, which is 33
            // blocks.
            if (r.get("dimension").getAsString().equals(dimension) && Math.abs(pos.getX() - r.get("x").getAsInt()) <= radius
                    && Math.abs(pos.getZ() - r.get("z").getAsInt()) <= radius) {
                // Staff pass at the first region containing the block; everyone else is refused
                // there.
                if (f.bridge.isStaff(p)) return false;
                f.send(p, "Área protegida pela equipe: não é possível quebrar ou colocar blocos aqui.");
                return true;
            }
        }
        return false;
    }

    /**
     * Only server players are checked. Any other breaker is never denied.
     */
    void breakBlock(BlockEvent.BreakEvent e) { if (e.getPlayer() instanceof ServerPlayer p && denied(p, e.getPos())) e.setCanceled(true); }
    /**
     * Placements by entities other than server players are never denied.
     */
    void place(BlockEvent.EntityPlaceEvent e) { if (e.getEntity() instanceof ServerPlayer p && denied(p, e.getPos())) e.setCanceled(true); }
}
