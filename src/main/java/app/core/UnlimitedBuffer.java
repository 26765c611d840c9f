/*
 * AbstractBuffer subclass that passes the drop callback to its base and answers true to all four
 * of its state queries, whatever it holds.
 */
package app.core;

public class UnlimitedBuffer<E> extends AbstractBuffer<E> {

    public UnlimitedBuffer(Function1<? super E, Unit> onDropped) {
        super(onDropped);
    }

    @Override
    public final boolean isFullyBuffered() {
        return true;
    }

    @Override
    public final boolean isEmptyBuffer() {
        return true;
    }

    @Override
    public final boolean isElementDropped() {
        return true;
    }

    @Override
    public final boolean isOverflowing() {
        return true;
    }
}
