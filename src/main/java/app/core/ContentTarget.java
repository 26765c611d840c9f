/*
 * Declares an object that reports whether it is valid and exposes its target node.
 */
package app.core;

public interface ContentTarget {
    public boolean isValid();

    public TargetNode getTarget();
}
