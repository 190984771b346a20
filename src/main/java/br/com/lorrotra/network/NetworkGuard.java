/*
 * Decides which player commands to block. command takes the raw input, drops a leading slash, and
 * reduces the first word to a lowercase root without any namespace. It cancels the command when
 * the root is in CONSOLE, equals skydev, or is skyblock followed by manage, generate, convert or
 * inventory. Command sources that are not players pass through untouched. Every block sends the
 * player a message, while auditRates throttles the JSON log line to one per player per second.
 */
package br.com.lorrotra.network;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.CommandEvent;

/** Cancels console-only commands sent by players and appends a rate-limited audit line. */
final class NetworkGuard {
    private static final Set<String> CONSOLE = Set.of(
        "op", "deop", "stop", "save-off", "whitelist", "ban-ip", "pardon-ip", "publish",
        "debug", "jfr", "execute", "function", "schedule", "return", "data", "forceload"
    );
    /**
     * Last audit write time per player UUID, used only for the one-second throttle.
     */
    private final Map<UUID, Long> auditRates = new HashMap<>();

    void command(CommandEvent event) {
        var parse = event.getParseResults();
        var source = parse.getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        // Example: "/minecraft:op Steve" gives raw "minecraft:op Steve", and the root below
        // becomes "op".
        String raw = parse.getReader().getString().strip().replaceFirst("^/", "");
        String root = raw.split("\\s+", 2)[0].toLowerCase(Locale.ROOT)
            .replaceFirst("^[a-z0-9_.-]+:", "");
        // The full raw text is matched case-insensitively, so "/SkyBlock Manage x" and
        // "/mod:skyblock generate" both count.
        boolean dangerousSkyblock = root.equals("skyblock")
            && raw.matches("(?i)(?:[a-z0-9_.-]+:)?skyblock\\s+(?:manage|generate|convert|inventory)(?:\\s.*)?");
        if (!CONSOLE.contains(root) && !root.equals("skydev") && !dangerousSkyblock) return;
        event.setCanceled(true);
        player.sendSystemMessage(Component.literal("Operação administrativa reservada ao console autenticado do painel."));
        long now = System.currentTimeMillis();
        // Inside 1000 ms of the last audit line the command is still cancelled and messaged, but
        // nothing is written.
        if (now - auditRates.getOrDefault(player.getUUID(), 0L) < 1000L) return;
        auditRates.put(player.getUUID(), now);
        try {
            Path file = Path.of("logs/infinity-guard.jsonl");
            // Nothing is written when the log path is a symbolic link.
            if (Files.isSymbolicLink(file)) return;
            // Past 1_000_000 bytes the log is moved to the previous file, overwriting any earlier
            // one, and a new file starts.
            if (Files.exists(file) && Files.size(file) > 1_000_000) {
                Files.move(file, file.resolveSibling("infinity-guard.previous.jsonl"), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.writeString(file, new Gson().toJson(Map.of(
                "at", now, "uuid", player.getUUID().toString(), "command", root, "result", "denied_console_only")) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception error) {
            // Only the exception class name is reported; the command stays cancelled either way.
            System.err.println("InfinityGuard audit unavailable: " + error.getClass().getSimpleName());
        }
    }
}
