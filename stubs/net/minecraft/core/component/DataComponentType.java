// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentType): only what the mods call; not the real class.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;

public interface DataComponentType<T> {
    static <T> DataComponentType.Builder<T> builder() {
        return new DataComponentType.Builder<>();
    }

    /** Null for components that are never saved. */
    Codec<T> codec();

    default boolean isTransient() {
        return codec() == null;
    }

    class Builder<T> {
        private Codec<T> codec;

        public DataComponentType.Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            // With no codec set this yields a transient type; the real builder throws unless a
            // network codec was set.
            Codec<T> built = codec;
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return built; }
                @Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }
    }
}
