// Stand-in host example program (not a library): boots the client mods and prints what the title screen draws.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.level.ServerPlayer;

/**
 * Run with: mvn -q -B compile exec:java (client), or mvn -q -B compile exec:exec@server (server mode,
 * in ./run): console lines "/cmd" (console), "Name /cmd" (as that player, who joins on first use),
 * "Name click <slot> [right]" (clicks the player's open menu).
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("server")) {
            server();
            return;
        }
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();
        // The vanilla title screen is asked for; the lobby mod's listener replaces it.
        mc.setScreen(new TitleScreen());
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, 0, 0, 0f);
        System.out.println("Screen: " + mc.screen.getClass().getName() + " \"" + mc.screen.getTitle().getString() + "\"");
        for (var child : mc.screen.children()) {
            if (child instanceof Button button) System.out.println("  button: " + button.getMessage().getString());
        }
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind() == GuiGraphics.Kind.TEXT) System.out.println("  text at " + drawn.x() + "," + drawn.y() + ": " + drawn.text());
            if (drawn.kind() == GuiGraphics.Kind.IMAGE) System.out.println("  image: " + drawn.texture());
        }
    }

    /** Ticks at 20 per second; after each tick prints each player's new chat and any changed open menu. */
    private static void server() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(input::add));
        reader.setDaemon(true);
        reader.start();
        Map<String, List<String>> menus = new HashMap<>();
        try (Server server = Server.start()) {
            System.out.println("Server up in " + Path.of("").toAbsolutePath() + "; /cmd, Name /cmd, Name click <slot> [right]");
            while (reader.isAlive() || !input.isEmpty()) {
                String line = input.poll(50, TimeUnit.MILLISECONDS);
                String[] words = line == null ? new String[0] : line.strip().split(" +", 3);
                if (line == null || line.isBlank()) server.tick(1);
                else if (words[0].startsWith("/")) server.console(line.strip()).forEach(out -> System.out.println("[console] " + out));
                else if (words.length > 1 && words[1].startsWith("/")) server.run(words[0], line.strip().substring(words[0].length()).strip().substring(1));
                else if (words.length > 2 && words[1].equals("click")) server.click(words[0], Integer.parseInt(words[2].split(" ")[0]), words[2].endsWith("right"));
                else System.out.println("? /cmd | Name /cmd | Name click <slot> [right]");
                for (ServerPlayer player : server.server.getPlayerList().getPlayers()) {
                    String name = player.getGameProfile().getName();
                    server.chat(name).forEach(out -> System.out.println("[" + name + " chat] " + out));
                    List<String> menu = server.menu(name);
                    if (!menu.equals(menus.put(name, menu))) menu.forEach(out -> System.out.println("[" + name + " menu] " + out));
                }
            }
        }
    }
}
