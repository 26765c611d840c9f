/*
 * Loads images into an ImageView with Glide: either a drawable resource as it is, or a file path
 * resized to width x height with corners rounded by radius pixels.
 */
package app.core

import android.widget.ImageView
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageLoader {
    @JvmStatic
    fun loadPlaceholder(view: ImageView, resId: Int) {
        // Glide.with(view) ties the request to the view, so it is cleared with the view's
        // lifecycle.
        Glide.with(view).load(resId).into(view)
    }

    /** An image file at the given size with rounded corners; a null path shows nothing. */
    @JvmStatic
    fun load(view: ImageView, context: Context, path: String?, width: Int, height: Int, radius: Int) {
        if (path == null) return
        Glide.with(context).load(path).override(width, height).transform(RoundedCorners(radius)).into(view)
    }

    /**
     * Does the same thing as load, with the same arguments.
     */
    @JvmStatic
    fun loadRounded(view: ImageView, context: Context, path: String?, width: Int, height: Int, radius: Int) =
        load(view, context, path, width, height, radius)
}
