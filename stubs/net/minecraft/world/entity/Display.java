// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Display): only what the mods call; not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Only the text of a text display is kept; the stand-in renders nothing. */
public abstract class Display extends Entity {
    public Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing is saved or loaded here; Minecraft keeps transformation, billboard and other display
     * fields.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            if (tag.contains("text", CompoundTag.TAG_STRING)) {
                Component parsed = Component.Serializer.fromJson(tag.getString("text"), level().registryAccess());
                text = parsed == null ? Component.empty() : parsed;
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putString("text", Component.Serializer.toJson(text, level().registryAccess()));
        }
    }
}
