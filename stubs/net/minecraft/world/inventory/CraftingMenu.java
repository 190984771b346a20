// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.CraftingMenu): only what the mods call; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The real slot layout (0 result, 1-9 grid, 10-45 player inventory). The stand-in knows no
 * recipes, so the result stays empty; it extends AbstractContainerMenu instead of RecipeBookMenu.
 */
public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        addSlot(new Slot(resultSlots, 0, 124, 35));
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        addPlayerInventorySlots(playerInventory, 8, 84);
    }

    /** The real check also wants a crafting table at the position; the stand-in checks the distance only. */
    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(pos)) <= 64.0).orElse(true);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            boolean moved = index < 10 ? moveItemStackTo(stack, 10, 46, index == 0)
                    : moveItemStackTo(stack, 1, 10, false) || (index < 37 ? moveItemStackTo(stack, 37, 46, false) : moveItemStackTo(stack, 10, 37, false));
            if (!moved) return ItemStack.EMPTY;
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        }
        return result;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Minecraft clears the grid only through access.execute, so with ContainerLevelAccess.NULL
        // it returns nothing; this stub always does.
        clearContainer(player, craftSlots);
    }
}
