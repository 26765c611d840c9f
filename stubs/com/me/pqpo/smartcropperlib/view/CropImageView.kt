/*
 * Stands for SmartCropper's CropImageView (com.me.pqpo.smartcropperlib, not served): an image view
 * showing a crop quadrilateral over the image (points in image pixels) that crops with SmartCropper.
 */
package com.me.pqpo.smartcropperlib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.me.pqpo.smartcropperlib.SmartCropper

open class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var bitmap: Bitmap? = null
        private set
    private var points: Array<Point> = emptyArray()
    private var autoScan = true
    private var showPoints = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(47, 128, 237); strokeWidth = 4f; style = Paint.Style.STROKE }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    val cropPoints: Array<Point> get() = points

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
    }

    /** Shows the image; with auto scan on, the crop is the detected document, else the whole image. */
    fun setImageToCrop(bm: Bitmap?) {
        setImageBitmap(bm)
        points = when {
            bm == null -> emptyArray()
            autoScan -> SmartCropper.scan(bm)
            else -> arrayOf(Point(0, 0), Point(bm.width, 0), Point(bm.width, bm.height), Point(0, bm.height))
        }
        invalidate()
    }

    fun setCropPointsAndInvalidate(pts: Array<Point>?) {
        points = pts?.copyOf()?.takeIf { it.size == 4 } ?: points
        invalidate()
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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.size != 4) return
        val v = FloatArray(8).also { a -> points.forEachIndexed { i, p -> a[i * 2] = p.x.toFloat(); a[i * 2 + 1] = p.y.toFloat() } }
        imageMatrix.mapPoints(v)
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.drawPath(Path().apply { moveTo(v[0], v[1]); for (i in 1..3) lineTo(v[i * 2], v[i * 2 + 1]); close() }, paint)
        if (showPoints) for (i in 0..3) canvas.drawCircle(v[i * 2], v[i * 2 + 1], 12f, paint)
        canvas.restore()
    }
}
