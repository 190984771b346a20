// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.configuration.CheckExtensibleEnums): only what the mods call; not the real class.
package net.neoforged.neoforge.network.configuration;

import java.util.List;
import java.util.Optional;

/** Named as a mixin target (LobbyEnumsMixin), which reads its entry records. */
public final class CheckExtensibleEnums {
    private CheckExtensibleEnums() {
    }

    public record EnumEntry(String className, boolean isExtended, boolean isServerbound, Optional<ExtensionData> data) {
    }

    public record ExtensionData(int vanillaCount, int totalCount, List<String> entries) {
    }
}
