package app.core

import android.content.Context
import android.content.res.Resources

/** dp to pixel conversion with the screen density. */
object DensityUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Millimetres to pixels at the screen's horizontal density. */
    @JvmStatic
    fun mmToPx(context: Context, mm: Float): Float = mm * context.resources.displayMetrics.xdpi / 25.4f
}
