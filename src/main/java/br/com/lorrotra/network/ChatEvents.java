/*
 * Runs timed chat events of three kinds: typing a shown word, answering a quiz question, or
 * guessing A or B. Winners get one ranking point through the persisted state. tick drives the
 * cycle: it starts the next mode in rotation once the interval passes, settles the event at its
 * deadline, and cancels it when the server is empty. answer and guess take player input while an
 * event is open. reset clears the event fields together, so a null id means no event is active.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

final class ChatEvents {
    private final SkyFeatures features;
    private final JsonObject config;
    private final Random random = new SecureRandom();
    /**
     * Maps each player to their normalised A/B choice for the current round; only the first guess
     * per player is kept.
     */
    private final Map<UUID, String> guesses = new HashMap<>();
    /**
     * Last answer time per player, used to allow at most one answer attempt per second.
     */
    private final Map<UUID, Long> rates = new HashMap<>();
    private String id, type, question, solution;
    /**
     * deadline closes the open event; next is when the scheduler may start a new one.
     */
    private long deadline, next;
    private int rotation;

    ChatEvents(SkyFeatures features, JsonObject config) {
        this.features = features;
        this.config = config;
        // The first config read happens here. A missing key makes get return null, so the
        // following getAs call throws.
        next = System.currentTimeMillis() + interval();
        if (config.get("minimumPlayers").getAsInt() < 2 || config.get("durationSeconds").getAsInt() < 10
                || config.get("durationSeconds").getAsInt() > 300) throw new IllegalArgumentException("Event bounds");
    }

    /**
     * Clamped to at least 600 seconds, so an intervalSeconds of 120 still gives 600000 ms.
     */
    private long interval() { return Math.max(600, config.get("intervalSeconds").getAsLong()) * 1000L; }

    boolean start(String requested) {
        // Refuses while an event is open, below the player minimum, or for an unknown mode; a
        // refusal changes no state.
        if (id != null || features.server.getPlayerCount() < config.get("minimumPlayers").getAsInt()
                || !Set.of("digite", "quiz", "bolao").contains(requested)) return false;
        type = requested;
        id = UUID.randomUUID().toString();
        guesses.clear();
        rates.clear();
        if (type.equals("digite")) {
            JsonArray words = config.getAsJsonArray("words");
            // The words array must be non-empty, since nextInt(0) throws.
            solution = words.get(random.nextInt(words.size())).getAsString();
            question = "Digite a Palavra: " + solution + " • /responder PALAVRA";
        } else if (type.equals("quiz")) {
            JsonArray questions = config.getAsJsonArray("questions");
            JsonObject selected = questions.get(random.nextInt(questions.size())).getAsJsonObject();
            solution = selected.get("answer").getAsString();
            question = selected.get("question").getAsString() + " • /responder RESPOSTA";
        } else {
            // The outcome is drawn at start but only revealed when the deadline passes.
            solution = random.nextBoolean() ? "a" : "b";
            question = "Palpite gratuito: A ou B? /bolao A ou /bolao B. Sem apostas financeiras.";
        }
        // For example, durationSeconds 60 gives a deadline 60000 ms from now.
        deadline = System.currentTimeMillis() + config.get("durationSeconds").getAsLong() * 1000L;
        features.say(question);
        return true;
    }

    void tick(long now) {
        // With nobody online, an open event is cancelled and the schedule is pushed back a full
        // interval.
        if (features.server.getPlayerCount() == 0) {
            if (id != null) cancel();
            next = now + interval();
            return;
        }
        if (id == null) {
            // Modes cycle digite, quiz, bolao. next advances even when start refuses, for example
            // with too few players, so the next attempt waits another interval.
            if (now >= next) { next = now + interval(); String[] modes = {"digite", "quiz", "bolao"}; start(modes[rotation++ % 3]); }
            return;
        }
        if (now < deadline) return;
        // Each matching guess is rewarded. A player who is offline at settlement (getPlayer
        // returns null) is not counted.
        if (type.equals("bolao")) {
            int winners = 0;
            for (Map.Entry<UUID, String> entry : guesses.entrySet()) {
                if (entry.getValue().equals(solution)) {
                    ServerPlayer player = features.server.getPlayerList().getPlayer(entry.getKey());
                    if (player != null && reward(player)) winners++;
                }
            }
            features.say("Resultado do palpite: " + solution.toUpperCase(Locale.ROOT) + ". " + winners + " participante(s) pontuaram.");
        } else features.say("Evento encerrado. Resposta: " + solution);
        reset();
    }

    /**
     * Strips, applies NFKC and lowercases, so "  Ａ " becomes "a".
     */
    private static String normal(String value) { return Normalizer.normalize(value.strip(), Normalizer.Form.NFKC).toLowerCase(Locale.ROOT); }

    boolean answer(ServerPlayer player, String raw) {
        if (NativeModeration.muted(player)) return false;
        if (id == null || type.equals("bolao") || System.currentTimeMillis() >= deadline || raw.length() > 100) return false;
        long now = System.currentTimeMillis();
        // The timestamp is recorded before the answer is compared, so wrong answers also start the
        // 1000 ms wait.
        if (now - rates.getOrDefault(player.getUUID(), 0L) < 1000) return false;
        rates.put(player.getUUID(), now);
        if (!normal(solution).equals(normal(raw))) return false;
        if (reward(player)) { features.say(player.getGameProfile().getName() + " venceu o evento! +1 ponto no ranking."); reset(); return true; }
        // If reward returns false, the event is cancelled instead of staying open.
        cancel();
        return false;
    }

    int guess(ServerPlayer player, String raw) {
        if (NativeModeration.muted(player)) return 0;
        if (id == null || !type.equals("bolao") || System.currentTimeMillis() >= deadline
                || !Set.of("a", "b").contains(normal(raw))) {
            features.send(player, "Nenhum palpite A/B aberto neste momento.");
            return 0;
        }
        // putIfAbsent returns the existing choice when one is present, so a second guess is
        // refused without replacing the first.
        if (guesses.putIfAbsent(player.getUUID(), normal(raw)) != null) {
            features.send(player, "Seu palpite já foi registrado e não pode ser alterado.");
            return 0;
        }
        features.send(player, "Palpite registrado. Aguarde o resultado.");
        return 1;
    }

    private boolean reward(ServerPlayer player) {
        try {
            // The key joins the event id and the player UUID, so it names one award per player per
            // event.
            return features.state.award(id + ":" + player.getUUID(), player, 1);
        } catch (Exception failed) {
            features.say("Pontuação pausada por indisponibilidade da persistência.");
            return false;
        }
    }

    String description() {
        // Integer division truncates and Math.max clamps at zero, so 2500 ms remaining shows 2
        // seconds.
        return id == null ? "Nenhum evento ativo. Automáticos com ao menos " + config.get("minimumPlayers").getAsInt() + " jogadores."
                : question + "\nRestam " + Math.max(0, (deadline - System.currentTimeMillis()) / 1000) + " segundos.";
    }

    void show(ServerPlayer player) { features.send(player, description()); }

    void cancel() {
        // The announcement is made only if an event was actually open.
        if (id != null) features.say("Evento cancelado, sem cobrança ou prêmio financeiro.");
        reset();
    }

    private void reset() {
        // rates is left as is here and cleared when the next event starts; next is rescheduled a
        // full interval ahead.
        id = type = question = solution = null;
        guesses.clear();
        next = System.currentTimeMillis() + interval();
    }
}
