// Stand-in for the maker's widget library (com.online.image.glide.widget.RoundedImageView): an
// ImageView drawn with rounded corners.
package com.online.image.glide.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var cornerRadius = 8 * context.resources.displayMetrics.density
    private val clip = Path()

    fun setImageByBitmap(bitmap: Bitmap?) = setImageBitmap(bitmap)

    override fun onDraw(canvas: Canvas) {
        clip.reset()
        clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
