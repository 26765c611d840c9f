package app.core;

/** Provide value of T when given none. */
public interface ValueSupplier<T> {
    /**
     * Called with no arguments; the implementation alone decides the returned value.
     */
    T get();
}
