// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.Level): only what the mods call; not the real class.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Blocks are kept in one in-memory map (absent means air); there is no chunk storage on disk. */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    @Override public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public abstract List<? extends Player> players();

    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public float getSharedSpawnAngle() { return spawnAngle; }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk(this, pos));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    /** A changed block drops its block entity, as in the real level. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, and any position is accepted: no build-height check, neighbour
        // updates, block callbacks, lighting or client sync, and no block entity is created for
        // the new block, unlike the real level.
        BlockState previous = getBlockState(pos);
        if (previous == state) return false;
        if (state.isAir()) blocks.remove(pos.asLong());
        else blocks.put(pos.asLong(), state);
        if (previous.getBlock() != state.getBlock()) removeBlockEntity(pos);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // No check is made that the block here allows a block entity, and one already at that
        // position is replaced without being marked removed, unlike the real chunk.
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** Tells clients about a block change; the stand-in has no clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
