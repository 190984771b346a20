/*
 * Builds chat-facing text: a bold-free prefix, role-colored player names, chat lines with channel
 * tags and clickable links, and the tab-list header and footer. chat composes name and links, and
 * name formats a role tag itself only when NetworkLabels.name returns null.
 */
package br.com.lorrotra.network;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

final class NetworkStyle {
    static final ChatFormatting GOLD = ChatFormatting.GOLD;
    static final ChatFormatting CYAN = ChatFormatting.AQUA;

    /**
     * The empty parent turns bold off so appended parts do not inherit bold.
     */
    static MutableComponent brand() {
        return Component.empty().withStyle(style -> style.withBold(false))
                .append(Component.literal("Starforge » ").withStyle(GOLD));
    }

    /**
     * Tests are checked in order and the first match wins. Only "ceo" must match exactly; the
     * others are substrings. With staff set, any unmatched role turns light purple before the
     * donor tiers are tried. "VIP Galaxy" becomes CYAN because "galaxy" is tested before "vip".
     */
    static ChatFormatting color(String role, boolean staff) {
        String value = role.toLowerCase(Locale.ROOT);
        if (value.equals("ceo") || value.contains("dono") || value.contains("owner")) return GOLD;
        if (value.contains("diretor")) return CYAN;
        if (value.contains("admin")) return ChatFormatting.DARK_RED;
        if (value.contains("moderador")) return ChatFormatting.RED;
        if (value.contains("ajudante") || value.contains("suporte")) return ChatFormatting.GREEN;
        if (value.contains("builder")) return ChatFormatting.LIGHT_PURPLE;
        if (staff) return ChatFormatting.LIGHT_PURPLE;
        if (value.contains("infinity")) return ChatFormatting.GREEN;
        if (value.contains("galaxy")) return CYAN;
        if (value.contains("star") || value.contains("vip")) return GOLD;
        return ChatFormatting.GRAY;
    }

    static Component name(String name, String role, boolean staff) {
        Component shared = NetworkLabels.name(name, staff);
        if (shared != null) return shared;
        // The color comes from the converted label, not the raw role string.
        String label = RoleName.label(role);
        return Component.literal((staff && RoleName.staffLabel(label) ? "◆ " : "") + "[" + label + "] ")
                .withStyle(color(label, staff))
                .append(NativeModeration.displayName(name));
    }

    /**
     * Global, Local and Staff shrink to one letter; any other origin is shown in full inside the
     * brackets.
     */
    static Component chat(String origin, String name, String role, boolean staff, String content) {
        return Component.empty().withStyle(style -> style.withBold(false))
                .append(Component.literal("[" + (origin.equals("Global") ? "G" : origin.equals("Local") ? "L" : origin.equals("Staff") ? "S" : origin) + "] ")
                        .withStyle(staff ? ChatFormatting.LIGHT_PURPLE : GOLD))
                .append(name(name, role, staff)).append(Component.literal(" ≫ ").withStyle(ChatFormatting.RED))
                .append(links(content));
    }

    static Component links(String text) {
        MutableComponent result = Component.empty();
        // Splitting around spaces keeps each space as its own part: "a b" gives "a", " ", "b", so
        // the joined text is unchanged.
        for (String part : text.split("(?<= )|(?= )")) {
            MutableComponent word = Component.literal(part).withStyle(ChatFormatting.WHITE);
            // Only https words of 1 to 290 non-space characters become clickable; other words stay
            // plain white text.
            if (part.matches("https://[^\\s]{1,290}")) word.withStyle(style -> style.withColor(CYAN).withUnderlined(true).withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, part)));
            result.append(word);
        }
        return result;
    }

    /**
     * Refreshes the player's tab name and sets the header and footer, including the player count
     * at the time of the call.
     */
    static void tab(ServerPlayer player, InfinityNetwork bridge) {
        player.refreshTabListName();
        player.setTabListHeaderFooter(brand().append(Component.literal("ATM10 SKY").withStyle(ChatFormatting.LIGHT_PURPLE)),
                Component.literal("Jogadores: " + player.getServer().getPlayerCount() + " • /menu • /g\nUma rede. Vários servidores.\nstarforge.example").withStyle(CYAN));
    }
}
