// Stand-in for Minecraft 1.21.1 (net.minecraft.resources.RegistryOps): only what the mods call; not the real class.
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/** Ops that also carry the registries, so codecs can resolve registry ids (the real one goes through a RegistryInfoLookup). */
public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        super(delegate);
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> ops ? ops.delegate : delegate, registries);
    }

    public <U> RegistryOps<U> withParent(DynamicOps<U> ops) {
        return ops == delegate ? (RegistryOps<U>) (Object) this : new RegistryOps<>(ops, lookupProvider);
    }

    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return lookupProvider.<E>lookup(registryKey).map(lookup -> lookup);
    }
}
