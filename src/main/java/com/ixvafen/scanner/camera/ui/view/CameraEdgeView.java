/*
 * Draws a caller-supplied Path as a thin anti-aliased stroke and nothing else. setPath stores the
 * path and requests a redraw. onDraw then strokes it with a Paint that PaintFactory builds on
 * first use and that is reused after that.
 */
package com.ixvafen.scanner.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

import com.ixvafen.scanner.camera.R;

import app.core.DensityUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CameraEdgeView extends View {

    /**
     * Backed by PaintFactory: the first getValue builds the Paint, and later calls return that
     * same instance.
     */
    public final Lazy lazyPaint;
    public Path path;
    public Map<Integer, View> viewCache;

    public CameraEdgeView(Context context, AttributeSet attributeSet) {
        // Routes through the mask constructor with mask 4. Bit 2 is clear, so attributeSet is
        // kept; bit 4 is set, so defStyleAttr becomes 0.
        this(context, attributeSet, 0, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CameraEdgeView(final Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap();
        this.lazyPaint = LazyKt.lazy(new PaintFactory(context));
    }

    public CameraEdgeView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        // Each set bit in i2 replaces its argument with a default: bit 2 nulls attributeSet, and
        // bit 4 zeroes the style attribute.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    private final Paint getPaint() {
        return (Paint) this.lazyPaint.getValue();
    }

    public final void setPath(Path path) {
        // The Path object itself is stored, not a copy, so later edits to it show only after
        // another invalidate, such as a second setPath call.
        this.path = path;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path;
        super.onDraw(canvas);
        // Passing null to setPath clears the drawing, since a null path skips the stroke.
        if (canvas == null || (path = this.path) == null) {
            return;
        }
        canvas.drawPath(path, getPaint());
    }

    @Override
    public void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
    }

    // Lazily builds the stroke paint used to draw the edge path.
    public static final class PaintFactory extends Lambda<Paint> implements Function0<Paint> {
        public final Context context;

        public PaintFactory(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public final Paint invoke() {
            // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the stroke edges.
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(context, R.color.camera_edge_line));
            // The width is given in dp and converted to pixels, so the line is equally thin on
            // every screen density.
            paint.setStrokeWidth(DensityUtils.dp2px(1.0f));
            return paint;
        }
    }
}
