/*
 * Holds four top-level objects (accounts, receipts, shops, offers) in memory and mirrors them to
 * disk; every public method is synchronized on the ledger. Each mutation goes through change,
 * whose lambda edits a deep copy and either returns false or throws to abort. A sale takes ordered
 * steps: prepareOffer and then confirmOffer make an offer active, buyOffer charges the buyer and
 * reserves it, and confirmPurchase marks it sold and pays the seller. Reads hand out primitives, a
 * new map or deep copies.
 */
package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Server money in long cents, reward keys and player shops, kept in one JSON file. Every change is
 * made on a copy, written atomically and only then made current, so a failed write changes
 * nothing. Each transaction id is recorded under "receipts"; a repeated id is not applied again.
 */
final class MoneyLedger {
    /**
     * Returning false or throwing both discard the copy; only true leads to a write.
     */
    private interface Change { boolean apply(JsonObject next); }

    private final Path file;
    /**
     * Replaced only at the end of change, after the file write succeeded.
     */
    private JsonObject data;

    MoneyLedger(Path file) throws IOException {
        this.file = file;
        // Read once at construction; a file that is not a JSON object throws here.
        data = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        // Missing sections are added in memory only and reach disk with the next change.
        for (String key : new String[]{"accounts", "receipts", "shops", "offers"})
            if (!data.has(key)) data.add(key, new JsonObject());
    }

    synchronized void initialize(String account) throws IOException {
        // No receipt is recorded; an existing account is left untouched and nothing is written.
        if (!data.getAsJsonObject("accounts").has(account)) change(next -> { account(next, account); return true; });
    }

    synchronized long balance(String account) {
        JsonObject row = data.getAsJsonObject("accounts").getAsJsonObject(account);
        // An unknown account reads as 0 without being created.
        return row == null ? 0 : row.get("balance").getAsLong();
    }

    synchronized int keys(String account) {
        JsonObject row = data.getAsJsonObject("accounts").getAsJsonObject(account);
        return row == null ? 0 : row.get("keys").getAsInt();
    }

    /** Adds delta (may be negative) once per tx; false when tx was already processed. */
    synchronized boolean adjust(String tx, String account, long delta, String actor) throws IOException {
        // A negative delta that would take the balance below zero aborts: balance 500 with delta
        // -600 throws "Saldo insuficiente" and nothing is written. Overflow throws
        // ArithmeticException from addExact.
        return change(next -> {
            if (!receipt(next, tx, "adjust", account, delta, actor)) return false;
            credit(next, account, delta);
            return true;
        });
    }

    synchronized boolean transfer(String tx, String from, String to, long amount, String actor) throws IOException {
        // Both checks run before any copy is made, so invalid input costs no write.
        if (amount <= 0) throw new IllegalArgumentException("O valor deve ser positivo.");
        if (from.equals(to)) throw new IllegalArgumentException("Você não pode transferir para si mesmo.");
        return change(next -> {
            if (!receipt(next, tx, "transfer", from, amount, actor)) return false;
            // The debit comes first, so insufficient funds abort before the receiver is created or
            // credited.
            credit(next, from, -amount);
            credit(next, to, amount);
            return true;
        });
    }

    synchronized boolean grantKey(String receipt, String account, int count, String actor) throws IOException {
        if (count < 1) throw new IllegalArgumentException("Quantidade inválida.");
        return change(next -> {
            if (!receipt(next, receipt, "key", account, count, actor)) return false;
            JsonObject row = account(next, account);
            row.addProperty("keys", row.get("keys").getAsInt() + count);
            return true;
        });
    }

    /** Consumes one key and credits the reward the caller rolled. */
    synchronized boolean openCrate(String tx, String account, long reward) throws IOException {
        return change(next -> {
            JsonObject row = account(next, account);
            // The key check runs before the receipt check, so a repeated tx on an account with no
            // keys throws instead of returning false.
            if (row.get("keys").getAsInt() < 1) throw new IllegalArgumentException("Você não tem chaves.");
            if (!receipt(next, tx, "crate", account, reward, account)) return false;
            row.addProperty("keys", row.get("keys").getAsInt() - 1);
            credit(next, account, reward);
            return true;
        });
    }

    /** Accounts with a positive balance, best first */
    synchronized Map<String, Long> ranking() {
        Map<String, Long> top = new LinkedHashMap<>();
        // Sorting is stable, so equal balances keep the accounts object's insertion order.
        data.getAsJsonObject("accounts").entrySet().stream()
                .map(e -> Map.entry(e.getKey(), e.getValue().getAsJsonObject().get("balance").getAsLong()))
                .filter(e -> e.getValue() > 0)
                .sorted(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()))
                .forEach(e -> top.put(e.getKey(), e.getValue()));
        return top;
    }

    /** slug → {owner, ownerName, dimension, x, y, z, yaw, pitch}; a copy. */
    synchronized JsonObject shops() { return data.getAsJsonObject("shops").deepCopy(); }

    /** offer id → {shop, owner, title, stack, price, state: prepared|active|reserved|sold}; a copy. */
    synchronized JsonObject offers() { return data.getAsJsonObject("offers").deepCopy(); }

    synchronized void createShop(String tx, String owner, String slug, JsonObject location) throws IOException {
        change(next -> {
            JsonObject shops = next.getAsJsonObject("shops");
            // The name check precedes the receipt check, so repeating a tx that already created
            // this shop throws the duplicate-name error.
            if (shops.has(slug)) throw new IllegalArgumentException("Já existe uma loja com esse nome.");
            if (!receipt(next, tx, "shop", owner, 0, owner)) return false;
            JsonObject row = location.deepCopy();
            row.addProperty("owner", owner);
            shops.add(slug, row);
            return true;
        });
    }

    /** Records the offer under the receipt id as "prepared"; confirmOffer makes it visible. */
    synchronized void prepareOffer(String receipt, String account, String shop, String title, JsonObject stack, long price) throws IOException {
        if (price < 1) throw new IllegalArgumentException("Informe um preço positivo.");
        change(next -> {
            JsonObject row = next.getAsJsonObject("shops").getAsJsonObject(shop);
            // Only the owner of an existing shop can list in it.
            if (row == null || !account.equals(row.get("owner").getAsString()))
                throw new IllegalArgumentException("Loja não encontrada.");
            if (!receipt(next, receipt, "offer", account, price, account)) return false;
            JsonObject offer = new JsonObject();
            offer.addProperty("shop", shop);
            offer.addProperty("owner", account);
            offer.addProperty("title", title);
            offer.add("stack", stack.deepCopy());
            offer.addProperty("price", price);
            offer.addProperty("state", "prepared");
            // The receipt id doubles as the offer id that confirmOffer and buyOffer look up.
            next.getAsJsonObject("offers").add(receipt, offer);
            return true;
        });
    }

    synchronized boolean confirmOffer(String receipt, String account) throws IOException {
        // Checked on current data: an already active offer returns true without a write, and a
        // reserved or sold one returns false.
        JsonObject offer = data.getAsJsonObject("offers").getAsJsonObject(receipt);
        if (offer == null || !account.equals(offer.get("owner").getAsString())) return false;
        if ("active".equals(offer.get("state").getAsString())) return true;
        if (!"prepared".equals(offer.get("state").getAsString())) return false;
        return change(next -> {
            next.getAsJsonObject("offers").getAsJsonObject(receipt).addProperty("state", "active");
            return true;
        });
    }

    /** Charges the buyer and reserves the offer; returns the encoded stack to deliver. */
    synchronized JsonObject buyOffer(String receipt, String account, String offerId) throws IOException {
        JsonObject offer = data.getAsJsonObject("offers").getAsJsonObject(offerId);
        // A retried purchase with the same receipt and buyer returns the stack again without
        // charging twice.
        if (offer != null && receipt.equals(text(offer, "receipt")) && account.equals(text(offer, "buyer")))
            return offer.getAsJsonObject("stack").deepCopy();
        if (offer == null || !"active".equals(offer.get("state").getAsString()))
            throw new IllegalArgumentException("Oferta indisponível.");
        if (account.equals(offer.get("owner").getAsString()))
            throw new IllegalArgumentException("Você não pode comprar da sua própria loja.");
        long price = offer.get("price").getAsLong();
        // Here a repeated receipt throws rather than returning false, so the buyer is not charged
        // twice.
        change(next -> {
            if (!receipt(next, receipt, "buy", account, price, account))
                throw new IllegalArgumentException("Recibo já processado.");
            credit(next, account, -price);
            JsonObject row = next.getAsJsonObject("offers").getAsJsonObject(offerId);
            row.addProperty("state", "reserved");
            row.addProperty("buyer", account);
            row.addProperty("receipt", receipt);
            return true;
        });
        // Taken from the pre-change offer; change does not touch the stack, so its content
        // matches.
        return offer.getAsJsonObject("stack").deepCopy();
    }

    /** Marks a reserved offer sold and pays the seller; false when the reservation doesn't match. */
    synchronized boolean confirmPurchase(String receipt, String account, String offerId) throws IOException {
        JsonObject offer = data.getAsJsonObject("offers").getAsJsonObject(offerId);
        // Only the buyer holding the matching reservation can complete it; a sold offer answers
        // true without paying the seller again.
        if (offer == null || !receipt.equals(text(offer, "receipt")) || !account.equals(text(offer, "buyer"))) return false;
        if ("sold".equals(offer.get("state").getAsString())) return true;
        return change(next -> {
            JsonObject row = next.getAsJsonObject("offers").getAsJsonObject(offerId);
            row.addProperty("state", "sold");
            // The seller is credited the price with no receipt entry for the payout; the offer
            // state alone prevents a second payment.
            credit(next, row.get("owner").getAsString(), row.get("price").getAsLong());
            return true;
        });
    }

    private static String text(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : null; }

    private static JsonObject account(JsonObject next, String account) {
        JsonObject accounts = next.getAsJsonObject("accounts");
        if (!accounts.has(account)) {
            JsonObject row = new JsonObject();
            row.addProperty("balance", 0L);
            row.addProperty("keys", 0);
            accounts.add(account, row);
        }
        return accounts.getAsJsonObject(account);
    }

    private static void credit(JsonObject next, String account, long delta) {
        JsonObject row = account(next, account);
        // addExact throws ArithmeticException on long overflow instead of wrapping.
        long value = Math.addExact(row.get("balance").getAsLong(), delta);
        if (value < 0) throw new IllegalArgumentException("Saldo insuficiente.");
        row.addProperty("balance", value);
    }

    /** Records tx; false when it is already there. */
    private static boolean receipt(JsonObject next, String tx, String kind, String account, long amount, String actor) {
        JsonObject receipts = next.getAsJsonObject("receipts");
        if (receipts.has(tx)) return false;
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("account", account);
        row.addProperty("amount", amount);
        row.addProperty("actor", actor);
        // Wall-clock epoch milliseconds at the moment of recording.
        row.addProperty("at", System.currentTimeMillis());
        receipts.add(tx, row);
        return true;
    }

    /** Applies the change to a copy, writes it (temp file + atomic move) and only then keeps it. */
    private boolean change(Change change) throws IOException {
        // The whole ledger is copied and rewritten on each change, so cost grows with the file.
        JsonObject next = data.deepCopy();
        if (!change.apply(next)) return false;
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(next));
        // The temp file is moved over the target in one step; if atomic moves are not supported,
        // Files.move throws and data keeps its old value.
        Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        data = next;
        return true;
    }
}
