// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Display): only what the mods call; not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private String billboard = "fixed";
    private float viewRange = 1.0F;

    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public String getBillboard() { return billboard; }
    public float getViewRange() { return viewRange; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("billboard", CompoundTag.TAG_STRING)) billboard = tag.getString("billboard");
        if (tag.contains("view_range", CompoundTag.TAG_ANY_NUMERIC)) viewRange = tag.getFloat("view_range");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("billboard", billboard);
        tag.putFloat("view_range", viewRange);
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private int lineWidth = 200;
        private int backgroundColor = 0x40000000;
        private boolean shadow;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() { return text; }
        public int getLineWidth() { return lineWidth; }
        public int getBackgroundColor() { return backgroundColor; }
        public boolean hasShadow() { return shadow; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text", CompoundTag.TAG_STRING)) {
                Component parsed = Component.Serializer.fromJson(tag.getString("text"), level().registryAccess());
                text = parsed == null ? Component.empty() : parsed;
            }
            if (tag.contains("line_width", CompoundTag.TAG_ANY_NUMERIC)) lineWidth = tag.getInt("line_width");
            if (tag.contains("background", CompoundTag.TAG_ANY_NUMERIC)) backgroundColor = tag.getInt("background");
            if (tag.contains("shadow")) shadow = tag.getBoolean("shadow");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("text", Component.Serializer.toJson(text, level().registryAccess()));
            tag.putInt("line_width", lineWidth);
            tag.putInt("background", backgroundColor);
            tag.putBoolean("shadow", shadow);
        }
    }
}
