// Stand-in for NeoForge 21.1 (net.neoforged.api.distmarker.Dist): only what the mods call; not the real class.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

}
