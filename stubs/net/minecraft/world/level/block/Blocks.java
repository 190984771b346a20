// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Blocks): only what the mods call; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** Only the blocks the mods name, plus two vanilla ids Sinuca looks up by name. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of().noCollission().air()));
    public static final Block STONE = register("stone");
    public static final Block GLASS = register("glass");
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass");
    public static final Block PURPLE_STAINED_GLASS = register("purple_stained_glass");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block GREEN_WOOL = register("green_wool");
    public static final Block WHITE_WOOL = register("white_wool");
    public static final Block LIME_TERRACOTTA = register("lime_terracotta");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian");
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate");
    public static final Block QUARTZ_PILLAR = register("quartz_pillar");
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz");
    public static final Block REDSTONE_BLOCK = register("redstone_block");
    public static final Block SEA_LANTERN = register("sea_lantern");
    public static final Block SHROOMLIGHT = register("shroomlight");

    /**
     * Every block gets default properties, so hardness, sound, light level (sea lantern,
     * shroomlight) and the like are absent; each has only collision and one state.
     */
    private static Block register(String name) {
        return register(name, new Block(Block.Properties.of()));
    }

    public static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, name, block);
    }
}
