// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.InventoryMenu): only what the mods call; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The real slot layout (0 result, 1-4 grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 offhand).
 * The stand-in knows no recipes and extends AbstractContainerMenu directly instead of RecipeBookMenu.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new Slot(resultSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        // Plain slots: unlike the real armour slots, they accept any item and ignore curse of
        // binding.
        for (int i = 0; i < 4; i++) addSlot(new Slot(playerInventory, 39 - i, 8, 8 + i * 18));
        addPlayerInventorySlots(playerInventory, 8, 84);
        addSlot(new Slot(playerInventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            // Unlike the real menu, armour shift-clicked from the inventory is not sent to its
            // armour slot.
            boolean moved = index < 9 || index == 45 ? moveItemStackTo(stack, 9, 45, false)
                    : index < 36 ? moveItemStackTo(stack, 36, 45, false) : moveItemStackTo(stack, 9, 36, false);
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
        resultSlots.clearContent();
        clearContainer(player, craftSlots);
    }
}
