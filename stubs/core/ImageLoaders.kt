// Stand-in for the account SDK's image hook (core.ImageLoaders): the app gives the loader the SDK
// shows avatars with.
package core

import android.content.Context
import android.widget.ImageView

class ImageLoaders private constructor() {
    var loader: ((Context, String, ImageView) -> Unit)? = null
        private set

    fun setLoader(loader: (Context, String, ImageView) -> Unit) {
        this.loader = loader
    }

    companion object {
        private val instance = ImageLoaders()

        @JvmStatic
        fun getInstance(): ImageLoaders = instance
    }
}
