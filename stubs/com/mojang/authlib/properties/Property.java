// Stand-in for Mojang authlib 6 (com.mojang.authlib.properties.Property): only what the mods call; not the real class.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
