// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.CommonHooks): only what the mods call; not the real class.
package net.neoforged.neoforge.common;

/** Named as a mixin target (LobbyEmptyInteractionMixin); the stand-in host fires no empty-click hooks. */
public final class CommonHooks {
    private CommonHooks() {
    }
}
