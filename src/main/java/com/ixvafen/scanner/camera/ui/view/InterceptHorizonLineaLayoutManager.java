/*
 * Lays out RecyclerView items in a line that never scrolls vertically. It scrolls horizontally
 * only while canScroll is true, and setCanScroll flips that at runtime.
 */
package com.ixvafen.scanner.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class InterceptHorizonLineaLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, so scrolling works until setCanScroll(false) is called.
     */
    public boolean canScroll = true;

    public InterceptHorizonLineaLayoutManager(Context context, int i, boolean z) {
        super(context, i, z);
    }

    public InterceptHorizonLineaLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public final void setCanScroll(boolean bl) {
        this.canScroll = bl;
    }

    @Override
    public boolean canScrollHorizontally() {
        return this.canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
