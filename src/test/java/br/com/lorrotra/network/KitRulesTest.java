/*
 * Unit checks of the kit rules without a running server: how KitClaimPolicy picks an activation
 * journal key and a batch size, how TierName parses tier names, and how KitCatalog validates a
 * catalog and parses cooldowns. The catalog cases run on a SkyFeatures built with null, whose
 * config valid replaces with a one-kit catalog for each case.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

/** KitClaimPolicy, TierName and the kit catalog's validation rules. */
class KitRulesTest {
    private static final String ID = "0b7e9f3c-2d4a-4e8b-9c1d-5f6a7b8c9d0e";

    @Test
    void claimPolicyTierNamesAndCatalogRules() {
        // Activation keys: an unfinished claim first, then the first confirmed id not yet journaled.
        JsonObject journal = JsonParser.parseString("{\"p:kit:a\":{\"state\":\"confirmed\"},\"p:kit:b\":{\"state\":\"partial\"}}").getAsJsonObject();
        // "p:kit:b" is still partial, so it is returned before the unjournaled confirmed id.
        assertEquals("p:kit:b", KitClaimPolicy.activationKey("p:kit", journal, List.of(ID)));
        journal.getAsJsonObject("p:kit:b").addProperty("state", "confirmed");
        // With b confirmed, the uppercase id is lowercased into "p:kit:" plus the id.
        assertEquals("p:kit:" + ID, KitClaimPolicy.activationKey("p:kit", journal, List.of(ID.toUpperCase())));
        journal.add("p:kit:" + ID, journal.get("p:kit:a"));
        // Once that id has a journal entry, no claim is pending.
        assertNull(KitClaimPolicy.activationKey("p:kit", journal, List.of(ID)));
        // An id that is not a UUID is refused.
        assertThrows(IllegalArgumentException.class, () -> KitClaimPolicy.activationKey("p:kit", journal, List.of("x")));
        // Both cases give the smaller value, 10 and 3. A first value of 55 or a second of 37 is
        // out of range.
        assertEquals(10, KitClaimPolicy.batch(40, 10));
        assertEquals(3, KitClaimPolicy.batch(3, 36));
        assertThrows(IllegalArgumentException.class, () -> KitClaimPolicy.batch(55, 1));
        assertThrows(IllegalArgumentException.class, () -> KitClaimPolicy.batch(1, 37));

        // Names are trimmed and case-insensitive, and player, empty and null all map to tier 0.
        assertEquals(List.of(1, 1, 2, 3, 0, 0, 0), java.util.stream.Stream.of("star", " Star ", "GALAXY", "infinity", "player", "", null)
                .map(TierName::parse).toList());

        // The catalog: a valid kit passes; each broken field disables the whole catalog.
        SkyFeatures features = new SkyFeatures(null);
        assertTrue(valid(features, kit -> {}));
        assertFalse(valid(features, kit -> kit.addProperty("id", "Kit")));
        assertFalse(valid(features, kit -> kit.addProperty("cooldownSeconds", -1)));
        assertFalse(valid(features, kit -> kit.addProperty("tier", 4)));
        assertFalse(valid(features, kit -> kit.add("items", new JsonArray())));
        assertFalse(valid(features, kit -> kit.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("count", 65)));
        assertFalse(valid(features, kit -> kit.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("item", "minecraft:nada")));
        // Fifty-four copies added to the one item make 55 items, which fails validation.
        assertFalse(valid(features, kit -> { for (int i = 0; i < 54; i++) kit.getAsJsonArray("items").add(kit.getAsJsonArray("items").get(0)); }));
        // Adding the same kit twice repeats its id, and the whole catalog fails.
        features.config.getAsJsonArray("kits").add(features.config.getAsJsonArray("kits").get(0));
        assertFalse(KitCatalog.validate(features));
        // "7d" is 7 × 86400 = 604800 seconds, and a bare number is read as seconds.
        assertEquals(604800, KitCatalog.cooldown("7d"));
        assertEquals(90, KitCatalog.cooldown("90"));
        // 366 days is over the limit and "w" is not an accepted unit.
        assertThrows(IllegalArgumentException.class, () -> KitCatalog.cooldown("366d"));
        assertThrows(IllegalArgumentException.class, () -> KitCatalog.cooldown("1w"));
    }

    /** Validates a catalog of one kit, changed by the edit. */
    private static boolean valid(SkyFeatures features, Consumer<JsonObject> edit) {
        // The base kit passes. It has a 64 count, the largest allowed, since 65 fails above.
        JsonObject kit = JsonParser.parseString("{\"id\":\"diario\",\"cooldownSeconds\":86400,\"tier\":0,"
                + "\"items\":[{\"item\":\"minecraft:diamond\",\"count\":64}]}").getAsJsonObject();
        edit.accept(kit);
        // A fresh config on each call keeps one case's edit from carrying into the next.
        features.config = new JsonObject();
        features.config.add("kits", new JsonArray());
        features.config.getAsJsonArray("kits").add(kit);
        return KitCatalog.validate(features);
    }
}
