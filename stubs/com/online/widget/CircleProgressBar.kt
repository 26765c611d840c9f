/* Stands for the maker's widget library (com.online.widget): a ring that fills with the progress (0-100). */
package com.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0.0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f }

    fun setProgress(progress: Double, animate: Boolean) {
        this.progress = progress.coerceIn(0.0, 100.0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = RectF(8f, 8f, width - 8f, height - 8f)
        paint.color = Color.LTGRAY; canvas.drawArc(r, 0f, 360f, false, paint)
        paint.color = Color.rgb(60, 124, 252); canvas.drawArc(r, -90f, (progress * 3.6).toFloat(), false, paint)
    }
}
