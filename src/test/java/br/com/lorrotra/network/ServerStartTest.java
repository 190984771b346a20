/*
 * Starts a fresh server with the config file from the project's run directory, found through the
 * basedir system property, and checks that start-up worked. Standard error is captured while
 * Server.fresh runs, so any "modules not started" report fails the test. The menu and money
 * command roots must then exist, and /menu must render the exact main-menu lines.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import standin.Server;

/** S1: the server mod loaded by the stand-in FML starts with the shipped run/config/infinity-features.json. */
class ServerStartTest {
    @Test
    void shippedConfigStartsTheModulesAndRegistersMenuAndMoney() throws Exception {
        String shipped = Files.readString(Path.of(System.getProperty("basedir"), "run/config/infinity-features.json"));
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Autoflush is on, so every line written during start-up is already in the buffer when it
        // is checked.
        System.setErr(new PrintStream(errors, true));
        try (Server server = Server.fresh(Map.of("config/infinity-features.json", shipped))) {
            // Restored as soon as start-up is over so later output reaches the console; the
            // finally block restores it too when fresh throws.
            System.setErr(stderr);
            assertFalse(errors.toString().contains("modules not started"), errors::toString);
            var root = server.server.getCommands().getDispatcher().getRoot();
            assertNotNull(root.getChild("menu"));
            assertNotNull(root.getChild("money"));

            // Server.menu gives the open menu as lines: a "slot: name" line, then the indented
            // lines that follow it.
            server.run("Ana", "menu");
            assertEquals(List.of("TALTEVAN » Menu principal",
                    "4: TALTEVAN • Menu principal", "  ATM10 SKY • 2.2.0", "  Selecione uma opção abaixo",
                    "10: Minha ilha", "  Criar, voltar e cuidar da sua ilha",
                    "11: Meus kits", "  Veja os itens antes de pegar",
                    "12: Viajar", "  Spawn, sua casa e outros lugares",
                    "13: Carteira e perfil", "  Money, Cash, VIP e seu tempo online",
                    "14: Diversão & Progressão", "  Passe, Patentes, Clãs, Eventos e Caixas",
                    "15: Guia, Tutoriais & Regras", "  Base de conhecimento ATM10, /tutorial e regras",
                    "49: Fechar", "  Voltar ao jogo"), server.menu("Ana"));
            server.run("Ana", "money");
            assertEquals("TALTEVAN » Economia", server.menu("Ana").get(0));
        } finally {
            System.setErr(stderr);
        }
    }
}
