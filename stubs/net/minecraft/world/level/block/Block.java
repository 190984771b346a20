// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Block): only what the mods call; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** One state per block; the real block has state properties and a BlockBehaviour parent. */
public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private final boolean hasCollision;
    private final boolean isAir;
    private final BlockState defaultBlockState;

    public Block(Block.Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.isAir = properties.isAir;
        this.defaultBlockState = new BlockState(this);
    }

    public final BlockState defaultBlockState() { return defaultBlockState; }
    public boolean hasCollision() { return hasCollision; }
    public boolean isAir() { return isAir; }

    @Override
    public Item asItem() {
        // The item is found by the block's id in the item registry; the real class uses the
        // block-to-item link set when a block item registers, and gives air for a block without
        // one.
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean isAir;

        public static Block.Properties of() {
            return new Block.Properties();
        }

        public Block.Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Block.Properties air() {
            isAir = true;
            return this;
        }
    }
}
