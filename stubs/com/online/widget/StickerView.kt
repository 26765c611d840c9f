/*
 * Stands for StickerView / StickerViewWithWaterMark of the maker's widget library (com.online.widget):
 * an overlay of image stickers laid over a list of pages. A sticker is placed by a matrix from its
 * (sampled, maybe turned) bitmap into the overlay; the user drags a sticker with a finger and
 * removes it with a long press. The watermark variant tiles a text over each page band.
 */
package com.online.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnUpdateItemListener {
        fun onItemDelete(view: String?)
        fun onItemAdjust(view: String?)
        fun onItemSelect(view: String?)
    }

    /** One sticker: its file, the sample size and turn it was decoded with, and where it sits. */
    class Sticker(val path: String, val sampleSize: Int, val isRotated: Boolean, val matrix: Matrix, val bitmap: Bitmap) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

    /** The stickers by the order they were added in. */
    val bankMap = LinkedHashMap<Int, Sticker>()

    /** How far all stickers have been moved with the pages (offsetItems). */
    val offset = PointF()
    private var nextId = 0
    private var selected: Int? = null
    private var listener: OnUpdateItemListener? = null
    private val frame = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 3f; color = Color.rgb(47, 128, 237) }
    private var last = PointF()

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            val id = selected ?: return
            val s = bankMap.remove(id) ?: return
            selected = null
            invalidate()
            listener?.onItemDelete(s.path)
        }
    })

    fun setUpdateItemListener(l: OnUpdateItemListener?) {
        listener = l
    }

    fun setScrollRange(min: Int, max: Int) {}

    fun clearStickers() {
        bankMap.clear()
        selected = null
        offset.set(0f, 0f)
        invalidate()
    }

    /** Adds the image at path fitted into the box w x h at (x, y); the image is turned when its sides run across the box's. */
    fun addSticker(path: String, w: Int, h: Int, x: Float, y: Float, single: Boolean) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || w <= 0 || h <= 0) return
        val rotated = (bounds.outWidth > bounds.outHeight) != (w > h) && bounds.outWidth != bounds.outHeight && w != h
        val srcW = if (rotated) bounds.outHeight else bounds.outWidth
        var sample = 1
        while (srcW / (sample * 2) >= w) sample *= 2
        var bmp = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return
        if (rotated) bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { postRotate(90f) }, true)
        val m = Matrix().apply { setRectToRect(RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()), RectF(x, y, x + w, y + h), Matrix.ScaleToFit.FILL) }
        m.postTranslate(offset.x, offset.y)
        bankMap[nextId++] = Sticker(path, sample, rotated, m, bmp)
        invalidate()
    }

    fun setSelectIndex(index: Int) {
        selected = bankMap.keys.elementAtOrNull(index)
        invalidate()
    }

    /** Moves every sticker with the pages under them. */
    fun offsetItems(dx: Float, dy: Float) {
        offset.offset(dx, dy)
        bankMap.values.forEach { it.matrix.postTranslate(dx, dy) }
        invalidate()
    }

    private fun rectOf(s: Sticker) = RectF(0f, 0f, s.bitmap.width.toFloat(), s.bitmap.height.toFloat()).also { s.matrix.mapRect(it) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bankMap.forEach { (id, s) ->
            canvas.drawBitmap(s.bitmap, s.matrix, s.paint)
            if (id == selected) canvas.drawRect(rectOf(s), frame)
        }
    }

    /** A touch on a sticker selects and drags it; elsewhere it goes on to the pages below. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val hit = bankMap.entries.lastOrNull { rectOf(it.value).contains(event.x, event.y) } ?: return false
                selected = hit.key
                last.set(event.x, event.y)
                listener?.onItemSelect(hit.value.path)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> bankMap[selected]?.let {
                it.matrix.postTranslate(event.x - last.x, event.y - last.y)
                last.set(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> bankMap[selected]?.let { listener?.onItemAdjust(it.path) }
        }
        gestures.onTouchEvent(event)
        return true
    }
}

open class StickerViewWithWaterMark @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StickerView(context, attrs) {

    var watermarkText: String? = null
        private set
    private var show = false
    private var margin = 0
    private var bandHeight = 0f
    private var num = 0
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(67, 0, 0, 0); textSize = 36f }

    fun setShowWatermark(show: Boolean) {
        this.show = show
        invalidate()
    }

    fun setWatermarkText(text: String?) {
        watermarkText = text
        invalidate()
    }

    fun isWatermarkShown(): Boolean = show && !watermarkText.isNullOrEmpty()

    fun setWaterMarkMargin(margin: Int) {
        this.margin = margin
    }

    fun setWaterMarkHeight(height: Float) {
        bandHeight = height
        invalidate()
    }

    fun setWaterMarkNum(num: Int) {
        this.num = num
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = watermarkText
        if (!isWatermarkShown() || text == null) return
        for (page in 0 until num) {
            val top = offset.y + page * (bandHeight + margin)
            canvas.save()
            canvas.clipRect(0f, top, width.toFloat(), top + bandHeight)
            canvas.rotate(-45f, width / 2f, top + bandHeight / 2)
            var y = top - bandHeight
            while (y < top + 2 * bandHeight) {
                canvas.drawText(text, -width / 2f, y, textPaint)
                canvas.drawText(text, width / 2f, y, textPaint)
                y += textPaint.textSize * 3
            }
            canvas.restore()
        }
    }
}
