/*
 * Stands for SmartCropper's CropImageView (com.me.pqpo.smartcropperlib, not served): an image view
 * showing a crop quadrilateral over the image (points in image pixels, four draggable corners) that
 * crops with SmartCropper.
 */
package com.me.pqpo.smartcropperlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.me.pqpo.smartcropperlib.SmartCropper
import kotlin.math.hypot

/**
 * Unlike the library's view, which reads its civ* XML attributes (line and point colors, mask
 * alpha, guide lines, magnifier and more), this stub reads none of them, so setting them in a
 * layout has no effect; only the fixed paint below is used.
 */
open class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var bitmap: Bitmap? = null
        private set
    private var points: Array<Point> = emptyArray()
    private var listener: ((Array<Point>?) -> Unit)? = null
    private var dragging = -1
    private var autoScan = true
    private var showPoints = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(47, 128, 237); strokeWidth = 4f; style = Paint.Style.STROKE }

    init { scaleType = ScaleType.FIT_CENTER }

    /** The corners in bitmap pixels (top-left, top-right, bottom-right, bottom-left). */
    val cropPoints: Array<Point> get() = points

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
    }

    /**
     * Shows the image; with auto scan on, the crop is the detected document, else the whole image
     * (detect: the detector mode of the library, one detector here).
     */
    @JvmOverloads
    fun setImageToCrop(bm: Bitmap?, detect: Boolean = true) {
        setImageBitmap(bm)
        setCropPointsAndInvalidate(if (bm != null && autoScan) SmartCropper.scan(bm, detect) else null)
    }

    fun setAutoScanEnable(enable: Boolean) {
        autoScan = enable
    }

    fun setShowCropPoint(show: Boolean) {
        showPoints = show
        invalidate()
    }

    /** The image inside the crop quadrilateral, straightened. */
    fun crop(): Bitmap = SmartCropper.crop(bitmap!!, points)

    /** Corners on the image's edges. */
    fun setFullImgCrop() {
        if (bitmap != null) setCropPointsAndInvalidate(null)
    }

    fun setCropPointsAndInvalidate(pts: Array<out Point?>?) {
        val bm = bitmap
        points = if (pts == null || pts.size != 4 || pts.any { it == null }) {
            if (bm == null) emptyArray() else SmartCropper.fullImage(bm.width, bm.height)
        } else Array(4) { Point(pts[it]!!) }
        listener?.invoke(points)
        invalidate()
    }

    fun setCropPointsChangedListener(l: (Array<Point>?) -> Unit) { listener = l }

    private fun toView(): Matrix = Matrix(imageMatrix).apply { postTranslate(paddingLeft.toFloat(), paddingTop.toFloat()) }

    /**
     * Draws only the outline and the corner circles, while the library's view also draws a dimming
     * mask outside the quadrilateral, guide lines, edge midpoints and a magnifier during a drag.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.size != 4) return
        val v = FloatArray(8).also { a -> points.forEachIndexed { i, p -> a[i * 2] = p.x.toFloat(); a[i * 2 + 1] = p.y.toFloat() } }
        toView().mapPoints(v)
        val path = Path().apply { moveTo(v[0], v[1]); for (i in 1..3) lineTo(v[i * 2], v[i * 2 + 1]); close() }
        canvas.drawPath(path, paint)
        if (showPoints) for (i in 0..3) canvas.drawCircle(v[i * 2], v[i * 2 + 1], 16f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (points.size != 4) return super.onTouchEvent(event)
        val inv = Matrix().also { toView().invert(it) }
        val p = floatArrayOf(event.x, event.y).also { inv.mapPoints(it) }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragging = points.indices.minByOrNull { hypot(points[it].x - p[0], points[it].y - p[1]) } ?: -1
            MotionEvent.ACTION_MOVE -> if (dragging >= 0) {
                val bm = bitmap ?: return true
                points[dragging].set(p[0].toInt().coerceIn(0, bm.width - 1), p[1].toInt().coerceIn(0, bm.height - 1))
                listener?.invoke(points)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = -1
        }
        parent?.requestDisallowInterceptTouchEvent(dragging >= 0)
        return true
    }
}
