/*
 * Holds one static method, get, which always returns null.
 */
package app.core;

public final class NullSupplier {

    public static final SuppliedValue get() {
        return null;
    }
}
