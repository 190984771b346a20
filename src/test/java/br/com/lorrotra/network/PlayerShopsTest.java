/*
 * Walks one shop from creation to sale. Bia is refused as a non-VIP, while Ana becomes one through
 * the star group, stands on her own island, creates a shop there and lists her held diamonds. Bia
 * then finds the shop, tries to buy three times under different conditions and finally visits it.
 * Menu clicks go through EconomyTest.click.
 */
package br.com.lorrotra.network;

import static br.com.lorrotra.network.EconomyTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.melanx.skyblockbuilder.data.SkyblockSavedData;
import de.melanx.skyblockbuilder.data.Team;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S6: a VIP creates a shop on their island and lists a stack; another player buys it and visits. */
class PlayerShopsTest {
    @Test
    void shopCommands() throws Exception {
        try (Server server = Server.fresh(Map.of("config/infinity-features.json", EconomyTest.FEATURES))) {
            ServerPlayer ana = server.player("Ana"), bia = server.player("Bia");
            server.chat("Ana");
            server.chat("Bia");
            server.run("Bia", "loja criar bialoja");
            // Bia has no VIP group, so creating a shop is refused.
            assertEquals(List.of("Starforge » Criar loja é um benefício VIP."), server.chat("Bia"));

            // Setting Ana's group to star is what makes her VIP here.
            server.console("pex user Ana group set star");
            // Skyblock Builder's /skyblock create: Ana's team island, and Ana standing on it.
            SkyblockSavedData islands = SkyblockSavedData.get(server.server.overworld());
            Team team = islands.createTeam("Ana");
            islands.addPlayerToTeam(team, ana);
            BlockPos center = team.getIsland().getCenter();
            // Ana stands off the island center; her position becomes the shop's spot and is later
            // compared with where Bia lands.
            ana.teleportTo(server.server.overworld(), center.getX() + 3.5, 65, center.getZ() + 2.5, 90f, 0f);
            Vec3 shop = ana.position();
            server.run("Ana", "loja criar MinhaLoja");
            // The shop name is stored lower-cased, as minhaloja.
            assertEquals(List.of("Starforge » Loja minhaloja criada. Todos podem encontrá-la em /lojas."), server.chat("Ana"));
            ana.getInventory().setItem(ana.getInventory().selected, new ItemStack(Items.DIAMOND, 16));
            server.run("Ana", "loja vender 100");
            assertEquals("TALTEVAN » Confirmar anúncio", server.menu("Ana").get(0));
            click(server, "Ana", "Anunciar item");
            assertEquals(List.of("Starforge » Oferta publicada. O estoque está guardado na loja."), server.chat("Ana"));
            // After the confirmation, the whole held stack moves into the shop and leaves her hand
            // empty.
            assertTrue(ana.getMainHandItem().isEmpty());

            server.run("Bia", "lojas");
            assertTrue(server.menu("Bia").contains("  Loja de Ana"), () -> server.menu("Bia").toString());
            // The offer label is built from the item's own hover name, so it matches whatever name
            // the game gives a diamond.
            String offer = "16× " + new ItemStack(Items.DIAMOND).getHoverName().getString();
            // Each of the three attempts meets one rule. With no coins, the buy is refused. With
            // 150 coins but all 36 main slots full of paper, it is refused for lack of space. Once
            // the inventory is cleared, it goes through.
            for (int attempt = 0; attempt < 3; attempt++) {
                if (attempt == 1) {
                    server.console("money give Bia 150");
                    for (int slot = 0; slot < 36; slot++) bia.getInventory().setItem(slot, new ItemStack(Items.PAPER));
                }
                if (attempt == 2) bia.getInventory().clearContent();
                server.run("Bia", "loja minhaloja");
                click(server, "Bia", offer);
                click(server, "Bia", "Comprar por 100,00 coins");
            }
            assertEquals(List.of("Starforge » Saldo insuficiente.", "Starforge » Libere um espaço no inventário antes de comprar.",
                    "Starforge » Compra entregue. Coins transferidos ao vendedor."), server.chat("Bia"));
            // The bought stack lands in the first free slot, 0.
            assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 16), bia.getInventory().getItem(0)));
            MoneyLedger ledger = NetworkAuth.bridge.features().economy.ledger();
            // The balances count hundredths: Bia's 150 coins are 15000, less the 10000 price that
            // leaves 5000, and Ana is credited the full 10000.
            assertEquals(10000, ledger.balance("Ana"));
            assertEquals(5000, ledger.balance("Bia"));

            click(server, "Bia", "Visitar minhaloja");
            // Visiting puts Bia exactly where Ana created the shop.
            assertEquals(shop, bia.position());
        }
    }
}
