/*
 * Interface extending BaseMarker that declares no members of its own.
 */
package app.core;

public interface MarkerInterface extends BaseMarker {
}
