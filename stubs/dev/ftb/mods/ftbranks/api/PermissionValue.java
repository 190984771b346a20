// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.api.PermissionValue): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.api;

import java.util.OptionalInt;

public interface PermissionValue {
    PermissionValue MISSING = new Value(null);

    default boolean isEmpty() {
        return this == MISSING;
    }

    OptionalInt asInteger();

    boolean asBooleanOrFalse();

    boolean asBooleanOrTrue();

    /** Stand-in value holder (the real mod has one class per value type): a Boolean, a Number, a String or null. */
    record Value(Object raw) implements PermissionValue {
        public OptionalInt asInteger() {
            return raw instanceof Number n ? OptionalInt.of(n.intValue()) : OptionalInt.empty();
        }

        public boolean asBooleanOrFalse() {
            return raw instanceof Boolean b && b;
        }

        public boolean asBooleanOrTrue() {
            return !(raw instanceof Boolean b) || b;
        }

        @Override
        public String toString() {
            return raw == null ? "missing" : raw.toString();
        }
    }
}
