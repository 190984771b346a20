package br.com.lorrotra.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The staff test world: an empty datapack dimension, infinitynetwork:staff_world, that only staff
 * may stay in. Players keep their normal inventory there.
 */
final class StaffWorld {
    /**
     * Must match the dimension id defined by the datapack, or getLevel returns null.
     */
    static final ResourceKey<Level> KEY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("infinitynetwork", "staff_world"));
    private final SkyFeatures f;

    StaffWorld(SkyFeatures f) { this.f = f; }

    /** Staff arrive at 0, 64, 0; a single stone block is placed below if the spot is empty. */
    void enter(ServerPlayer p) {
        // Non-staff are ignored without a message.
        if (!f.bridge.isStaff(p)) return;
        ServerLevel level = f.server.getLevel(KEY);
        if (level == null) {
            f.send(p, "O mundo de testes não está disponível neste servidor.");
            return;
        }
        // The floor sits one block under the arrival height of 64.
        BlockPos floor = new BlockPos(0, 63, 0);
        if (level.getBlockState(floor).isAir()) level.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // The 0.5 offsets put the player in the middle of the block.
        p.teleportTo(level, 0.5, 64.0, 0.5, p.getYRot(), p.getXRot());
        f.send(p, "Você entrou no mundo de testes da equipe.");
    }

    /**
     * Sends every non-staff player in the staff world to the overworld spawn. Runs every 5 s from
     * the tick outside any try, so a failure is only logged.
     */
    void enforce() {
        try {
            ServerLevel level = f.server == null ? null : f.server.getLevel(KEY);
            if (level == null) return;
            ServerLevel overworld = f.server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            // Copied because teleporting a player removes them from level.players() during the
            // loop.
            for (ServerPlayer p : List.copyOf(level.players())) {
                if (f.bridge.isStaff(p)) continue;
                // Lands on the centre of the shared spawn block, at its y.
                p.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, p.getYRot(), p.getXRot());
                f.send(p, "O mundo de testes é exclusivo da equipe. Você voltou ao spawn.");
            }
        } catch (Exception failure) {
            System.err.println("TalteVan staff world check failed: " + failure.getClass().getSimpleName());
        }
    }
}
