// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.CommonListenerCookie): only what the mods call; not the real class.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ClientInformation;

public record CommonListenerCookie(GameProfile gameProfile, int latency, ClientInformation clientInformation, boolean transferred) {
    public static CommonListenerCookie createInitial(GameProfile gameProfile, boolean transferred) {
        return new CommonListenerCookie(gameProfile, 0, ClientInformation.createDefault(), transferred);
    }
}
