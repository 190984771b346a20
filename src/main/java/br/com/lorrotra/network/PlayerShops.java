/*
 * Server-side player shops behind /loja and /lojas: chest menus let players create a shop at their
 * position, list the held stack, browse active offers, buy, and teleport. Shops and offers live in
 * the MoneyLedger as JSON objects keyed by slug and by offer id; this class only reads them and
 * calls the ledger's operations. Moving items is two-phase: a ledger call first, then the
 * inventory change, a save of all players, and finally a ledger confirmation. Each command body
 * and menu action goes through run, so failures reach the player as chat text.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

final class PlayerShops {
    /**
     * Lets action bodies throw checked exceptions from ledger and codec calls, which run then
     * turns into chat text.
     */
    interface Action { int run() throws Exception; }

    private final SkyFeatures f;

    PlayerShops(SkyFeatures f) { this.f = f; }

    private MoneyLedger ledger() { return f.economy.ledger(); }

    private String id(ServerPlayer p) { return f.economy.id(p); }

    /**
     * Creating or selling needs a verified login, plus either a tier above 0 or manager status.
     */
    private boolean canCreate(ServerPlayer p) {
        return NetworkAuth.verified(p) && (f.tiers.tier(p) > 0 || KitCatalog.manager(f, p));
    }

    /**
     * Linear scan of all shops that returns the slug of the first one whose owner equals the
     * player's account id, or null.
     */
    private String owned(ServerPlayer p) {
        String account = id(p);
        for (var row : ledger().shops().entrySet()) {
            if (account.equals(row.getValue().getAsJsonObject().get("owner").getAsString())) {
                return row.getKey();
            }
        }
        return null;
    }

    // Failures become a chat message instead of escaping into the command
    // dispatcher; only IllegalArgumentException texts are shown as they are.
    private int run(ServerPlayer p, Action action) {
        try {
            return action.run();
        } catch (Exception err) {
            // Any other exception, including the IllegalStateException thrown after a failed
            // confirmation, gets only a generic text telling the player to contact staff.
            f.send(p, err instanceof IllegalArgumentException ? err.getMessage()
                    : "Operação interrompida. Se houve movimentação, procure a equipe antes de tentar novamente.");
            return 0;
        }
    }

    void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String alias : List.of("loja", "lojas")) {
            // Both aliases register the same tree, limited to sources that are players.
            dispatcher.register(Commands.literal(alias).requires(CommandSourceStack::isPlayer)
                    .executes(c -> { menu(c.getSource().getPlayerOrException()); return 1; })
                    .then(Commands.literal("criar").then(Commands.argument("nome", StringArgumentType.word())
                            .executes(c -> run(c.getSource().getPlayerOrException(),
                                    () -> create(c.getSource().getPlayerOrException(),
                                            StringArgumentType.getString(c, "nome"))))))
                    .then(Commands.literal("vender").then(Commands.argument("preco", StringArgumentType.word())
                            .executes(c -> run(c.getSource().getPlayerOrException(),
                                    () -> sell(c.getSource().getPlayerOrException(),
                                            NativeEconomy.amount(StringArgumentType.getString(c, "preco")))))))
                    .then(Commands.argument("nome", StringArgumentType.word()).executes(c -> {
                        // Lowercased so it matches slugs, which create stores lowercased.
                        show(c.getSource().getPlayerOrException(),
                                StringArgumentType.getString(c, "nome").toLowerCase(Locale.ROOT));
                        return 1;
                    })));
        }
    }

    void menu(ServerPlayer p) {
        run(p, () -> {
        List<NativeMenu.Entry> rows = new ArrayList<>();
        // The VIP entry only appears for players who pass canCreate and is placed before the shop
        // list.
        if (canCreate(p)) rows.add(NativeMenu.entry(Items.CRAFTING_TABLE, "Minha loja VIP",
                "Criar loja ou anunciar o item da mão", () -> manage(p)));
        for (var e : ledger().shops().entrySet()) {
            JsonObject shop = e.getValue().getAsJsonObject();
            String slug = e.getKey();
            rows.add(NativeMenu.entry(Items.CHEST, slug,
                    "Loja de " + shop.get("ownerName").getAsString() + "\nVer ofertas e visitar",
                    () -> show(p, slug)));
        }
        // A null action makes the placeholder inert when there is nothing to list.
        if (rows.isEmpty()) rows.add(NativeMenu.entry(Items.CHEST, "Ainda não há lojas",
                "Jogadores VIP podem criar uma loja", null));
        NativeMenu.open(p, "Lojas dos jogadores", rows);
        return 1;
        });
    }

    private void manage(ServerPlayer p) {
        if (!canCreate(p)) { f.send(p, "Criar loja é um benefício VIP."); return; }
        String shop = owned(p);
        // Without a shop the menu only suggests the create command; with one it opens the shop or
        // suggests the sell command.
        NativeMenu.open(p, "Minha loja", shop == null
                ? List.of(NativeMenu.entry(Items.OAK_SIGN, "Criar aqui",
                "Vá à sua ilha e escolha um nome\nUse /loja criar nome",
                () -> SkyFeatures.suggest(p, "/loja criar ")))
                : List.of(NativeMenu.entry(Items.CHEST, "Abrir " + shop, "Ver ofertas e endereço",
                () -> show(p, shop)),
                NativeMenu.entry(Items.EMERALD, "Vender item da mão", "O preço vale pela pilha inteira\nUse /loja vender valor",
                () -> SkyFeatures.suggest(p, "/loja vender "))));
    }

    private int create(ServerPlayer p, String raw) throws Exception {
        if (!canCreate(p)) throw new IllegalArgumentException("Criar loja é um benefício VIP.");
        SkyblockAccess.Island island = f.islands.of(p);
        // Managers skip this check; everyone else must be an island member in the overworld, away
        // from spawn and within 1024 blocks of the island centre (1024² = 1_048_576 in distSqr).
        if (!KitCatalog.manager(f, p)
                && (island == null || island.spawn() || !island.members().contains(p.getUUID())
                || !p.level().dimension().equals(Level.OVERWORLD)
                || p.blockPosition().distSqr(island.center()) > 1_048_576))
            throw new IllegalArgumentException("Crie a loja na sua própria ilha.");
        String slug = raw.toLowerCase(Locale.ROOT);
        JsonObject location = new JsonObject();
        location.addProperty("ownerName", p.getGameProfile().getName());
        location.addProperty("dimension", p.level().dimension().location().toString());
        // Position and rotation are saved so that visit can teleport buyers to this exact spot.
        location.addProperty("x", p.getX()); location.addProperty("y", p.getY()); location.addProperty("z", p.getZ());
        location.addProperty("yaw", p.getYRot()); location.addProperty("pitch", p.getXRot());
        ledger().createShop(UUID.randomUUID().toString(), id(p), slug, location);
        f.send(p, "Loja " + slug + " criada. Todos podem encontrá-la em /lojas.");
        show(p, slug);
        return 1;
    }

    private int sell(ServerPlayer p, long price) throws Exception {
        if (!canCreate(p)) throw new IllegalArgumentException("Anunciar itens na sua loja requer VIP.");
        String shop = owned(p);
        if (shop == null) throw new IllegalArgumentException("Crie sua loja primeiro: /loja criar nome.");
        // A copy is kept so the confirm click can check whether the hand changed in the meantime.
        ItemStack item = p.getMainHandItem().copy();
        if (item.isEmpty() || price < 1) throw new IllegalArgumentException("Segure o item para vender e informe um preço positivo.");
        // Encoded with registry-aware JSON ops, so the same codec can parse it back in show and
        // confirm.
        JsonObject stack = ItemStack.CODEC.encodeStart(f.server.registryAccess().createSerializationContext(JsonOps.INSTANCE), item)
                .getOrThrow().getAsJsonObject();
        // The first entry is a preview with no action; only the second one performs the listing.
        NativeMenu.open(p, "Confirmar anúncio", List.of(new NativeMenu.Entry(item,
                        item.getCount() + "× " + item.getHoverName().getString(),
                        List.of("Preço pela pilha: " + NativeEconomy.money(price),
                                "Os itens sairão do seu inventário para o estoque"), null)),
                NativeMenu.entry(Items.LIME_DYE, "Anunciar item", "Transferir esta pilha para a loja",
                        () -> run(p, () -> {
                    // Checked again at click time, because eligibility or the held stack can
                    // change while the menu is open.
                    if (!canCreate(p) || !ItemStack.matches(item, p.getMainHandItem()))
                        throw new IllegalArgumentException("O item da mão mudou. Faça o anúncio novamente.");
                    String receipt = UUID.randomUUID().toString(), account = id(p);
                    // The offer is prepared in the ledger before the stack is removed, so the
                    // removal always has a pending record behind it.
                    ledger().prepareOffer(receipt, account, shop, item.getHoverName().getString(), stack, price);
                    p.getMainHandItem().setCount(0); p.getInventory().setChanged();
                    // Saves player data so the removal is on disk before the ledger is asked to
                    // confirm the offer.
                    f.server.getPlayerList().saveAll();
                    if (!ledger().confirmOffer(receipt, account))
                        throw new IllegalStateException("Stock confirmation pending");
                    f.send(p, "Oferta publicada. O estoque está guardado na loja.");
                    show(p, shop); return 1;
                })));
        return 1;
    }

    private void show(ServerPlayer p, String slug) {
        run(p, () -> {
        JsonObject shop = ledger().shops().getAsJsonObject(slug);
        if (shop == null) throw new IllegalArgumentException("Loja não encontrada.");
        List<NativeMenu.Entry> rows = new ArrayList<>();
        rows.add(NativeMenu.entry(Items.ENDER_PEARL, "Visitar " + slug,
                "Ir até a loja de " + shop.get("ownerName").getAsString(), () -> visit(p, slug)));
        for (var e : ledger().offers().entrySet()) {
            JsonObject offer = e.getValue().getAsJsonObject();
            // Only offers that belong to this slug and are in the "active" state are listed.
            if (!slug.equals(offer.get("shop").getAsString()) || !"active".equals(offer.get("state").getAsString())) continue;
            String offerId = e.getKey();
            ItemStack item = ItemStack.CODEC.parse(f.server.registryAccess()
                    .createSerializationContext(JsonOps.INSTANCE), offer.get("stack")).getOrThrow();
            rows.add(new NativeMenu.Entry(item, item.getCount() + "× " + offer.get("title").getAsString(),
                    List.of("Pilha inteira: " + NativeEconomy.money(offer.get("price").getAsLong()), "Clique para confirmar a compra"),
                    () -> confirm(p, offerId)));
        }
        NativeMenu.open(p, "Loja • " + slug, rows);
        return 1;
        });
    }

    private void confirm(ServerPlayer p, String offerId) {
        run(p, () -> {
        JsonObject offer = ledger().offers().getAsJsonObject(offerId);
        if (offer == null || !"active".equals(offer.get("state").getAsString()))
            throw new IllegalArgumentException("Oferta indisponível.");
        ItemStack item = ItemStack.CODEC.parse(f.server.registryAccess()
                .createSerializationContext(JsonOps.INSTANCE), offer.get("stack")).getOrThrow();
        NativeMenu.open(p, "Confirmar compra", List.of(new NativeMenu.Entry(item,
                        item.getCount() + "× " + item.getHoverName().getString(),
                        List.of("Total: " + NativeEconomy.money(offer.get("price").getAsLong()), "O pagamento usa coins do ATM, não Infinity Cash"), null)),
                NativeMenu.entry(Items.LIME_DYE, "Comprar por " + NativeEconomy.money(offer.get("price").getAsLong()),
                        "Confirmar pagamento e retirada", () -> run(p, () -> {
                    // Needs at least one empty main-inventory slot before any money moves.
                    if (p.getInventory().items.stream().noneMatch(ItemStack::isEmpty))
                        throw new IllegalArgumentException("Libere um espaço no inventário antes de comprar.");
                    String receipt = UUID.randomUUID().toString(), account = id(p);
                    // The ledger returns the encoded stack to deliver for this receipt.
                    JsonObject encoded = ledger().buyOffer(receipt, account, offerId);
                    ItemStack grant = ItemStack.CODEC.parse(f.server.registryAccess()
                            .createSerializationContext(JsonOps.INSTANCE), encoded).getOrThrow();
                    // If the stack no longer fits, this throws before saving or confirming.
                    if (!p.getInventory().add(grant)) throw new IllegalStateException("Inventory changed");
                    // Save the delivered item before confirming the purchase with the ledger.
                    f.server.getPlayerList().saveAll();
                    if (!ledger().confirmPurchase(receipt, account, offerId))
                        throw new IllegalStateException("Delivery requires review");
                    f.send(p, "Compra entregue. Coins transferidos ao vendedor.");
                    // Reopens the seller's shop so the sold offer drops off the list.
                    show(p, offer.get("shop").getAsString()); return 1;
                })));
        return 1;
        });
    }

    private void visit(ServerPlayer p, String slug) {
        run(p, () -> {
        id(p);
        // Teleporting is refused while riding or sleeping.
        if (p.isPassenger() || p.isSleeping())
            throw new IllegalArgumentException("Saia do veículo ou da cama antes de viajar.");
        JsonObject row = ledger().shops().getAsJsonObject(slug);
        if (row == null) throw new IllegalArgumentException("Loja não encontrada.");
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(row.get("dimension").getAsString()));
        // A dimension saved in the shop record that is no longer loaded gives a "destination
        // unavailable" message instead of a teleport.
        ServerLevel level = f.server.getLevel(key);
        if (level == null) throw new IllegalArgumentException("Destino indisponível.");
        // An empty relative-flag set makes the coordinates and rotation absolute, so the visitor
        // faces the way the owner did.
        p.teleportTo(level, row.get("x").getAsDouble(), row.get("y").getAsDouble(),
                row.get("z").getAsDouble(), Set.of(), row.get("yaw").getAsFloat(),
                row.get("pitch").getAsFloat());
        return 1;
        });
    }
}
