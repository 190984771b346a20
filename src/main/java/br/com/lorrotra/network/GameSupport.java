/*
 * Queues player support requests as signed JSON files and shows the replies that come back as
 * signed receipt files. The commands and the menu all go through submit, which checks the text,
 * applies a per-player wait and writes each request atomically into the events folder. tick polls
 * the receipts folder, checks each receipt's fields and signature, then opens a ticket menu or
 * sends a chat line. It writes a seen marker so each receipt is shown once. start must run first,
 * since it creates and checks the folders.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class GameSupport {
private final InfinityNetwork bridge;
private final Path root = Path.of("plugins/InfinitySupport/site-bridge");
/**
 * Last accepted request time in milliseconds, keyed by a name-based UUID built from the player
 * UUID plus history or write. Create and reply share one wait, and history has its own.
 */
private final Map<UUID, Long> rates = new HashMap<>();
private long nextPoll;
GameSupport(InfinityNetwork bridge) { this.bridge = bridge; }
/**
 * Creates each folder, then refuses to continue if the folder is a symbolic link or if its real
 * path differs from its normalized absolute path, as happens when part of the path runs through a
 * link.
 */
void start() throws Exception { for (String n : List.of("events", "receipts", "seen")) { var p = root.resolve(n); Files.createDirectories(p); if (Files.isSymbolicLink(p) || !p.toAbsolutePath().normalize().equals(p.toRealPath())) throw new SecurityException("Support path"); } }
void register(RegisterCommandsEvent e) {
var d = e.getDispatcher();
// Plain /suporte opens the menu, historico asks for history, and responder takes a ticket word and
// a message. Other text becomes a new ticket, and every branch needs a verified player.
d.register(Commands.literal("suporte").requires(s -> s.isPlayer() && NetworkAuth.verified(s.getPlayer()))
.executes(ctx -> { menu(ctx.getSource().getPlayerOrException()); return 1; })
.then(Commands.literal("historico").executes(ctx -> submit(ctx.getSource().getPlayerOrException(), "history", "", "historico")))
.then(Commands.literal("responder").then(Commands.argument("ticket", StringArgumentType.word()).then(Commands.argument("mensagem", StringArgumentType.greedyString()).executes(ctx -> submit(ctx.getSource().getPlayerOrException(), "reply", StringArgumentType.getString(ctx, "ticket"), StringArgumentType.getString(ctx, "mensagem"))))))
.then(Commands.argument("mensagem", StringArgumentType.greedyString()).executes(ctx -> submit(ctx.getSource().getPlayerOrException(), "create", "", StringArgumentType.getString(ctx, "mensagem")))));
d.register(Commands.literal("tickets").requires(s -> s.isPlayer() && NetworkAuth.verified(s.getPlayer())).executes(ctx -> submit(ctx.getSource().getPlayerOrException(), "history", "", "historico")));
}
/**
 * The first entry only suggests /suporte in chat for the player to finish, and the second sends a
 * history request.
 */
void menu(ServerPlayer p) { NativeMenu.open(p, "Suporte", List.of(
NativeMenu.entry(Items.WRITABLE_BOOK, "Abrir atendimento", "Descreva o problema; não envie senhas ou códigos", () -> SkyFeatures.suggest(p, "/suporte ")), NativeMenu.entry(Items.BOOK, "Meus atendimentos", "Histórico da sua conta TalteVan", () -> submit(p, "history", "", "historico")), NativeMenu.entry(Items.COMPASS, "Atendimento no portal", "Continue a conversa na sua conta", () -> SkyFeatures.url(p, "https://portal.example/conta?aba=tickets")))); }
private int submit(ServerPlayer p, String kind, String ticket, String body) {
// Rejects a blank body, one over 2000 characters, or one with any control character or section
// sign. A message containing a tab returns 0 with no reply.
if (!NetworkAuth.verified(p) || body.isBlank() || body.length() > 2000 || body.matches("(?s).*[\\p{Cntrl}§].*")) return 0;
// A ticket id must be a canonical UUID string. An uppercase id parses but prints back in
// lowercase, so the comparison fails.
if (!ticket.isEmpty()) try { if (!UUID.fromString(ticket).toString().equals(ticket)) return 0; } catch (Exception ignored) { return 0; }
long now = System.currentTimeMillis(); String rateKey = kind.equals("history") ? "history" : "write"; UUID rate = UUID.nameUUIDFromBytes((p.getUUID() + rateKey).getBytes(StandardCharsets.UTF_8));
// History waits 1 second and writes wait 60 seconds. Example: a ticket created at t=0 and a reply
// at t=30000 gives 30000 < 60000, so the reply is refused. A first request is compared against 0
// and passes.
if (now - rates.getOrDefault(rate, 0L) < (kind.equals("history") ? 1_000 : 60_000)) { bridge.features().send(p, "Aguarde antes de enviar outra solicitação."); return 0; }
// Counts at most 1000 entries in the events folder, pending temp files included. At 1000 it
// throws, and the catch reports support as unavailable.
try { try (var files = Files.list(root.resolve("events"))) { if (files.limit(1000).count() >= 1000) throw new IllegalStateException("Queue full"); }
String id = UUID.randomUUID().toString(), uuid = p.getUUID().toString(), name = p.getGameProfile().getName();
var row = new JsonObject(); row.addProperty("id", id); row.addProperty("serverId", "8d658ad8-5426-52d8-a97b-ae2769db7ee1"); row.addProperty("uuid", uuid); row.addProperty("name", name); row.addProperty("createdAt", now); row.addProperty("kind", kind); row.addProperty("ticketId", ticket); row.addProperty("body", body); row.addProperty("authenticated", true);
// The signed text joins these fields with newlines in this order and Base64-encodes the body, so
// changing either the order or the encoding changes the signature.
row.addProperty("signature", bridge.supportSignature(String.join("\n", id, "8d658ad8-5426-52d8-a97b-ae2769db7ee1", uuid, name, Long.toString(now), kind, ticket, Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)), "true")));
// Writing to a temp file in the same folder and then moving it atomically means id.json never
// appears half written. The finally removes the temp file if the write or the move failed. The
// wait is recorded only after success, so a failed submit costs the player no wait.
var temp = Files.createTempFile(root.resolve("events"), ".pending-", ".tmp"); try { Files.writeString(temp, new com.google.gson.Gson().toJson(row)); Files.move(temp, root.resolve("events/" + id + ".json"), StandardCopyOption.ATOMIC_MOVE); } finally { Files.deleteIfExists(temp); } rates.put(rate, now); bridge.features().send(p, "Solicitação enviada. Aguarde a confirmação do atendimento."); return 1; }
catch (Exception error) { bridge.features().send(p, "Suporte indisponível. Acesse seus tickets no portal."); return 0; }
}
void tick() {
// nextPoll moves 2000 ms ahead before any work is done, so a poll that throws is not retried until
// two seconds later.
long now = System.currentTimeMillis(); if (now < nextPoll) return; nextPoll = now + 2000;
// Only names shaped like a UUID plus .json with no seen marker are taken; the poll stops once 100 receipts are marked.
try (var files = Files.list(root.resolve("receipts"))) { int handled = 0; for (var file : files
.filter(p -> p.getFileName().toString().matches("[a-f0-9-]{36}\\.json") && !Files.exists(root.resolve("seen/" + p.getFileName().toString().replace(".json", ""))))
.toList()) { try { String id = file.getFileName().toString().replace(".json", ""); var marker = root.resolve("seen/" + id);
// A symbolic link or a file over 16384 bytes is skipped without a marker and is checked again on
// every poll.
if (Files.exists(marker) || Files.isSymbolicLink(file) || Files.size(file) > 16_384) continue;
var r = JsonParser.parseString(Files.readString(file)).getAsJsonObject(); String uuid = r.get("uuid").getAsString(), ticket = r.get("ticketId").getAsString(), state = r.get("state").getAsString(); ServerPlayer p = bridge.features().server.getPlayerList().getPlayer(UUID.fromString(uuid));
// If the player is offline, the receipt waits for a later poll. The id inside the file must match
// the file name, and the server id must match the one that requests carry.
if (p == null || !NetworkAuth.verified(p) || !id.equals(r.get("id").getAsString()) || !"8d658ad8-5426-52d8-a97b-ae2769db7ee1".equals(r.get("serverId").getAsString())) continue;
// Example: a created receipt signs five lines, from id to state. History and staff receipts add a
// sixth line with the history text.
String canonical = String.join("\n", id, "8d658ad8-5426-52d8-a97b-ae2769db7ee1", uuid, ticket, state) + (Set.of("history", "staff").contains(state) ? "\n" + r.get("history").getAsString() : "");
// isEqual compares the bytes in time that does not depend on where they differ.
if (!MessageDigest.isEqual(bridge.supportSignature(canonical).getBytes(StandardCharsets.US_ASCII), r.get("signature").getAsString().getBytes(StandardCharsets.US_ASCII))) continue;
// History text is capped at 6144 characters before decoding. Each listed ticket becomes a book
// titled by its subject, or by Atendimento plus the first eight id characters. Clicking it sends a
// history request with body detail:0:0, so the 1 second wait applies. An id shorter than eight
// characters throws, and the receipt stays unmarked.
if (state.equals("history")) { String encoded = r.get("history").getAsString(); if (encoded.length() > 6144) continue; var data = JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject(); var rows = new ArrayList<NativeMenu.Entry>(); if (data.has("tickets")) for (var e : data.getAsJsonArray("tickets")) { var o = e.getAsJsonObject(); String tid = o.get("id").getAsString(); rows.add(NativeMenu.entry(Items.BOOK, o.has("subject") ? o.get("subject").getAsString() : "Atendimento " + tid.substring(0, 8), o.get("state").getAsString() + "\n" + o.get("lastMessage").getAsString(), () -> submit(p, "history", tid, "detail:0:0"))); }
else if (data.has("detail")) { var detail = data.getAsJsonObject("detail"); rows.add(NativeMenu.entry(Items.WRITABLE_BOOK, detail.get("subject").getAsString(), detail.get("body").getAsString(), () -> SkyFeatures.suggest(p, "/suporte responder " + ticket + " "))); rows.add(NativeMenu.entry(Items.COMPASS, "Conversa completa", "Todas as mensagens e anexos no portal", () -> SkyFeatures.url(p,"https://portal.example/conta?aba=tickets&ticket=" + ticket))); }
// When there are neither tickets nor detail, one placeholder with no action is shown.
if (rows.isEmpty()) rows.add(NativeMenu.entry(Items.PAPER, "Nenhum atendimento", "Abra um atendimento em /suporte", null)); NativeMenu.open(p, "Meus atendimentos", rows); }
else { var features = bridge.features(); features.send(p, switch (state) { case "created" -> "Atendimento criado: " + ticket; case "replied" -> "Resposta registrada no atendimento."; case "notification" -> "A equipe respondeu. Consulte /tickets."; case "unlinked" -> "Confirme o vínculo da conta no portal."; case "closed" -> "Atendimento encerrado. Abra outro em /suporte."; default -> "Consulte seu atendimento no portal."; }); }
// CREATE_NEW writes the marker once, so a receipt is shown only one time. A receipt that throws is
// logged and left unmarked (the cause may pass, as a missing secret), and the poll goes on with the next.
Files.writeString(marker, "1", StandardOpenOption.CREATE_NEW); if (++handled == 100) break; } catch (Exception error) { System.err.println("TalteVan support receipt pending: " + error.getClass().getSimpleName()); } } } catch (Exception error) { System.err.println("TalteVan support receipt pending: " + error.getClass().getSimpleName()); }
}
}
