// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.BlockState): only what the mods call; not the real class.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean isAir() { return owner.isAir(); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        // Always a full cube or empty here, unlike Minecraft, where a block's collision shape can
        // be partial, such as a slab's.
        return owner.hasCollision() && !owner.isAir() ? Shapes.block() : Shapes.empty();
    }

    @Override
    public String toString() {
        return owner.toString();
    }
}
