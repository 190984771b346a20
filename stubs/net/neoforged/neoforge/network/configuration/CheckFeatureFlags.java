// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.configuration.CheckFeatureFlags): only what the mods call; not the real class.
package net.neoforged.neoforge.network.configuration;

/** Named as a mixin target (LobbyFeaturesMixin). */
public final class CheckFeatureFlags {
    private CheckFeatureFlags() {
    }
}
