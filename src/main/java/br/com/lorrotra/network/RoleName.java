package br.com.lorrotra.network;

import java.util.Locale;

/**
 * Turns a network role into the label shown in brackets. Labels keep the role words that
 * NetworkStyle.color looks for (ceo, dono, diretor, admin, moderador, ajudante, suporte,
 * builder, star, galaxy, infinity, vip), so the colour follows the label.
 */
final class RoleName {
    private RoleName() {}

    /** A missing, blank or plain player role reads "Membro"; "owner" reads "Dono". */
    static String label(String role) {
        // Null becomes "", and underscores become spaces before matching, so "game_master" reads
        // "Game master".
        String value = role == null ? "" : role.strip().replace('_', ' ').toLowerCase(Locale.ROOT);
        return switch (value) {
            case "", "player", "default", "member", "membro" -> "Membro";
            case "ceo" -> "CEO";
            case "owner" -> "Dono";
            // The value is never empty here because "" matched above. Only the first letter is
            // upper-cased.
            default -> Character.toUpperCase(value.charAt(0)) + value.substring(1);
        };
    }

    /** Staff labels are those naming a team role; VIP tiers and "Membro" are not. */
    static boolean staffLabel(String label) {
        return label != null && label.toLowerCase(Locale.ROOT)
                .matches(".*(ceo|dono|owner|diretor|admin|moderador|ajudante|suporte|builder|dev).*");
    }
}
