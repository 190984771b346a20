// Stand-in for NeoForge 21.1 (net.neoforged.neoforgespi.language.IModInfo): only what the mods call; not the real class.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();
}
