// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.VoxelShape): only what the mods call; not the real class.
package net.minecraft.world.phys.shapes;

/** Either nothing or the full block: the stand-in blocks have no partial shapes. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
