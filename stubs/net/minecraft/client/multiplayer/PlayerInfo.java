// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.PlayerInfo): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    protected void setLatency(int latency) {
        this.latency = latency;
    }

    /** No skin is downloaded: the default skin the profile's UUID picks (nine characters, slim then wide). */
    public PlayerSkin getSkin() {
        String[] names = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
        int index = Math.floorMod(profile.getId().hashCode(), 18);
        PlayerSkin.Model model = index < 9 ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        String path = "textures/entity/player/" + (index < 9 ? "slim/" : "wide/") + names[index % 9] + ".png";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path), null, null, null, model, true);
    }

    /** The name the server set for the tab list, or null for the profile name. */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(Component displayName) {
        tabListDisplayName = displayName;
    }
}
