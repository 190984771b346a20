package br.com.lorrotra.network;

import java.util.Locale;

/** Maps a VIP tier or group name to its tier number, 0 to 3, as indexed by VipTiers.IDS. */
final class TierName {
    private TierName() {}

    /**
     * Case and surrounding spaces are ignored, so "Star" and " star " are tier 1; null and any
     * other name are 0.
     */
    static int parse(String name) {
        if (name == null) return 0;
        return switch (name.strip().toLowerCase(Locale.ROOT)) {
            case "star" -> 1;
            case "galaxy" -> 2;
            case "infinity" -> 3;
            // Any other name, including an unknown VIP name, is 0, which means no tier.
            default -> 0;
        };
    }
}
