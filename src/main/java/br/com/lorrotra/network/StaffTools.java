/*
 * Registers three staff commands: one records a warning against an online player, one lists a
 * player's warnings in a menu, and one shows a player's inventory in a menu after logging the
 * inspection. allowed gates all three. Warnings and inspections are JSON arrays in the features
 * state data. Each write appends a row and saves, removes the row again if saving fails, and
 * refuses once an array holds 10,000 rows.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class StaffTools {
    private final InfinityNetwork bridge;
    StaffTools(InfinityNetwork bridge) { this.bridge = bridge; }

    /**
     * Requires a verified player, then either permission level 2, or staff status with a
     * lower-cased role containing one of the listed words, e.g. "Moderador Senior" passes.
     */
    private boolean allowed(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer p) || !NetworkAuth.verified(p)) return false;
        String role = bridge.role(p).toLowerCase(Locale.ROOT);
        return p.hasPermissions(2) || (bridge.isStaff(p) && role.matches(".*(admin|moderador|diretor|dono|owner|ceo).*"));
    }

    void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.literal("icavisar").requires(this::allowed).then(Commands.argument("jogador", EntityArgument.player())
                .then(Commands.argument("motivo", StringArgumentType.greedyString()).executes(ctx -> {
            ServerPlayer actor = ctx.getSource().getPlayerOrException(); ServerPlayer target = EntityArgument.getPlayer(ctx, "jogador");
            // Control characters and the section sign become spaces before trimming, so the reason
            // cannot carry formatting codes.
            String reason = StringArgumentType.getString(ctx, "motivo").replaceAll("[\\p{Cntrl}§]", " ").strip();
            // A blank reason, a reason over 180 characters, or an unverified target returns 0
            // without recording anything.
            if (reason.isEmpty() || reason.length() > 180 || !NetworkAuth.verified(target)) return 0;
            JsonArray warnings = history(); if (warnings.size() >= 10_000) { bridge.features().send(actor, "Histórico cheio. Solicite o arquivamento pelo painel."); return 0; }
            JsonObject row = new JsonObject(); row.addProperty("id", UUID.randomUUID().toString()); row.addProperty("at", System.currentTimeMillis());
            row.addProperty("target", NetworkAuth.userId(target)); row.addProperty("targetUuid", target.getUUID().toString()); row.addProperty("name", target.getGameProfile().getName());
            row.addProperty("actor", NetworkAuth.userId(actor)); row.addProperty("actorName", actor.getGameProfile().getName()); row.addProperty("reason", reason);
            // Rolling back on a failed save keeps the in-memory list equal to the saved one.
            warnings.add(row); try { bridge.features().state.save(); } catch (Exception ex) { warnings.remove(warnings.size() - 1); bridge.features().send(actor, "Não foi possível registrar a advertência."); return 0; }
            bridge.features().send(target, "Advertência: " + reason); bridge.features().send(actor, "Advertência registrada para " + target.getGameProfile().getName() + "."); return 1;
        }))));
        d.register(Commands.literal("icavisos").requires(this::allowed).then(Commands.argument("jogador", EntityArgument.player()).executes(ctx -> {
            ServerPlayer actor = ctx.getSource().getPlayerOrException(); ServerPlayer target = EntityArgument.getPlayer(ctx, "jogador");
            // Copies and reverses the array so the newest warnings come first.
            List<NativeMenu.Entry> rows = new ArrayList<>(); List<JsonElement> history = new ArrayList<>(); history().forEach(history::add); java.util.Collections.reverse(history);
            // Rows are matched by the target's network user id, not by name, and listing stops at
            // 100 rows.
            for (JsonElement element : history) { JsonObject row = element.getAsJsonObject(); if (!NetworkAuth.userId(target).equals(row.get("target").getAsString())) continue; rows.add(NativeMenu.entry(Items.REDSTONE_TORCH, row.get("reason").getAsString(), row.get("actorName").getAsString() + " • " + java.time.Instant.ofEpochMilli(row.get("at").getAsLong()), null)); if (rows.size() >= 100) break; }
            if (rows.isEmpty()) rows.add(NativeMenu.entry(Items.LIME_DYE, "Sem advertências", "Nenhuma advertência registrada neste servidor", null));
            NativeMenu.open(actor, "Advertências • " + target.getGameProfile().getName(), rows); return 1;
        })));
        d.register(Commands.literal("icinventario").requires(this::allowed).then(Commands.argument("jogador", EntityArgument.player()).executes(ctx -> {
            ServerPlayer actor = ctx.getSource().getPlayerOrException(); ServerPlayer target = EntityArgument.getPlayer(ctx, "jogador");
            if (!NetworkAuth.verified(target)) return 0;
            List<NativeMenu.Entry> rows = new ArrayList<>();
            // Slots are listed by index across the whole container, with empty slots skipped.
            for (int i = 0; i < target.getInventory().getContainerSize(); i++) { ItemStack stack = target.getInventory().getItem(i); if (!stack.isEmpty()) rows.add(NativeMenu.snapshot(stack, "Slot " + i + " • " + stack.getCount() + " unidade(s)")); }
            if (rows.isEmpty()) rows.add(NativeMenu.entry(Items.GRAY_DYE, "Inventário vazio", "Nenhum item no inventário", null));
            JsonObject audit = new JsonObject(); audit.addProperty("id", UUID.randomUUID().toString()); audit.addProperty("at", System.currentTimeMillis()); audit.addProperty("target", NetworkAuth.userId(target)); audit.addProperty("actor", NetworkAuth.userId(actor)); audit.addProperty("action", "inventory_snapshot");
            // The audit row must be saved before the menu opens; a full log or a failed save
            // returns 0 and shows nothing.
            JsonArray inspections = bridge.features().state.data.getAsJsonArray("inspections"); if (inspections == null) { inspections = new JsonArray(); bridge.features().state.data.add("inspections", inspections); } if (inspections.size() >= 10_000) return 0; inspections.add(audit); try { bridge.features().state.save(); } catch (Exception ex) { inspections.remove(inspections.size() - 1); return 0; } NativeMenu.open(actor, "Inventário • " + target.getGameProfile().getName(), rows); return 1;
        })));
    }

    /**
     * Returns the live warnings array, adding an empty one to the state data on first use.
     */
    private JsonArray history() {
        JsonObject data = bridge.features().state.data; JsonArray a = data.getAsJsonArray("warnings");
        if (a == null) { a = new JsonArray(); data.add("warnings", a); } return a;
    }
}
