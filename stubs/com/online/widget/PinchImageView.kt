/*
 * Stands for PinchImageView of the maker's widget library (com.online.widget): an image view the
 * user zooms with two fingers. Here the pinch scales the image about the fingers' centre.
 */
package com.online.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

open class PinchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var scale = 1f
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            val s = (scale * d.scaleFactor).coerceIn(1f, 4f)
            val m = Matrix(imageMatrix)
            m.postScale(s / scale, s / scale, d.focusX, d.focusY)
            scale = s
            scaleType = ScaleType.MATRIX
            imageMatrix = m
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        return true
    }
}
