// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EquipmentSlot): only what the mods call; not the real class.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(EquipmentSlot.Type.HAND, 0),
    OFFHAND(EquipmentSlot.Type.HAND, 1),
    FEET(EquipmentSlot.Type.HUMANOID_ARMOR, 0),
    LEGS(EquipmentSlot.Type.HUMANOID_ARMOR, 1),
    CHEST(EquipmentSlot.Type.HUMANOID_ARMOR, 2),
    HEAD(EquipmentSlot.Type.HUMANOID_ARMOR, 3);

    private final int index;

    /**
     * The type is dropped here; Minecraft keeps it.
     */
    EquipmentSlot(EquipmentSlot.Type type, int index) {
        this.index = index;
    }

    public int getIndex() { return index; }

    public enum Type {
        HAND, HUMANOID_ARMOR
    }
}
