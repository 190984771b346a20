// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Inventory): only what the mods call; not the real class.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-35 main (0-8 hotbar), 36-39 armour, 40 offhand, as in the real inventory. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < SELECTION_SIZE ? items.get(selected) : ItemStack.EMPTY;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable() && destination.getCount() < getMaxStackSize(destination);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        if (slot == -1) return stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(Math.min(stack.getCount(), getMaxStackSize(stack)));
            setItem(slot, existing);
            return stack.getCount() - existing.getCount();
        }
        int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
        existing.grow(moved);
        return stack.getCount() - moved;
    }

    /** Merges into matching stacks, then free slots; true when at least part of the stack went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    /**
     * With a given slot this stub fills only an empty slot, whereas the real add also tops up a
     * matching stack there.
     */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(addResource(stack));
            } else if (getItem(slot).isEmpty()) {
                setItem(slot, stack.copyAndClear());
            } else {
                break;
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        setChanged();
        // When nothing fits and the player has infinite materials, the real add empties the stack
        // and returns true; this stub does not.
        return stack.getCount() < before || stack.isEmpty();
    }

    /** Whatever does not fit is dropped at the player's feet, as in the real inventory. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false);
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartment(slot);
        return list == null ? ItemStack.EMPTY : list.get(slot[0]);
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartment(slot);
        if (list != null) list.set(slot[0], stack);
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartment(slot);
        return list != null && !list.get(slot[0]).isEmpty() ? list.get(slot[0]).split(count) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = compartment(slot);
        if (list == null) return ItemStack.EMPTY;
        ItemStack stack = list.get(slot[0]);
        list.set(slot[0], ItemStack.EMPTY);
        return stack;
    }

    /** The real inventory counts changes for client sync; the stand-in has no client. */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public ListTag save(ListTag listTag) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            // Armour and offhand use the real save slots 100-103 and 150.
            tag.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? i - 36 + 100 : 150));
            CompoundTag item = (CompoundTag) stack.save(player.registryAccess());
            for (String key : item.getAllKeys()) tag.put(key, item.get(key));
            listTag.add(tag);
        }
        return listTag;
    }

    public void load(ListTag listTag) {
        clearContent();
        for (Tag element : listTag) {
            CompoundTag tag = (CompoundTag) element;
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
            if (slot < 36) items.set(slot, stack);
            else if (slot >= 100 && slot < 104) armor.set(slot - 100, stack);
            else if (slot == 150) offhand.set(0, stack);
        }
    }
}
