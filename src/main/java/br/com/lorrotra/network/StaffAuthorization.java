/*
 * Blocks moderation and world-editing commands sent by players unless they are network-verified
 * staff, and logs moderation commands to the shared state before they run. Commands from sources
 * that are not players pass unchecked. If the log row cannot be added and saved, the command is
 * cancelled.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.CommandEvent;

final class StaffAuthorization {
    private static final Set<String> MODERATION = Set.of("ban", "pardon", "kick", "mute", "unmute", "tempban", "tempmute", "nicknamefor");
    private final SkyFeatures f;
    StaffAuthorization(SkyFeatures f) { this.f = f; }

    void command(CommandEvent e) {
        CommandSourceStack source = e.getParseResults().getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer p)) return;
        String raw = e.getParseResults().getReader().getString().strip();
        // Strips one leading slash, takes the first word, lower-cases it and drops any namespace
        // prefix, e.g. "/Minecraft:Ban Steve" gives "ban".
        String root = raw.replaceFirst("^/", "").split("\\s+", 2)[0].toLowerCase(java.util.Locale.ROOT).replaceFirst("^[a-z0-9_.-]+:", "");
        // Input that still starts with a slash counts as an edit command, and so does any root in
        // this set.
        boolean edit = raw.startsWith("/") || Set.of("worldedit", "we", "brush", "br", "tool", "superpickaxe", "undo", "redo", "mask", "gmask", "toggleeditwand").contains(root);
        if (!MODERATION.contains(root) && !edit) return;
        if (!NetworkAuth.verified(p) || !f.bridge.isStaff(p)) {
            e.setCanceled(true);
            p.sendSystemMessage(Component.literal("Ação disponível somente para a equipe autorizada."));
            return;
        }
        // Edit commands, or any command when there is no state, stop here without logging.
        if (!MODERATION.contains(root) || f.state == null) return;
        try {
        JsonArray log = f.state.data.getAsJsonArray("moderation");
        if (log == null) { log = new JsonArray(); f.state.data.add("moderation", log); }
        // At 10,000 rows the throw cancels the command.
        if (log.size() >= 10_000) throw new IllegalStateException("Moderation archive required");
        JsonObject row = new JsonObject();
        row.addProperty("id", UUID.randomUUID().toString()); row.addProperty("at", System.currentTimeMillis());
        row.addProperty("actor", NetworkAuth.userId(p)); row.addProperty("actorName", p.getGameProfile().getName());
        row.addProperty("command", root); row.addProperty("state", "requested");
        String[] parts = raw.split("\\s+", 3);
        // The second word is recorded as the target only if it looks like a player name, e.g. "ban
        // Steve 1d" records Steve.
        if (parts.length > 1 && parts[1].matches("[A-Za-z0-9_]{1,16}")) row.addProperty("target", parts[1]);
        log.add(row);
        // A failed save removes the new row so memory matches disk, and the rethrow leads to
        // cancellation.
        try { f.state.save(); } catch (Exception saveError) { log.remove(log.size() - 1); throw saveError; }
        } catch (Exception ignored) { e.setCanceled(true); p.sendSystemMessage(Component.literal("Ação pausada: não foi possível registrar a auditoria.")); }
    }
}
