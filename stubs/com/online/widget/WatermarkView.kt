/*
 * Stands for WatermarkView of the maker's widget library (com.online.widget): the watermark text
 * tiled diagonally over the view, half transparent.
 */
package com.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

open class WatermarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var text = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(90, 128, 128, 128)
        textSize = 16 * context.resources.displayMetrics.density
    }

    fun setText(text: String?) {
        this.text = text ?: ""
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (text.isEmpty()) return
        val step = paint.measureText(text) + paint.textSize * 3
        canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        var y = -height.toFloat()
        while (y < height * 2) {
            var x = -width.toFloat()
            while (x < width * 2) { canvas.drawText(text, x, y, paint); x += step }
            y += paint.textSize * 5
        }
        canvas.restore()
    }
}
