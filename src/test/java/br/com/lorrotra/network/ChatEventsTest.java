/*
 * Exercises the chat events, quiz, word typing and the A/B bolao, through /icevento, /responder,
 * /bolao and server ticks. It uses ArenaEventsTest's server start, its due helper to make a named
 * event timer due, and its told helper to read a player's new messages. Points are read back from
 * the saved players.json, so each check also proves that the award was written to disk. Before the
 * assertions, a tick follows each due call so that the timer is acted on.
 */
package br.com.lorrotra.network;

import static br.com.lorrotra.network.ArenaEventsTest.due;
import static br.com.lorrotra.network.ArenaEventsTest.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.ftb.mods.ftbessentials.util.FTBEPlayerData;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S10: chat events through /icevento, /responder, /bolao and the server tick. */
class ChatEventsTest {
    /** The player's ranking points as PlayerState saved them. */
    static long points(String name) throws Exception {
        // Rereads the file on every call and looks players up by the UUID string from
        // ArenaEventsTest.uuid; a player with no entry makes the lookup throw.
        var players = JsonParser.parseString(Files.readString(Path.of("world/taltevan/players.json"))).getAsJsonObject().getAsJsonObject("players");
        return players.getAsJsonObject(ArenaEventsTest.uuid(name).toString()).get("points").getAsLong();
    }

    @Test
    void quizBolaoCancelAndRotation() throws Exception {
        try (Server s = ArenaEventsTest.start()) {
            ChatEvents events = NetworkAuth.bridge.features().events;
            // Ana is made operator so that she may start and cancel events.
            s.server.getPlayerList().op(s.player("Ana").getGameProfile());
            // With Ana alone online the start posts no question; once Bia joins, the same command
            // opens the quiz.
            s.run("Ana", "icevento iniciar quiz");
            assertFalse(told(s, "Ana").contains("Quantos blocos"));
            s.player("Bia");
            s.run("Ana", "icevento iniciar quiz");
            assertTrue(told(s, "Bia").contains("Quantos blocos tem a largura de um chunk? • /responder RESPOSTA"));
            s.run("Bia", "responder 15");
            // A wrong answer gets no reply at all, not even a refusal.
            assertEquals("", told(s, "Bia"));
            s.run("Ana", "responder 16");
            assertTrue(told(s, "Bia").contains("Ana venceu o evento! +1 ponto no ranking."));
            // The right answer "16" gives the announced single point, and the saved file shows
            // exactly 1.
            assertEquals(1, points("Ana"));

            s.run("Ana", "icevento iniciar bolao");
            assertTrue(told(s, "Bia").contains("Palpite gratuito: A ou B?"));
            s.run("Bia", "bolao a");
            assertTrue(told(s, "Bia").contains("Palpite registrado. Aguarde o resultado."));
            s.run("Bia", "bolao b");
            assertTrue(told(s, "Bia").contains("Seu palpite já foi registrado e não pode ser alterado."));
            // The bolao result is random. The assertion accepts either A or B and checks that Bia,
            // who guessed A, scores 1 only when A is drawn.
            due(events, "deadline");
            s.tick(1);
            String result = told(s, "Bia");
            boolean a = result.contains("Resultado do palpite: A. 1 participante(s) pontuaram.");
            assertTrue(a || result.contains("Resultado do palpite: B. 0 participante(s) pontuaram."));
            assertEquals(a ? 1 : 0, points("Bia"));

            s.run("Ana", "icevento iniciar digite");
            s.run("Ana", "icevento cancelar");
            assertTrue(told(s, "Bia").contains("Evento cancelado, sem cobrança ou prêmio financeiro."));
            // The rotation opens digite, then quiz, when the interval passes; the deadline closes each.
            due(events, "next");
            // One tick after the interval comes due, the rotation opens the word event with the
            // configured word.
            s.tick(1);
            assertTrue(told(s, "Bia").contains("Digite a Palavra: Ilha • /responder PALAVRA"));
            due(events, "deadline");
            s.tick(1);
            assertTrue(told(s, "Bia").contains("Evento encerrado. Resposta: Ilha"));
            due(events, "next");
            s.tick(1);
            // The next interval opens the quiz, so the rotation goes from the word event to the
            // quiz.
            assertTrue(told(s, "Bia").contains("Quantos blocos tem a largura de um chunk?"));
        }
    }

    @Test
    void answerRules() throws Exception {
        try (Server s = ArenaEventsTest.start()) {
            ChatEvents events = NetworkAuth.bridge.features().events;
            s.server.getPlayerList().op(s.player("Ana").getGameProfile());
            FTBEPlayerData.getOrCreate(s.player("Mudo")).get().setMuted(true);
            s.player("Bia");
            s.player("Caio");
            s.run("Ana", "icevento iniciar quiz");
            // Over 100 characters, muted, or a second try within a second: refused even when right.
            s.run("Bia", "responder " + " ".repeat(99) + "16");
            s.run("Mudo", "responder 16");
            s.run("Bia", "responder 17");
            // Bia's right answer comes straight after her wrong "17", inside the one-second
            // window, so it does not count.
            s.run("Bia", "responder 16");
            assertFalse(told(s, "Bia").contains("venceu"));
            // Sleeping a full second clears Bia's answer window before her next try.
            Thread.sleep(1000);
            // Trimmed and NFKC-normalised: full-width digits match.
            s.run("Bia", "responder  １６ ");
            assertTrue(told(s, "Caio").contains("Bia venceu o evento! +1 ponto no ranking."));
            // Past the deadline, and during a bolao, /responder wins nothing; /bolao takes only A or B.
            s.run("Ana", "icevento iniciar quiz");
            due(events, "deadline");
            s.run("Ana", "responder 16");
            s.run("Ana", "icevento iniciar bolao");
            s.run("Ana", "responder a");
            s.run("Caio", "responder b");
            s.run("Caio", "bolao c");
            String rest = told(s, "Caio");
            assertTrue(rest.contains("Evento encerrado. Resposta: 16"));
            assertFalse(rest.contains("venceu"));
            assertTrue(rest.endsWith("Nenhum palpite A/B aberto neste momento."));
            // None of the later answers scored, so Bia still has only the point from the
            // full-width answer.
            assertEquals(1, points("Bia"));
        }
    }
}
