// Stand-in for DataFixerUpper 8 (com.mojang.datafixers.types.Type): only what the mods call; not the real class.
package com.mojang.datafixers.types;

/** Only named by the BlockEntityType constructor; callers pass null, as mods do. */
public abstract class Type<A> {
}
