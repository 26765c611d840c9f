/*
 * Immutable holder of an int index and two float values, all set once in the constructor.
 */
package app.core;

public class FloatTriple {
    public final int index;
    public final float first;
    public final float second;

    public FloatTriple(int index, float first, float second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }
}
