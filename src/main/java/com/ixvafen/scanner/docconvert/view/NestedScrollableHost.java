/*
 * Lets one scrollable child sit inside a ViewPager2 that scrolls along the same axis. On each
 * intercepted touch, handleParentTouch finds the nearest ViewPager2 ancestor and checks whether
 * the first child can scroll along the pager's orientation. The result decides whether ancestors
 * may intercept. lastTouchX and lastTouchY carry the down position to the following move events.
 */
package com.ixvafen.scanner.docconvert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NestedScrollableHost extends FrameLayout {
    public float lastTouchX;
    public float lastTouchY;
    /**
     * System touch slop in pixels. A move must exceed it on one weighted axis before the request
     * to the parent changes.
     */
    public int touchSlop;
    public Map<Integer, View> viewCache;

    public NestedScrollableHost(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.viewCache = new LinkedHashMap();
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Only the first child is consulted, so with no children every scroll check answers false.
     */
    private final View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    // Walks up the view hierarchy to the nearest enclosing ViewPager2, if any.
    private final ViewPager2 getParentViewPager() {
        View view = null;
        ViewParent parent = getParent();
        View current = parent instanceof View ? (View) parent : null;
        while (true) {
            if (current == null) {
                break;
            } else if (current instanceof ViewPager2) {
                view = current;
                break;
            } else {
                ViewParent next = current.getParent();
                current = next instanceof View ? (View) next : null;
            }
        }
        return view instanceof ViewPager2 ? (ViewPager2) view : null;
    }

    public final boolean canScroll(int orientation, float delta) {
        // The direction is the opposite of the finger's sign: delta 30 gives -1, which asks
        // whether the child can scroll back toward its start.
        int signum = -((int) Math.signum(delta));
        // 0 and 1 match ViewPager2's horizontal and vertical orientations, and any other value
        // throws.
        if (orientation == 0) {
            View child = getChild();
            if (child != null) {
                return child.canScrollHorizontally(signum);
            }
        } else if (orientation == 1) {
            View child2 = getChild();
            if (child2 != null) {
                return child2.canScrollVertically(signum);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return false;
    }

    // Keeps the parent ViewPager2 from intercepting while the child can still scroll
    // in the direction of the gesture.
    public final void handleParentTouch(MotionEvent motionEvent) {
        ViewPager2 parentViewPager = getParentViewPager();
        if (parentViewPager != null) {
            int orientation = parentViewPager.getOrientation();
            // If the child cannot scroll either way along the pager's axis, nothing is requested
            // and the pager handles the gesture as usual.
            if (canScroll(orientation, -1.0f) || canScroll(orientation, 1.0f)) {
                if (motionEvent.getAction() == 0) {
                    this.lastTouchX = motionEvent.getX();
                    this.lastTouchY = motionEvent.getY();
                    // On down the gesture is claimed at once, because
                    // requestDisallowInterceptTouchEvent passes up through the ancestors before a
                    // direction is known.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return;
                }
                if (motionEvent.getAction() == 2) {
                    float x = motionEvent.getX() - this.lastTouchX;
                    float y = motionEvent.getY() - this.lastTouchY;
                    boolean z = orientation == 0;
                    // The pager's own axis is weighted by half: with a horizontal pager, dx 40 and
                    // dy 25 give 20 against 25, and the move counts as vertical.
                    float abs = Math.abs(x) * (z ? 0.5f : 1.0f);
                    float abs2 = Math.abs(y) * (z ? 1.0f : 0.5f);
                    int i = this.touchSlop;
                    if (abs > ((float) i) || abs2 > ((float) i)) {
                        // A move across the pager's axis lets ancestors intercept again.
                        if (z == (abs2 > abs)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return;
                        }
                        // Along the pager's axis, the child keeps the gesture while it can scroll
                        // that way, and at its edge the pager may take over. Moves below the slop
                        // keep the down request.
                        if (canScroll(orientation, z ? x : y)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        handleParentTouch(motionEvent);
        // The host's own interception result stays the FrameLayout default.
        return super.onInterceptTouchEvent(motionEvent);
    }
}
