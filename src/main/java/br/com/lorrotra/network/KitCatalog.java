/*
 * Manages a kit catalog kept in a JSON config. It checks every kit and item stack, decides who may
 * claim a kit, and works out the key each claim is recorded under. Verified operators can create,
 * edit or delete kits through chat commands and menus. Every change is made on a deep copy of the
 * config; createNamed, editMenu and deleteMenu pass that copy to saveCatalog, which writes it to
 * disk, swaps it into memory and reruns validate. The same stack parser serves validation and
 * preview, so an item that fails to parse is rejected at validation and shown as unavailable in
 * the preview.
 */
package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class KitCatalog {
    /**
     * Returns true only when every kit passes; any exception, including a missing field or a wrong
     * JSON type, is caught and gives false, with only the exception's class name logged. The
     * limits are at most 100 kits, ids of 1 to 64 lowercase letters, digits or underscores, a
     * non-negative cooldown, an optional tier from 0 to 3, and 1 to 54 items per kit.
     */
    static boolean validate(SkyFeatures f) {
        try {
            JsonArray list = f.config.getAsJsonArray("kits");
            if (list.size() > 100) throw new IllegalArgumentException("Kit limit");
            Set<String> seen = new HashSet<>();
            int stacks = 0;
            for (JsonElement row : list) {
                JsonObject kit = row.getAsJsonObject();
                String id = kit.get("id").getAsString();
                // seen.add returns false for a repeated id, so a duplicate fails the same check as
                // a malformed id.
                if (!id.matches("[a-z0-9_]{1,64}") || !seen.add(id) || kit.get("cooldownSeconds").getAsLong() < 0L)
                    throw new IllegalArgumentException("Kit policy");
                if (kit.has("tier") && (kit.get("tier").getAsInt() < 0 || kit.get("tier").getAsInt() > 3))
                    throw new IllegalArgumentException("Kit tier");
                JsonArray items = kit.getAsJsonArray("items");
                if (items.isEmpty() || items.size() > 54) throw new IllegalArgumentException("Kit size");
                for (JsonElement value : items) {
                    // The parsed stack is thrown away; only the parse and its count checks matter
                    // here, and nothing is handed to a player.
                    stack(f.server, value.getAsJsonObject());
                    stacks++;
                }
            }
            System.out.println("InfinityKit: registry validation passed kits=" + list.size() + " stacks=" + stacks + "; no items delivered");
            return true;
        } catch (Exception invalid) {
            System.err.println("InfinityKit: catalog disabled; registry validation failed: " + invalid.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Checks are made in this order, so an id starting with apoio_ gives apoio even if it ends in
     * _daily; vip_gold_weekly gives vip_weekly, vip_gold_daily gives vip_daily, and any other id
     * comes back unchanged.
     */
    static String group(String id) { return id.startsWith("apoio_") ? "apoio" : id.endsWith("_weekly") ? "vip_weekly" : id.endsWith("_daily") ? "vip_daily" : id; }
    /**
     * The base key is playerUUID:kitId, and kits without claimMode activation use it as is.
     * Activation kits first resume a journal entry under the base that is still partial or
     * prepared. Otherwise, for a verified player, the first unjournaled activation for the kit's
     * tier gives base:activationId, with roster grants checked before local deliveries. null means
     * there is nothing to claim.
     */
    static String receiptKey(SkyFeatures f, ServerPlayer p, JsonObject kit) {
        String base = p.getUUID() + ":" + kit.get("id").getAsString();
        if (!kit.has("claimMode") || !"activation".equals(kit.get("claimMode").getAsString())) return base;
        JsonObject journal = f.state.data.getAsJsonObject("kits");
        // An empty confirmed list means only the resume pass in activationKey can return a key.
        String pending = KitClaimPolicy.activationKey(base, journal, java.util.List.of());
        if (pending != null) return pending;
        if (!NetworkAuth.verified(p)) return null;
        int tier = kit.get("tier").getAsInt();
        // Only the roster row whose uuid matches the player is scanned, and grants whose group
        // parses to another tier are skipped.
        for (JsonObject player : f.bridge.roster()) if (p.getUUID().toString().equals(player.get("uuid").getAsString()) && player.has("activations")) for (JsonElement value : player.getAsJsonArray("activations")) {
            JsonObject grant = value.getAsJsonObject();
            if (TierName.parse(grant.get("group").getAsString()) != tier) continue;
            String key = KitClaimPolicy.activationKey(base, journal, java.util.List.of(grant.get("id").getAsString()));
            if (key != null) return key;
        }
        // Local deliveries are reached only when no roster grant gave an unjournaled key.
        for (String localId : VipDeliveryService.activeDeliveryIds(java.nio.file.Path.of("plugins/InfinityBridge"), p.getUUID(), tier)) {
            String key = KitClaimPolicy.activationKey(base, journal, java.util.List.of(localId));
            if (key != null) return key;
        }
        return null;
    }

    /**
     * Accepts three forms, tried in this order: an snbt string parsed to NBT and decoded by the
     * item codec, a stack object decoded from JSON by the same codec, or an item id with a count.
     * Both codec paths use the server's registry context so that registry-bound components
     * resolve. An item id that is not in the registry is rejected.
     */
    static ItemStack stack(MinecraftServer server, JsonObject value) {
        ItemStack item;
        if (value.has("snbt")) try {
            item = ItemStack.CODEC.parse(server.registryAccess().createSerializationContext(NbtOps.INSTANCE), TagParser.parseTag(value.get("snbt").getAsString())).getOrThrow();
        } catch (Exception invalid) { throw new IllegalArgumentException("Invalid kit components", invalid); }
        else if (value.has("stack")) item = ItemStack.CODEC.parse(server.registryAccess().createSerializationContext(JsonOps.INSTANCE), value.get("stack")).getOrThrow();
        else {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.parse(value.get("item").getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown kit item");
            item = new ItemStack(BuiltInRegistries.ITEM.get(id), value.get("count").getAsInt());
        }
        // This guard applies to all three forms. For example, 65 of an item that stacks to 64 is
        // refused, and so is a count of 0, which leaves the stack empty.
        if (item.isEmpty() || item.getCount() < 1 || item.getCount() > item.getMaxStackSize()) throw new IllegalArgumentException("Invalid kit stack");
        return item;
    }

    /**
     * Requires both a verified network identity and operator status on this server; every command
     * requirement and every menu action checks it again.
     */
    static boolean manager(SkyFeatures features, ServerPlayer player) { return NetworkAuth.verified(player) && player.getServer().getPlayerList().isOp(player.getGameProfile()); }

    /**
     * A public kit always passes. Without a tier, only a vip flag restricts the kit, and then the
     * bridge's VIP status decides. A tier 0 kit without vip is open to everyone. Any other tiered
     * kit needs the player's tier from f.tiers to equal the kit tier exactly, so a tier 3 player
     * cannot take a tier 2 kit.
     */
    static boolean allowed(SkyFeatures f, ServerPlayer p, JsonObject kit) {
        if (kit.has("public") && kit.get("public").getAsBoolean()) return true;
        if (!kit.has("tier")) return !kit.has("vip") || !kit.get("vip").getAsBoolean() || allowedForTier(0, f.bridge.isVip(p), kit);
        int kitTier = kit.get("tier").getAsInt();
        if (kitTier == 0 && (!kit.has("vip") || !kit.get("vip").getAsBoolean())) return true;
        return allowedForTier(f.tiers.tier(p), false, kit);
    }

    /**
     * Each of the three commands is visible only to a player source that passes manager. Arguments
     * are single words, and criarkit takes a name followed by a cooldown such as 24h.
     */
    static void register(SkyFeatures f, RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.literal("criarkit").requires((CommandSourceStack s) -> s.isPlayer() && manager(f, s.getPlayer()))
                .then(Commands.argument("nome", StringArgumentType.word()).then(Commands.argument("cooldown", StringArgumentType.word()).executes((CommandContext<CommandSourceStack> c) -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // An IllegalArgumentException, which cooldown throws on bad text, gets the
                    // usage hint; any other failure, such as a failed save, gets the generic save
                    // error.
                    try { return KitCatalog.createNamed(f, p, StringArgumentType.getString(c, "nome"), KitCatalog.cooldown(StringArgumentType.getString(c, "cooldown"))) ? 1 : 0; }
                    catch (Exception invalid) { f.send(p, invalid instanceof IllegalArgumentException ? "Use /criarkit nome 24h (também aceita 7d, 30m ou segundos)." : "Não foi possível salvar o kit."); return 0; }
                }))));
        d.register(Commands.literal("deletarkit").requires((CommandSourceStack s) -> s.isPlayer() && manager(f, s.getPlayer()))
                .then(Commands.argument("nome", StringArgumentType.word()).executes(c -> { KitCatalog.deleteMenu(f, c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "nome")); return 1; })));
        d.register(Commands.literal("editarkit").requires((CommandSourceStack s) -> s.isPlayer() && manager(f, s.getPlayer()))
                .then(Commands.argument("nome", StringArgumentType.word()).executes(c -> { KitCatalog.editMenu(f, c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "nome")); return 1; })));
    }
    /**
     * Reads 1 to 9 digits with an optional s, m, h or d suffix, in any case, as seconds; no suffix
     * means seconds. For example, 24h is 24 × 3600 = 86400 and 7d is 604800, while 400d is
     * 34560000, which is over the 31536000 cap and throws.
     */
    static long cooldown(String raw) {
        Matcher m = Pattern.compile("([0-9]{1,9})([smhd]?)", Pattern.CASE_INSENSITIVE).matcher(raw);
        if (!m.matches()) throw new IllegalArgumentException();
        long n = Long.parseLong(m.group(1)), factor = switch (m.group(2).toLowerCase(java.util.Locale.ROOT)) { case "s", "" -> 1L; case "m" -> 60L; case "h" -> 3600L; default -> 86400L; };
        long result = Math.multiplyExact(n, factor);
        if (result < 0L || result > 31_536_000L) throw new IllegalArgumentException(); return result;
    }
    /**
     * Encodes each stack to JSON with the item codec under the server's registry context and
     * stores it under stack, so that stack can decode it back later.
     */
    private static JsonArray contents(SkyFeatures f, java.util.List<ItemStack> items) {
        JsonArray result = new JsonArray();
        for (ItemStack item : items) { JsonObject row = new JsonObject(); row.add("stack", ItemStack.CODEC.encodeStart(f.server.registryAccess().createSerializationContext(JsonOps.INSTANCE), item).getOrThrow()); result.add(row); }
        return result;
    }
    /**
     * Copies the non-empty stacks of the main items list, so building a kit never changes what the
     * player holds.
     */
    private static java.util.List<ItemStack> inventory(ServerPlayer p) { return p.getInventory().items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList(); }
    private static void saveCatalog(SkyFeatures f, JsonObject next) throws Exception {
        Path target = Path.of("config/infinity-features.json"), tmp = target.resolveSibling("infinity-features.json.tmp");
        // Refuses to write if either path is a symbolic link, so the write goes to the named file
        // itself.
        if (Files.isSymbolicLink(target) || Files.isSymbolicLink(tmp)) throw new SecurityException();
        // The 64 KiB limit is measured in UTF-8 bytes of the pretty-printed JSON, as the start reads it.
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(next); if (json.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 65536) throw new IllegalStateException("Kit catalog full");
        Files.writeString(tmp, json);
        // Forcing the temp file to disk before the move means the renamed file holds the full
        // content.
        try (java.nio.channels.FileChannel ch = java.nio.channels.FileChannel.open(tmp, StandardOpenOption.WRITE)) { ch.force(true); }
        // The atomic move replaces the config in one step, so a failure before this point leaves
        // both the old file and the in-memory config as they were.
        Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        // Memory is switched only after the file is in place, and kitsReady is recomputed from the
        // new catalog.
        f.config = next; f.kitsReady = KitCatalog.validate(f);
    }
    /**
     * Creates a public, non-VIP kit from the caller's inventory, using the lowercased name as the
     * id and keeping the raw name for display. It tells the player why and returns false when the
     * name is malformed, 100 kits already exist, the id is taken, or the inventory is empty.
     */
    private static boolean createNamed(SkyFeatures f, ServerPlayer p, String raw, long seconds) throws Exception {
        if (!manager(f, p)) return false;
        String id = raw.toLowerCase(java.util.Locale.ROOT);
        if (!id.matches("[a-z0-9_]{1,64}") || f.config.getAsJsonArray("kits").size() >= 100) { f.send(p, "Nome inválido ou limite de kits atingido."); return false; }
        for (JsonElement row : f.config.getAsJsonArray("kits")) if (id.equals(row.getAsJsonObject().get("id").getAsString())) { f.send(p, "Já existe um kit com esse nome."); return false; }
        java.util.List<ItemStack> items = inventory(p); if (items.isEmpty()) { f.send(p, "Coloque os itens do kit no inventário."); return false; }
        JsonObject kit = new JsonObject(); kit.addProperty("id", id); kit.addProperty("name", raw); kit.addProperty("public", true); kit.addProperty("vip", false); kit.addProperty("cooldownSeconds", seconds); kit.addProperty("description", items.size() + " pilhas • intervalo " + SkyFeatures.duration(seconds)); kit.add("items", contents(f, items));
        // The kit is added to a copy, so if the save throws, f.config still holds the old catalog.
        JsonObject next = f.config.deepCopy(); next.getAsJsonArray("kits").add(kit); saveCatalog(f, next); f.send(p, "Kit " + raw + " criado. Intervalo: " + seconds + " segundos. Seus itens foram preservados."); System.out.println("InfinityKit: created id=" + id + " actor=" + p.getUUID() + " cooldownSeconds=" + seconds); return true;
    }
    /**
     * The inventory is captured when the menu opens, so what gets saved is what was shown,
     * whatever the player holds at the moment of the click. On confirm, only the items array of
     * the matching kit is replaced; tier, cooldown and the other fields stay as they were.
     */
    private static void editMenu(SkyFeatures f, ServerPlayer p, String id) {
        if (!manager(f, p)) return; java.util.List<ItemStack> items = inventory(p); if (items.isEmpty()) { f.send(p, "Coloque os novos itens no inventário."); return; }
        java.util.List<NativeMenu.Entry> rows = new ArrayList<>(); for (ItemStack item : items) rows.add(new NativeMenu.Entry(item, item.getCount() + "× " + item.getHoverName().getString(), java.util.List.of("Nova composição • seu inventário será preservado"), null));
        NativeMenu.open(p, "Editar kit • " + id, rows, NativeMenu.entry(Items.LIME_DYE, "Salvar conteúdo", "Manter plano, intervalo e recibos existentes", () -> {
            // manager is checked again on click, because the menu can stay open after the player's
            // status changes.
            if (!manager(f, p)) return; try { JsonObject next = f.config.deepCopy(); boolean found = false; for (JsonElement row : next.getAsJsonArray("kits")) { JsonObject kit = row.getAsJsonObject(); if (id.equals(kit.get("id").getAsString())) { kit.add("items", contents(f, items)); found = true; } } if (!found) { f.send(p, "Kit não encontrado."); return; } saveCatalog(f, next); System.out.println("InfinityKit: edited id=" + id + " actor=" + p.getUUID()); KitCatalog.preview(f, p, id); } catch (Exception failure) { f.send(p, "Não foi possível salvar. O kit anterior permanece disponível."); } }));
    }
    /**
     * On confirm, the kits array is rebuilt without the rows whose id matches. The claim journal
     * in state is not touched, so past claims remain recorded.
     */
    private static void deleteMenu(SkyFeatures f, ServerPlayer p, String id) {
        if (!manager(f, p)) return; NativeMenu.open(p, "Excluir kit • " + id, java.util.List.of(NativeMenu.entry(Items.BOOK, "Recibos serão preservados", "A exclusão remove somente o catálogo; não reinicia os resgates", null)), NativeMenu.entry(Items.BARRIER, "Confirmar exclusão", "Excluir " + id, () -> { if (!manager(f, p)) return; try { JsonObject next = f.config.deepCopy(); JsonArray filtered = new JsonArray(); boolean found = false; for (JsonElement row : next.getAsJsonArray("kits")) if (id.equals(row.getAsJsonObject().get("id").getAsString())) found = true; else filtered.add(row); if (!found) { f.send(p, "Kit não encontrado."); return; } next.add("kits", filtered); saveCatalog(f, next); System.out.println("InfinityKit: deleted id=" + id + " actor=" + p.getUUID()); f.open(p, "kits"); } catch (Exception failure) { f.send(p, "Não foi possível excluir o kit."); } }));
    }
    static void preview(SkyFeatures f, ServerPlayer p, String id) {
        // If several rows share the id, the last one wins.
        JsonObject kit = null; for (JsonElement row : f.config.getAsJsonArray("kits")) if (row.getAsJsonObject().get("id").getAsString().equals(id)) kit = row.getAsJsonObject(); if (kit == null) { f.send(p, "Kit indisponível."); return; }
        // Each item is parsed separately: a bad entry becomes a barrier row and clears valid,
        // which removes the claim button without hiding the rest of the kit.
        java.util.List<NativeMenu.Entry> rows = new ArrayList<>(); boolean valid = true; for (JsonElement value : kit.getAsJsonArray("items")) try { ItemStack item = stack(f.server, value.getAsJsonObject()); rows.add(new NativeMenu.Entry(item, item.getCount() + "× " + item.getHoverName().getString(), java.util.List.of("Prévia • itens não podem ser retirados"), null)); } catch (Exception failure) { valid = false; rows.add(NativeMenu.entry(Items.BARRIER, "Item indisponível", "A equipe precisa revisar este kit.", null)); }
        NativeMenu.Entry claim = valid ? NativeMenu.entry(Items.LIME_DYE, "Pegar kit", "Retirar os itens disponíveis\nSeu plano, intervalo e espaço são conferidos", () -> f.kit(p, id)) : null;
        // The edit and delete entries are added only for managers; each reopens its own menu, and
        // that menu checks manager again.
        if (manager(f, p)) { rows.add(NativeMenu.entry(Items.WRITABLE_BOOK, "Editar kit", "Substituir conteúdo pelos itens do seu inventário", () -> editMenu(f, p, id))); rows.add(NativeMenu.entry(Items.BARRIER, "Excluir kit", "Abrir confirmação de exclusão", () -> deleteMenu(f, p, id))); }
        NativeMenu.open(p, "Kit • " + kit.get("name").getAsString(), rows, claim);
    }
    /**
     * Shows the inventory snapshot with one create button per tier from 0 to 3. With 0 stacks or
     * more than 54, only a warning row appears, matching the 1 to 54 item limit that validate
     * enforces.
     */
    static void createMenu(SkyFeatures f, ServerPlayer p) {
        if (!manager(f, p)) return;
        java.util.List<ItemStack> contents = p.getInventory().items.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
        java.util.List<NativeMenu.Entry> rows = new ArrayList<>();
        for (ItemStack item : contents) rows.add(new NativeMenu.Entry(item, item.getCount() + "× " + item.getHoverName().getString(), java.util.List.of("Conteúdo do novo kit • o inventário não é consumido"), null));
        if (contents.isEmpty() || contents.size() > 54) rows.add(NativeMenu.entry(Items.BARRIER, "Revise o inventário", "Use de 1 a 54 pilhas para criar o kit", null));
        else for (int tier = 0; tier < 4; tier++) { int selected = tier; rows.add(NativeMenu.entry(Items.CHEST, "Criar • " + VipTiers.NAMES[tier], "Intervalo: 24 horas\nExclusivo deste plano\nClique para confirmar o conteúdo exibido", () -> KitCatalog.create(f, p, contents, selected))); }
        rows.add(f.page(p, Items.ARROW, "Cancelar", "Voltar sem criar", "kits")); NativeMenu.open(p, "Criar kit • prévia", rows);
    }
    private static void create(SkyFeatures f, ServerPlayer p, java.util.List<ItemStack> contents, int tier) {
        // The limits are checked again because the click can come some time after the menu was
        // built.
        if (!manager(f, p) || contents.isEmpty() || contents.size() > 54) return;
        try {
            JsonArray kits = f.config.getAsJsonArray("kits"); if (kits.size() >= 100) throw new IllegalStateException("Kit catalog full");
            // The id is kit_ followed by the first 12 hex characters of a random UUID with its
            // dashes removed.
            JsonObject kit = new JsonObject(); String id = "kit_" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            // The display name uses characters 4 to 9 of the id, the first six hex digits after
            // kit_; for example, kit_a1b2c3d4e5f6 is shown with a1b2c3. Tiers above 0 are marked
            // vip, and every kit made here gets a cooldown of 86400 seconds (24 hours).
            kit.addProperty("id", id); kit.addProperty("name", "Kit " + VipTiers.NAMES[tier] + " • " + id.substring(4, 10)); kit.addProperty("tier", tier); kit.addProperty("vip", tier > 0); kit.addProperty("cooldownSeconds", 86400); kit.addProperty("description", contents.size() + " pilhas • criado pela equipe");
            JsonArray items = new JsonArray(); for (ItemStack item : contents) { JsonObject row = new JsonObject(); row.add("stack", ItemStack.CODEC.encodeStart(f.server.registryAccess().createSerializationContext(JsonOps.INSTANCE), item).getOrThrow()); items.add(row); } kit.add("items", items);
            JsonObject next = f.config.deepCopy(); next.getAsJsonArray("kits").add(kit);
            Path target = Path.of("config/infinity-features.json"), tmp = target.resolveSibling("infinity-features.json.tmp"); if (Files.isSymbolicLink(target) || Files.isSymbolicLink(tmp)) throw new SecurityException("Symlink");
            // As in saveCatalog, the whole copy is written to a temp file and moved into place
            // before the in-memory config is replaced.
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(next); if (json.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 65536) throw new IllegalStateException("Kit config full"); Files.writeString(tmp, json, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING); Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); f.config = next;
            System.out.println("InfinityKit: created id=" + id + " actor=" + p.getUUID() + " tier=" + tier + " stacks=" + contents.size());
            preview(f, p, id);
        } catch (Exception failure) { f.send(p, "Não foi possível criar o kit. A configuração anterior foi preservada."); }
    }
    /**
     * Applies the same rules as allowed, but with the tier and VIP status given by the caller;
     * allowed calls it for untiered VIP kits, passing the bridge's VIP flag.
     */
    static boolean allowedForTier(int playerTier, boolean isVip, JsonObject kit) {
        if (kit.has("public") && kit.get("public").getAsBoolean()) return true;
        if (!kit.has("tier")) return !kit.has("vip") || !kit.get("vip").getAsBoolean() || isVip;
        int kitTier = kit.get("tier").getAsInt();
        if (kitTier == 0 && (!kit.has("vip") || !kit.get("vip").getAsBoolean())) return true;
        return playerTier == kitTier;
    }
}
