/*
 * Subclass of BaseHolder that declares no members of its own.
 */
package app.core;

public class DefaultHolder extends BaseHolder {
}
