// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.PlayerEnderChestContainer): only what the mods call; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
