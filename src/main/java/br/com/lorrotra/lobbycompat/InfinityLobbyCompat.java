/*
 * Client-only entry point that wires the custom screens, commands, progression state and hub
 * presentation into event buses. Payload registration goes on the mod bus and everything else on
 * the game bus.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.lobbycompat.atm.AtmMenuScreen;
import br.com.lorrotra.lobbycompat.atm.AtmProgressionState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registra os listeners da GUI custom do TalteVan no cliente.
 */
@Mod(value = "infinitylobbycompat", dist = Dist.CLIENT)
public final class InfinityLobbyCompat {
    public InfinityLobbyCompat(IEventBus modEvents) {
        modEvents.addListener(HubPresentation::registerPayloads);
        // HIGH priority lets the menu handler act on a screen opening before default-priority
        // listeners do.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH,
            AtmMenuScreen::onScreenOpening);
        // LOWEST priority makes this run after the other Opening listeners, so it checks the
        // screen they finally leave in place.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
            InfinityTitleScreen::opened);
        NeoForge.EVENT_BUS.addListener(
            AtmMenuScreen::registerCommands);
        NeoForge.EVENT_BUS.addListener(AtmProgressionState::onTick);
        NeoForge.EVENT_BUS.addListener(AtmProgressionState::onChat);
        NeoForge.EVENT_BUS.addListener(AtmProgressionState::onRenderGui);
        NeoForge.EVENT_BUS.addListener(HubPresentation::render);
        NeoForge.EVENT_BUS.addListener(HubPresentation::tick);
        NeoForge.EVENT_BUS.addListener(HubPresentation::tab);
        NeoForge.EVENT_BUS.addListener(HubPresentation::guide);
        NeoForge.EVENT_BUS.addListener(HubPresentation::hud);
        NeoForge.EVENT_BUS.addListener(HubPresentation::chatFrame);
    }
}
