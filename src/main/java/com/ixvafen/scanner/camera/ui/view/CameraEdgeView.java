package com.ixvafen.scanner.camera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.CameraColors;
import app.core.DisplayUtils;
import app.core.ResourceUtils;
import app.core.d10;
import app.core.fv0;
import app.core.ji0;
import app.core.m01;
import app.core.t01;
import app.core.zz0;

public final class CameraEdgeView extends View {

    public final m01 lazyPaint;
    public Path path;
    public Map<Integer, View> viewCache;

    public CameraEdgeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
        fv0.f(context, "context");
    }

    public CameraEdgeView(final Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        fv0.f(context, "context");
        this.viewCache = new LinkedHashMap();
        // The paint is built on the first getPaint() call, using this context for the dp-to-px
        // stroke width.
        this.lazyPaint = t01.a(new PaintFactory(context));
    }

    public CameraEdgeView(Context context, AttributeSet attributeSet, int i, int i2, d10 marker) {
        // Bit 2 of i2 replaces attributeSet with null and bit 4 replaces i with 0; the
        // two-argument constructor passes 4, so it keeps its attributes and uses style 0.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    private final Paint getPaint() {
        return (Paint) this.lazyPaint.getValue();
    }

    /**
     * The path is kept by reference; later edits to it show only after another setPath or
     * invalidate.
     */
    public final void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path;
        super.onDraw(canvas);
        // With no path set, or after setPath(null), nothing is drawn.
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
    public static final class PaintFactory extends zz0<Paint> implements ji0<Paint> {
        public final Context context;

        public PaintFactory(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public final Paint j() {
            // Flag 1 turns on anti-aliasing for the 1 dp stroke.
            Paint paint = new Paint(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ResourceUtils.getColor(CameraColors.camera_edge_line));
            paint.setStrokeWidth(DisplayUtils.dpToPxWithContext(context, 1.0f));
            return paint;
        }
    }
}
