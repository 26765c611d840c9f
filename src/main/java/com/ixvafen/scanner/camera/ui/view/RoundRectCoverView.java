/*
 * Dims the whole view with a translucent color, except for a rounded rectangle inset from each
 * edge. Insets default to dp values converted to pixels, and setInsets can replace them with pixel
 * values. onDraw cuts the clear area with a SRC_OUT transfer mode on a software layer.
 */
package com.ixvafen.scanner.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.DensityUtils;
import kotlin.jvm.internal.Intrinsics;

public final class RoundRectCoverView extends View {

    public Map<Integer, View> viewCache;
    public final Paint paint;
    public float cornerRadius;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int coverColor;
    public final PorterDuffXfermode xfermode;

    public RoundRectCoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.viewCache = new LinkedHashMap();
        this.paint = new Paint(1);
        // dp2px turns the default insets into pixels, the same unit setInsets takes.
        this.left = DensityUtils.dp2px(40.0f);
        this.top = DensityUtils.dp2px(48.0f);
        this.right = DensityUtils.dp2px(40.0f);
        this.bottom = DensityUtils.dp2px(16.0f);
        this.coverColor = Color.parseColor("#4d000000");
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        // Layer type 1 is LAYER_TYPE_SOFTWARE. Drawing into the view's own layer lets SRC_OUT
        // compose against only the black rectangle drawn in onDraw, not against whatever lies
        // beneath the view.
        setLayerType(1, null);
    }

    public final void setInsets(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.right = i3;
        // Nothing invalidates here, so new insets take effect on the next draw.
        this.bottom = i4;
    }

    // Covers everything outside the rounded rectangle with the cover color.
    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        this.paint.setColor(Color.BLACK);
        // The black rectangle is the destination. Example: insets 40, 48, 40 and 16 px on a
        // 400×800 view give a rectangle from (40, 48) to (360, 784).
        canvas.drawRoundRect(this.left, this.top, getWidth() - this.right, getHeight() - this.bottom, this.cornerRadius, this.cornerRadius, this.paint);
        this.paint.setColor(this.coverColor);
        // SRC_OUT keeps the source only where the destination is empty, so the cover color fills
        // everything outside the rectangle and the rectangle itself ends up transparent.
        this.paint.setXfermode(this.xfermode);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.paint);
        // Cleared so that the black rectangle on the next draw is painted normally.
        this.paint.setXfermode(null);
    }
}
