// Stand-in for Minecraft 1.21.1 (net.minecraft.server.players.GameProfileCache): only what the mods call; not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Profiles seen by this server (the real cache also asks Mojang and keeps usercache.json). */
public class GameProfileCache {
    private final Map<String, GameProfile> profilesByName = new ConcurrentHashMap<>();
    private final Map<UUID, GameProfile> profilesByUUID = new ConcurrentHashMap<>();

    public void add(GameProfile profile) {
        profilesByName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        profilesByUUID.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profilesByName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(profilesByUUID.get(id));
    }
}
