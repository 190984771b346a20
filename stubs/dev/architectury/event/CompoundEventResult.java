// Stand-in for Architectury API 13 (dev.architectury.event.CompoundEventResult): only what the mods call; not the real class.
package dev.architectury.event;

public final class CompoundEventResult<T> {
    private static final CompoundEventResult<Object> PASS = new CompoundEventResult<>(false, null, null);
    private final boolean interrupt;
    private final Boolean value;
    private final T object;

    private CompoundEventResult(boolean interrupt, Boolean value, T object) {
        this.interrupt = interrupt;
        this.value = value;
        this.object = object;
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }

    public static <T> CompoundEventResult<T> interrupt(Boolean value, T object) {
        return new CompoundEventResult<>(true, value, object);
    }

    public static <T> CompoundEventResult<T> interruptFalse(T object) {
        return interrupt(false, object);
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public Boolean value() {
        return value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }

    public T object() {
        return object;
    }
}
