package app.core;

import android.graphics.Path;

/**
 * Implementations return a Path for the rectangle with these four edges.
 */
abstract public class PathFactory {
    /**
     * @param left   left side of the rectangle
     * @param top    top side of the rectangle
     * @param right  right side of the rectangle
     * @param bottom bottom side of the rectangle
     */
    public abstract Path createPath(float left, float top, float right, float bottom);
}
