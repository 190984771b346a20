// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Items): only what the mods call; not the real class.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** Only the items the mods name, with their vanilla stack sizes and rarities. */
public class Items {
    /**
     * Each item here is a plain Item with only a stack size or a rarity, while many real ones are
     * subclasses (block, sword, armour, bow items) with further components such as durability,
     * food or attributes, so behaviour that depends on those is absent.
     */
    public static final Item AIR = item("air", 64);
    public static final Item ARROW = item("arrow", 64);
    public static final Item BARREL = item("barrel", 64);
    public static final Item BARRIER = registerItem("barrier", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item BLAZE_ROD = item("blaze_rod", 64);
    public static final Item BOOK = item("book", 64);
    public static final Item BOW = item("bow", 1);
    public static final Item CHEST = item("chest", 64);
    public static final Item CLOCK = item("clock", 64);
    public static final Item COMMAND_BLOCK = registerItem("command_block", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item COMPARATOR = item("comparator", 64);
    public static final Item COMPASS = item("compass", 64);
    public static final Item COOKED_BEEF = item("cooked_beef", 64);
    public static final Item CRAFTING_TABLE = item("crafting_table", 64);
    public static final Item CYAN_STAINED_GLASS_PANE = item("cyan_stained_glass_pane", 64);
    public static final Item DIAMOND = item("diamond", 64);
    public static final Item DIAMOND_SWORD = item("diamond_sword", 1);
    public static final Item EMERALD = item("emerald", 64);
    /**
     * Unlike the real enchanted book, this one has no stored_enchantments component and no glint
     * override, only its size and rarity.
     */
    public static final Item ENCHANTED_BOOK = registerItem("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item ENDER_EYE = item("ender_eye", 64);
    public static final Item ENDER_PEARL = item("ender_pearl", 16);
    public static final Item END_STONE = item("end_stone", 64);
    public static final Item FIREWORK_ROCKET = item("firework_rocket", 64);
    public static final Item GOLDEN_APPLE = registerItem("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item GOLDEN_HELMET = item("golden_helmet", 1);
    public static final Item GOLD_INGOT = item("gold_ingot", 64);
    public static final Item GRASS_BLOCK = item("grass_block", 64);
    public static final Item GRAY_DYE = item("gray_dye", 64);
    public static final Item IRON_BARS = item("iron_bars", 64);
    public static final Item IRON_BOOTS = item("iron_boots", 1);
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", 1);
    public static final Item IRON_HELMET = item("iron_helmet", 1);
    public static final Item IRON_LEGGINGS = item("iron_leggings", 1);
    public static final Item KNOWLEDGE_BOOK = registerItem("knowledge_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final Item LIME_DYE = item("lime_dye", 64);
    public static final Item MAP = item("map", 64);
    public static final Item MILK_BUCKET = item("milk_bucket", 1);
    public static final Item NAME_TAG = item("name_tag", 64);
    public static final Item NETHER_STAR = registerItem("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item OAK_SAPLING = item("oak_sapling", 64);
    public static final Item OAK_SIGN = item("oak_sign", 16);
    public static final Item PAPER = item("paper", 64);
    public static final Item PLAYER_HEAD = registerItem("player_head", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item PURPLE_STAINED_GLASS_PANE = item("purple_stained_glass_pane", 64);
    public static final Item REDSTONE = item("redstone", 64);
    public static final Item REDSTONE_BLOCK = item("redstone_block", 64);
    public static final Item REDSTONE_TORCH = item("redstone_torch", 64);
    public static final Item RED_BED = item("red_bed", 1);
    public static final Item RED_DYE = item("red_dye", 64);
    public static final Item SHIELD = item("shield", 1);
    public static final Item SLIME_BALL = item("slime_ball", 64);
    public static final Item SPAWNER = registerItem("spawner", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item SPYGLASS = item("spyglass", 1);
    public static final Item STICK = item("stick", 64);
    public static final Item SUNFLOWER = item("sunflower", 64);
    public static final Item TORCH = item("torch", 64);
    public static final Item TRIPWIRE_HOOK = item("tripwire_hook", 64);
    public static final Item WATER_BUCKET = item("water_bucket", 1);
    public static final Item WRITABLE_BOOK = item("writable_book", 1);

    private static Item item(String name, int maxStackSize) {
        return registerItem(name, new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    public static Item registerItem(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, name, item);
    }
}
