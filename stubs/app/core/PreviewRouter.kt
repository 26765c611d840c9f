// Stand-in for the maker's image picker with preview (PreviewConfig, PreviewRouter): it hands on
// to the album picker stand-in (the system picker), which returns the chosen images as files.
package app.core

import android.app.Activity
import android.content.Intent

class PreviewConfig private constructor(val maxSelect: Int) {
    class Builder {
        private var maxSelect = 9
        fun setShowTitle(show: Boolean) = this
        fun setShowBottomBar(show: Boolean) = this
        fun setTextColor(color: Int) = this
        fun setHighlightColor(color: Int) = this
        fun setIconColor(color: Int) = this
        fun setShowToolbar(show: Boolean) = this
        fun setMaxSelect(max: Int) = apply { maxSelect = max }
        fun build() = PreviewConfig(maxSelect)
    }
}

class PreviewRouter private constructor() {
    fun open(activity: Activity, config: PreviewConfig, requestCode: Int, page: String) =
        AlbumPicker.getInstance().open(activity, AlbumConfig.Builder().setMaxCount(config.maxSelect).build(), requestCode, page)

    /** The chosen images as file paths (the picker's "result" list). */
    fun obtainResult(data: Intent?): List<String> = AlbumPicker.getInstance().obtainResult(data)

    companion object {
        private val router = PreviewRouter()

        @JvmStatic
        fun instance() = router
    }
}
