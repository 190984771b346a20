/*
 * Works out each player's VIP tier from 0 to 3 and mirrors it onto four FTB Ranks ranks that are
 * created or reused through reflection, with chunk and home quotas taken from the bridge's tier
 * policy. start() fills ranks and rankType, saves the rank file and sets ready; sync and applyRank
 * call it first. sync compares the computed tier with the applied cache, strips every managed
 * rank, adds the one for the current tier and then refreshes FTB Chunks limits. applyRank edits
 * one rank's membership directly, drops the cached entry and re-syncs the player if they are
 * online.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

final class VipTiers
{
    /**
     * Index equals tier number; these ids pick both the policy block and the rank id suffix, so
     * order matters.
     */
    static final String[] IDS = { "player", "star", "galaxy", "infinity" };

    static final String[] NAMES = { "Player", "Star", "Galaxy", "Infinity" };
    private final InfinityNetwork bridge;

    /**
     * One rank per tier index, filled by start(); slot 0 holds the "player" rank that untiered
     * players receive in sync.
     */
    private final Object[] ranks = new Object[4];

    /**
     * Last tier written to FTB Ranks per player, letting sync skip the reflective calls when
     * nothing changed.
     */
    private final Map<UUID, Integer> applied = new HashMap<>();
    private Class<?> rankType;
    /**
     * Set only after every rank is prepared and saved, so a failed start() is retried on the next
     * call.
     */
    private boolean ready;

    VipTiers (InfinityNetwork bridge)
    {
        this.bridge = bridge;
    }

    /**
     * A positive native permission tier wins outright; otherwise unverified or non-VIP players get
     * 0, and VIP players get the higher of the local delivery tier and the parsed names in their
     * roster row.
     */
    int tier (ServerPlayer p)
    {
        if (NetworkAuth.verified(p) && NativePermissions.tier(p) > 0)
            return NativePermissions.tier(p);

        if (!NetworkAuth.verified(p) || !bridge.isVip(p))
            return 0;

        int local = VipDeliveryService.activeTier(Path.of("plugins/InfinityBridge"), p.getUUID());

        // Only the first roster row whose uuid matches and that has a "vip" array decides; rows
        // without "vip" are skipped.
        for (JsonObject row : bridge.roster())
        {
            if (!p.getUUID().toString().equals(row.get("uuid").getAsString()) || !row.has("vip"))
                continue;

            int result = local;

            // Non-string entries are ignored, so a roster array with only numbers leaves the
            // result at the local tier.
            for (JsonElement vip : row.getAsJsonArray("vip"))
            {
                if (vip.isJsonPrimitive()
                    && vip.getAsJsonPrimitive().isString())
                    result = Math.max(result,
                            TierName.parse(vip.getAsString()));
            }

            return result;
        }

        // No matching roster row falls back to the local delivery record alone.
        return local;
    }

    /**
     * Reads config.tiers.<id>; an index outside 0 to 3 throws, and start() expects "claims",
     * "loaded" and "homes" strings inside it.
     */
    JsonObject policy (int tier)
    {
        return bridge.features()
                .config
                .getAsJsonObject("tiers")
                .getAsJsonObject(IDS[tier]);
    }

    void start () throws Exception
    {
        if (ready)
            return;

        Class<?> api = Class.forName("dev.ftb.mods.ftbranks.api.FTBRanksAPI");

        Class<?> managerType = Class.forName("dev.ftb.mods.ftbranks.api.RankManager");

        Class<?> permission = Class.forName("dev.ftb.mods.ftbranks.api.PermissionValue");

        rankType = Class.forName("dev.ftb.mods.ftbranks.api.Rank");

        Object manager = api.getMethod("manager").invoke(null);

        Object instance = api.getMethod("getInstance").invoke(null);

        for (int i = 0; i < 4; i++)
        {
            String id = "taltevan_atm_" + IDS[i];

            @SuppressWarnings("unchecked")
            Optional<Object> existing = (Optional<Object>)
                    managerType.getMethod("getRank", String.class).invoke(manager, id);

            // Existing ranks are reused; new ones get 2000 plus the index as the int argument, so
            // "galaxy" is created with 2002.
            Object rank = existing.isPresent()
                    ? existing.get()
                    : managerType
                    .getMethod("createRank", String.class, int.class, boolean.class)
                    .invoke(manager, id, 2000 + i, false);

            Object condition = rankType.getMethod("getCondition").invoke(rank);

            // A reused rank with a non-default condition aborts start() before ready is set, so no
            // player is synced onto it.
            if (!((Boolean)
                    Class.forName("dev.ftb.mods.ftbranks.api.RankCondition")
                            .getMethod("isDefaultCondition")
                            .invoke(condition)))
                throw new SecurityException(
                        "Unexpected managed rank condition");

            JsonObject p = policy(i);

            // Offline chunk loading is written as "false" for every tier; the other three values
            // come from the tier's policy.
            for (var value : Map.of(
                    "ftbchunks.max_claimed",
                    p.get("claims").getAsString(),

                    "ftbchunks.max_force_loaded",
                    p.get("loaded").getAsString(),

                    "ftbchunks.chunk_load_offline",
                    "false",

                    "ftbessentials.home.max",
                    p.get("homes").getAsString()
            ).entrySet())
            {
                Object parsed = api.getMethod("parsePermissionValue",
                        String.class)
                        .invoke(instance, value.getValue());

                rankType.getMethod("setPermission",
                                String.class,
                                permission)
                        .invoke(rank, value.getKey(), parsed);
            }

            ranks[i] = rank;
        }

        // getDeclaredMethod finds only a method declared on the manager's runtime class itself,
        // and setAccessible lets a non-public one be invoked.
        Method save = manager.getClass()
                .getDeclaredMethod("saveRanksNow");

        save.setAccessible(true);

        save.invoke(manager);

        ready = true;

        System.out.println(
                "TalteVan: quatro planos FTB prontos após o carregamento nativo; " +
                        "condições por vínculo e cotas persistidas."
        );
    }

    /**
     * The group must parse to 1, 2 or 3; tier 0 and unknown names throw before any rank is
     * touched.
     */
    void applyRank (UUID uuid, String name, String group, boolean active)
            throws Exception
    {
        start();

        int tier = TierName.parse(group);

        if (tier <= 0 || tier >= 4)
            throw new IllegalArgumentException("Unknown VIP tier: " + group);

        Object rank = ranks[tier];

        if (rank == null)
            return;

        // A null name becomes an empty string so the GameProfile can still be built from the uuid.
        GameProfile profile = new GameProfile(uuid,
                name != null ? name : "");

        if (active)
            rankType.getMethod("add", GameProfile.class)
                    .invoke(rank, profile);

        else
            rankType.getMethod("remove", GameProfile.class)
                    .invoke(rank, profile);

        // A failed save is swallowed, so the in-memory membership change still stands and the sync
        // below still runs.
        try
        {
            Class<?> api = Class.forName(
                    "dev.ftb.mods.ftbranks.api.FTBRanksAPI"
            );

            Object manager = api.getMethod("manager").invoke(null);

            Method save = manager.getClass()
                    .getDeclaredMethod("saveRanksNow");

            save.setAccessible(true);

            save.invoke(manager);
        }
        catch (Throwable ignored)
        {
        }

        // The membership was edited directly, so the cached tier no longer tells what the player holds.
        applied.remove(uuid);

        // The online player is re-synced from tier(), not from the active flag, so their ranks end
        // up matching the computed tier.
        if (bridge != null && bridge.server() != null)
        {
            ServerPlayer online = bridge.server()
                    .getPlayerList()
                    .getPlayer(uuid);

            if (online != null)
                sync(online);
        }
    }

    void sync (ServerPlayer p) throws Exception
    {
        start();

        int tier = tier(p);

        // Objects.equals handles a player with no cached entry: null never equals the tier, so the
        // first sync always writes ranks.
        if (Objects.equals(applied.get(p.getUUID()), tier))
            return;

        // Removing every managed rank before adding one keeps a player in exactly one of the four,
        // e.g. moving from 3 to 1 drops "infinity".
        removeRanks(p);

        rankType.getMethod("add", GameProfile.class)
                .invoke(ranks[tier], p.getGameProfile());

        refresh(p);

        // Cached only after the rank edit and refresh succeed, so an exception leaves the player
        // to be retried.
        applied.put(p.getUUID(), tier);
    }

    /**
     * Does not call start(); if ranks were never prepared, removeRanks does nothing but chunk
     * limits are still refreshed.
     */
    void remove (ServerPlayer p) throws Exception
    {
        removeRanks(p);

        refresh(p);
    }

    private void removeRanks (ServerPlayer p) throws Exception
    {
        if (rankType == null)
            return;

        for (Object rank : ranks)
        {
            if (rank == null)
                continue;

            rankType.getMethod("remove", GameProfile.class)
                    .invoke(rank, p.getGameProfile());
        }

        applied.remove(p.getUUID());
    }

    private void refresh (ServerPlayer p) throws Exception
    {
        Class<?> api = Class.forName(
                "dev.ftb.mods.ftbchunks.api.FTBChunksAPI"
        );

        Class<?> apiType = Class.forName(
                "dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API"
        );

        Class<?> managerType = Class.forName(
                "dev.ftb.mods.ftbchunks.api.ClaimedChunkManager"
        );

        Object instance = api.getMethod("api").invoke(null);

        Object manager = apiType.getMethod("getManager")
                .invoke(instance);

        Object data = managerType
                .getMethod("getOrCreateData", ServerPlayer.class)
                .invoke(manager, p);

        Class<?> implementation = Class.forName(
                "dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl"
        );

        Class<?> teamData = Class.forName(
                "dev.ftb.mods.ftbchunks.api.ChunkTeamData"
        );

        Class<?> chunk = Class.forName(
                "dev.ftb.mods.ftbchunks.api.ClaimedChunk"
        );

        Class<?> pos = Class.forName(
                "dev.ftb.mods.ftblibrary.math.ChunkDimPos"
        );

        // Limits are recomputed first so the force-load cap read next reflects the ranks just
        // changed.
        implementation.getMethod("updateLimits").invoke(data);

        int max = (Integer)
                teamData.getMethod("getMaxForceLoadChunks").invoke(data);

        // Iterating over a snapshot copy keeps the indices stable while unForceLoad edits the
        // team's own collection.
        @SuppressWarnings("unchecked")
        List<Object> loaded = new ArrayList<>(
                (Collection<Object>)
                        teamData.getMethod("getForceLoadedChunks").invoke(data)
        );

        // Chunks past the cap are released in collection order: with a cap of 5 and 8 loaded,
        // indices 5, 6 and 7 are unforced; a negative cap is treated as 0.
        for (int i = Math.max(0, max); i < loaded.size(); i++)
        {
            teamData.getMethod(
                            "unForceLoad",
                            CommandSourceStack.class,
                            pos,
                            boolean.class
                    )
                    .invoke(
                            data,
                            p.createCommandSourceStack(),
                            chunk.getMethod("getPos").invoke(loaded.get(i)),
                            false
                    );
        }

        teamData.getMethod("checkMemberForceLoading", UUID.class)
                .invoke(data, p.getUUID());
    }
}
