package app.core

import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    @JvmStatic
    fun loadPlaceholder(view: ImageView, resId: Int) {
        Glide.with(view).load(resId).into(view)
    }

    /** Loads the image scaled into width x height with rounded corners. */
    @JvmStatic
    fun loadRounded(view: ImageView, context: android.content.Context, path: String?, width: Int, height: Int, radius: Int) {
        Glide.with(context).load(path).override(width, height)
            .transform(com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius.coerceAtLeast(1))).into(view)
    }
}
