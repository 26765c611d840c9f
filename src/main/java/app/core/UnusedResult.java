package app.core;

/**
 * Final class with no members, so its instances carry no state.
 */
public final class UnusedResult {
}
