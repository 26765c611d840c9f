/*
 * A bottom navigation bar that reads four cradle dimensions from XML attributes and builds a
 * BottomAppBarTopEdgeTreatment for the cutout around a floating button. It also pins any
 * FabContainer child to the bottom edge and switches between a curved and a flat background
 * drawable. The setters update only the stored fields; cradleShape keeps the values it was built
 * with in the constructor.
 */
package com.ixvafen.scanner.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvafen.scanner.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.FabContainer;
import kotlin.jvm.internal.Intrinsics;

public final class CurvedBottomNavigationView extends BottomNavigationView {

    public float cradleRadius;
    public float cradleVerticalOffset;
    public float fabCradleMargin;
    public float fabCradleRoundedCornerRadius;
    public Map<Integer, View> cachedViews;
    public BottomAppBarTopEdgeTreatment cradleShape;

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so only the XML attributes and the theme supply the
        // cradle values.
        this(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        // The FAB container sticks to the bottom edge of the bar
        if (view instanceof FabContainer && params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
            ((FabContainer) view).setLayoutParams(params);
        }

        super.addView(view, params);
    }

    public final float getCradleVerticalOffset() {
        return this.cradleVerticalOffset;
    }

    public final float getFabCradleMargin() {
        return this.fabCradleMargin;
    }

    public final float getFabCradleRoundedCornerRadius() {
        return this.fabCradleRoundedCornerRadius;
    }

    public final void setCradleVerticalOffset(float cradleVerticalOffset) {
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    public final void setCurvedMode(boolean curved) {
        if (curved) {
            this.setBackgroundResource(R.drawable.bg_curved_nav);
        } else {
            this.setBackgroundResource(R.drawable.bg_nav);
        }

    }

    public final void setFabCradleMargin(float fabCradleMargin) {
        this.fabCradleMargin = fabCradleMargin;
    }

    public final void setFabCradleRoundedCornerRadius(float fabCradleRoundedCornerRadius) {
        this.fabCradleRoundedCornerRadius = fabCradleRoundedCornerRadius;
    }

    @SuppressLint({"RestrictedApi"})
    public CurvedBottomNavigationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.cachedViews = new LinkedHashMap<>();
        // Any attribute that resolves to nothing yields 0 in the getDimension calls below, so an
        // unstyled bar gets a zero-sized cradle.
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CurvedBottomNavigationView, 0, 0);
        Intrinsics.checkNotNullExpressionValue(array, "context.theme.obtainStyl…ttomNavigationView, 0, 0)");
        this.cradleRadius = array.getDimension(R.styleable.CurvedBottomNavigationView_cradleRadius, 0.0F);
        this.fabCradleMargin = array.getDimension(R.styleable.CurvedBottomNavigationView_fabCradleMargin, 0.0F);
        this.fabCradleRoundedCornerRadius = array.getDimension(R.styleable.CurvedBottomNavigationView_fabCradleRoundedCornerRadius, 0.0F);
        this.cradleVerticalOffset = array.getDimension(R.styleable.CurvedBottomNavigationView_cradleVerticalOffset, 0.0F);
        // The TypedArray is returned to the pool here and must not be read afterwards, so every
        // value is copied into a field first.
        array.recycle();
        this.cradleShape = new BottomAppBarTopEdgeTreatment(this.fabCradleMargin, this.fabCradleRoundedCornerRadius, this.cradleVerticalOffset);
        // The treatment expects a diameter, so the radius is doubled: a cradleRadius of 28 gives a
        // FAB diameter of 56.
        cradleShape.setFabDiameter(2 * cradleRadius);
    }
}
