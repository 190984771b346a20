// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.MenuType): only what the mods call; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows, "generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>(ChestMenu::fourRows, "generic_9x4");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(ChestMenu::sixRows, "generic_9x6");
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new, "crafting");

    private final MenuType.MenuSupplier<T> constructor;
    private final String id;

    private MenuType(MenuType.MenuSupplier<T> constructor, String id) {
        this.constructor = constructor;
        this.id = id;
    }

    public T create(int containerId, Inventory playerInventory) {
        return constructor.create(containerId, playerInventory);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
