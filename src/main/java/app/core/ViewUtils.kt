package app.core

import android.view.View

/** Visibility shortcuts that tolerate a missing view. */
object ViewUtils {
    @JvmStatic
    fun visible(view: View?) { view?.visibility = View.VISIBLE }

    @JvmStatic
    fun invisible(view: View?) { view?.visibility = View.INVISIBLE }

    @JvmStatic
    fun gone(view: View?) { view?.visibility = View.GONE }
}
