// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Player): only what the mods call; not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }
    public FoodData getFoodData() { return foodData; }
    public Abilities getAbilities() { return abilities; }
    public GameProfile getGameProfile() { return gameProfile; }

    /** Sends the abilities to the client; the stand-in has no client, the server copy is already current. */
    public void onUpdateAbilities() {
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    /** Chat or action-bar text for this player; only a server player has a client to send it to. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** NeoForge fires AttackEntityEvent first; a cancelled attack deals nothing. The stand-in deals fist damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        target.hurt(level().damageSources().playerAttack(this), 1.0F);
    }

    /**
     * Unlike the real method, includeThrowerName is ignored and no thrower is set, the item gets
     * no pickup delay or throw motion, and it always appears 1.32 above the feet rather than 0.3
     * below the current eye height.
     */
    public ItemEntity drop(ItemStack droppedItem, boolean includeThrowerName) {
        if (droppedItem.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + 1.32, getZ(), droppedItem);
        level().addFreshEntity(entity);
        return entity;
    }

    /**
     * Here and in addAdditionalSaveData, unlike the real class, the LivingEntity save code is not
     * called and the ender chest items, abilities and saturation are not stored, so they are lost
     * across a save and load.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.getList("Inventory", CompoundTag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        setHealth(tag.contains("Health", CompoundTag.TAG_ANY_NUMERIC) ? tag.getFloat("Health") : getMaxHealth());
        foodData.setFoodLevel(tag.contains("foodLevel", CompoundTag.TAG_ANY_NUMERIC) ? tag.getInt("foodLevel") : 20);
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("Health", getHealth());
        tag.putInt("foodLevel", foodData.getFoodLevel());
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
    }
}
