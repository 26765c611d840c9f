package app.core

import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    @JvmStatic
    fun loadPlaceholder(view: ImageView, resId: Int) {
        Glide.with(view).load(resId).into(view)
    }
}
