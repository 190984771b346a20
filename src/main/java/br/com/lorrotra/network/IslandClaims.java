/*
 * Restricts chunk claims by players to the inside of their own island. It does so by attaching a
 * listener, through reflection, to the chunk-claim library's before-claim event, so the code needs
 * no compile-time link to it. The listener is a dynamic proxy. Claims from non-player sources and
 * claims outside the overworld pass. A player claim passes only when the chunk lies wholly inside
 * the player's non-spawn island square. Any other claim, and any error during the check, is denied
 * with the not_owner problem.
 */
package br.com.lorrotra.network;

import java.lang.reflect.Proxy;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Registro nativo do limite de claims no FTB Chunks. */
final class IslandClaims {
    /**
     * Set only after registration succeeds, so an attempt that throws can be made again.
     */
    private static boolean registered;

    static void register(SkyFeatures features) throws Exception {
        if (registered) return;
        Class<?> hook = Class.forName("dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent$Before");
        Class<?> eventType = Class.forName("dev.architectury.event.Event");
        Class<?> resultType = Class.forName("dev.architectury.event.CompoundEventResult");
        Class<?> chunkType = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunk");
        Class<?> posType = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
        var pass = resultType.getMethod("pass");
        var deny = resultType.getMethod("interruptFalse", Object.class);
        var problem = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimResult")
                .getMethod("customProblem", String.class)
                .invoke(null, "ftbchunks.claim_result.not_owner");
        // Island spacing is read once, here, so later changes to that static field go unseen by
        // the listener.
        int spacing = Class.forName("de.melanx.skyblockbuilder.config.common.WorldConfig").getField("islandDistance").getInt(null);
        Object listener = Proxy.newProxyInstance(hook.getClassLoader(), new Class<?>[]{hook}, (proxy, method, args) -> {
            // Object methods are answered locally, with identity-based equality and hash, instead
            // of running the claim check.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "toString" -> "TalteVan island claim boundary";
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> null;
                };
            }
            var source = (CommandSourceStack) args[0];
            if (!(source.getEntity() instanceof ServerPlayer player)) return pass.invoke(null);
            try {
                var pos = chunkType.getMethod("getPos").invoke(args[1]);
                if (!Level.OVERWORLD.equals(posType.getMethod("dimension").invoke(pos))) return pass.invoke(null);
                var island = features.islands.of(player);
                // Example: spacing 256 and centre x 0 give half 128. Chunk x 7 spans 112 to 128
                // and fits, while chunk x 8 spans 128 to 144 and is denied. A spacing below 64
                // denies every claim.
                if (island != null && !island.spawn() && IslandBoundary.contains(
                        (Integer) posType.getMethod("x").invoke(pos), (Integer) posType.getMethod("z").invoke(pos),
                        island.center().getX(), island.center().getZ(), spacing)) return pass.invoke(null);
                features.send(player, "Você só pode criar claims na área da sua própria ilha. Use /ilha para criar ou voltar à sua ilha.");
            } catch (Exception failure) {
                // Any reflection or lookup failure also falls through to the denial below.
                features.send(player, "Não foi possível verificar a ilha. Claim recusado; procure o suporte.");
            }
            return deny.invoke(null, problem);
        });
        Object event = Class.forName("dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent").getField("BEFORE_CLAIM").get(null);
        eventType.getMethod("register", Object.class).invoke(event, listener);
        registered = true;
        System.out.println("TalteVan: limite de claims ligado ao hook nativo FTB Chunks; distância " + spacing + ".");
    }
}
