/*
 * Reads and updates a player's nickname and mute flag in FTB Essentials player data through
 * reflection. prepare must run first; it caches the needed methods in static fields. Until then
 * each invoke fails, and the catch blocks make displayName fall back to the plain name, applyNick
 * report failure and muted return true. Nicknames are cleaned the same way in displayName and
 * applyNick: control characters are removed, and & or § plus a code character counts as
 * formatting, so length limits apply to the visible text.
 */
package br.com.lorrotra.network;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

final class NativeModeration {
    private static Method data;
    private static Method muted;
    private static Method nick;
    private static Method setNick;
    private static Method saveIfChanged;

    /** Valida a API FTB Essentials e faz cache dos métodos usados. */
    static void prepare() throws Exception {
        // A missing class or method is thrown to the caller, so the failure surfaces at prepare
        // time rather than on first use.
        Class<?> type = Class.forName("dev.ftb.mods.ftbessentials.util.FTBEPlayerData");
        data = type.getMethod("getOrCreate", Player.class);
        muted = type.getMethod("isMuted");
        nick = type.getMethod("getNick");
        setNick = type.getMethod("setNick", String.class);
        saveIfChanged = type.getMethod("saveIfChanged");
    }

    /** Usa o apelido considerando somente texto visível. */
    static Component displayName(String name) {
        // The player must be online under that exact name and pass NetworkAuth.verified;
        // otherwise, or on any exception, the plain white name is returned.
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerPlayer player = server == null ? null : server.getPlayerList().getPlayerByName(name);
            if (player != null && NetworkAuth.verified(player)) {
                Optional<?> value = (Optional<?>) data.invoke(null, player);
                // Absent data gives an empty alias, which then fails the visible-text check and
                // falls back to the name.
                String alias = value.isPresent() ? (String) nick.invoke(value.get()) : "";
                if (alias != null) {
                    alias = alias.replaceAll("[\\p{Cntrl}]", "").strip();
                    String visible = alias.replaceAll("(?i)[&§][0-9a-fk-or]", "").strip();
                    // An alias made only of codes, e.g. "&3", becomes "&3" plus the account name,
                    // coloring the real name.
                    if (visible.isEmpty() && alias.matches("(?i)^(?:[&§][0-9a-fk-or])+$")) {
                        alias = alias + name;
                        visible = name;
                    }
                    // The colored alias is used only if it has visible text, is at most 60
                    // characters and differs from the name; hovering shows the account name.
                    if (!visible.isEmpty() && alias.length() <= 60 && !alias.equals(name)) {
                        return LegacyText.colored(alias).copy()
                                .withStyle(s -> s.withHoverEvent(new HoverEvent(
                                        HoverEvent.Action.SHOW_TEXT, Component.literal("Conta: " + name))));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return Component.literal(name).withStyle(ChatFormatting.WHITE);
    }

    /**
     * Returns 1 on success and 0 otherwise, as a command result; unverified players or missing
     * data get 0 with no message.
     */
    static int applyNick(ServerPlayer player, String rawArg, InfinityNetwork bridge) {
        if (player == null || !NetworkAuth.verified(player)) return 0;
        try {
            Optional<?> value = (Optional<?>) data.invoke(null, player);
            if (value.isEmpty()) return 0;
            Object ftbData = value.get();
            String baseName = player.getGameProfile().getName();
            String cleaned = rawArg == null ? "" : rawArg.replaceAll("[\\p{Cntrl}]", "").strip();
            String lower = cleaned.toLowerCase(Locale.ROOT);
            // Blank input, "off", "reset", "limpar" or the player's own name (any case) clears the
            // nickname instead of setting it.
            if (cleaned.isEmpty() || lower.equals("off") || lower.equals("reset")
                    || lower.equals("limpar") || lower.equals(baseName.toLowerCase(Locale.ROOT))) {
                setNick.invoke(ftbData, "");
                saveIfChanged.invoke(ftbData);
                NetworkStyle.tab(player, bridge);
                player.sendSystemMessage(NetworkStyle.brand()
                        .append(Component.literal("Apelido removido. Usando seu nome original: " + baseName)
                                .withStyle(ChatFormatting.WHITE)));
                return 1;
            }
            String visible = cleaned.replaceAll("(?i)[&§][0-9a-fk-or]", "").strip();
            // As in displayName, codes alone are applied to the account name, e.g. "&3" becomes
            // "&3" plus baseName.
            if (visible.isEmpty() && cleaned.matches("(?i)^(?:[&§][0-9a-fk-or])+$")) {
                cleaned = cleaned + baseName;
                visible = baseName;
            }
            // Visible text must be 2–24 characters and the whole string with codes at most 48;
            // "&3&lAb" passes with 2 visible and 6 total.
            if (visible.length() < 2 || visible.length() > 24 || cleaned.length() > 48) {
                player.sendSystemMessage(NetworkStyle.brand()
                        .append(Component.literal("Informe um apelido visível entre 2 e 24 caracteres (ex.: /nick &3" + baseName + " ou /nick off).")
                                .withStyle(ChatFormatting.RED)));
                return 0;
            }
            setNick.invoke(ftbData, cleaned);
            saveIfChanged.invoke(ftbData);
            NetworkStyle.tab(player, bridge);
            player.sendSystemMessage(NetworkStyle.brand()
                    .append(Component.literal("Apelido alterado para ").withStyle(ChatFormatting.WHITE))
                    .append(LegacyText.colored(cleaned)));
            return 1;
        } catch (Exception failure) {
            player.sendSystemMessage(NetworkStyle.brand()
                    .append(Component.literal("Não foi possível alterar o apelido agora.").withStyle(ChatFormatting.RED)));
            return 0;
        }
    }

    static boolean muted(ServerPlayer player) {
        try {
            Optional<?> value = (Optional<?>) data.invoke(null, player);
            // Missing data or any reflection failure counts as muted.
            return value.isEmpty() || Boolean.TRUE.equals(muted.invoke(value.get()));
        } catch (Exception failure) {
            return true;
        }
    }

}
