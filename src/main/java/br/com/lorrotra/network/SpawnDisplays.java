/*
 * Translates the English lines on the spawn island's creative screens into Portuguese once per
 * world. translate finds the spawn island through SkyblockAccess, checks four fixed offsets from
 * its center, and rewrites matching text through replace. It saves the original tags to a backup
 * file and then loads the translated tags into the block entities. The backup file also serves as
 * the done marker, so later calls return at once.
 */
package br.com.lorrotra.network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;

final class SpawnDisplays {
    /**
     * A key must equal the whole line string exactly; any other text is left as is.
     */
    private static final Map<String,String> TEXT = Map.of(
            "Welcome to", "Bem-vindo à",
            "The Sky!", "TalteVan!",
            "Use /skyblock gui to", "Use /ilha para",
            "choose an island and", "criar sua ilha e",
            "get started!", "começar a jogar!",
            "We hope you all enjoy!", "Boa aventura nas alturas!");

    static void translate(MinecraftServer server, SkyblockAccess access) throws Exception {
        Path backup = server.getWorldPath(LevelResource.ROOT).resolve("taltevan/spawn-displays-before-r1.nbt");
        // An existing backup means translation already ran; if no screen changed, no backup is
        // written and the next call scans again.
        if (Files.exists(backup)) return;
        Optional<SkyblockAccess.Island> spawn = access.islands().stream().filter(SkyblockAccess.Island::spawn).findFirst();
        if (spawn.isEmpty()) return;
        ServerLevel level = server.overworld();
        Map<BlockPos, CompoundTag> changes = new LinkedHashMap<>();
        CompoundTag before = new CompoundTag();
        // Each offset is added to the island center, e.g. center (0, 64, 0) plus {15, 15, 29}
        // gives (15, 79, 29).
        for (int[] offset : new int[][]{{15, 15, 29}, {20, 15, 21}, {22, 15, 34}, {27, 15, 27}}) {
            BlockPos pos = spawn.get().center().offset(offset[0], offset[1], offset[2]);
            BlockEntity entity = level.getBlockEntity(pos);
            // Positions with no block entity, or with a block entity of another type, are skipped.
            if (entity == null || !BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType())
                    .toString().equals("rftoolsutility:creative_screen")) continue;
            CompoundTag original = entity.saveWithFullMetadata(level.registryAccess());
            // Only the copy is edited, so the untouched original can go into the backup.
            CompoundTag translated = original.copy();
            if (replace(translated)) {
                // Backup keys are x_y_z coordinates of each changed screen.
                before.put(pos.getX() + "_" + pos.getY() + "_" + pos.getZ(), original);
                changes.put(pos, translated);
            }
        }
        if (changes.isEmpty()) return;
        Files.createDirectories(backup.getParent());
        if (Files.isSymbolicLink(backup)) throw new SecurityException("Spawn backup symlink");
        // The backup is written before any block changes, so a write failure throws and leaves the
        // world untouched.
        NbtIo.writeCompressed(before, backup);
        for (Map.Entry<BlockPos, CompoundTag> entry : changes.entrySet()) {
            BlockEntity entity = level.getBlockEntity(entry.getKey());
            entity.loadWithComponents(entry.getValue(), level.registryAccess());
            // Marks the entity dirty for saving, then pushes the update to clients.
            entity.setChanged();
            level.sendBlockUpdated(entry.getKey(), entity.getBlockState(), entity.getBlockState(), Block.UPDATE_ALL);
        }
        System.out.println("TalteVan: " + changes.size() + " letreiros originais do spawn traduzidos; NBT anterior preservado.");
    }

    /**
     * Walks compounds and lists recursively, replacing string values stored under a key named
     * line, and returns true if anything changed.
     */
    private static boolean replace(Tag node) {
        boolean changed = false;
        if (node instanceof CompoundTag compound) {
            // Iterates over a copy of the keys because putString writes into the compound during
            // the loop.
            for (String key : new ArrayList<>(compound.getAllKeys())) {
                Tag child = compound.get(key);
                if (key.equals("line") && child instanceof StringTag text && TEXT.containsKey(text.getAsString())) {
                    compound.putString(key, TEXT.get(text.getAsString()));
                    changed = true;
                } else changed |= replace(child);
            }
        } else if (node instanceof ListTag list) for (Tag child : list) changed |= replace(child);
        return changed;
    }
}
