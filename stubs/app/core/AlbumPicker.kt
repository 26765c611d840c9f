// Stand-in for the maker's album picker library (AlbumConfig, AlbumPicker): it asks the system
// picker for images (ACTION_GET_CONTENT) and copies the chosen ones into the capture folder, so
// callers get file paths as from the library's own album screen.
package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

class AlbumConfig private constructor(val multiSelect: Boolean, val maxCount: Int) {
    class Builder {
        private var multiSelect = true
        private var maxCount = 9

        fun setMultiSelect(multi: Boolean) = apply { multiSelect = multi }
        fun setShowCamera(show: Boolean) = this
        fun setShowGif(show: Boolean) = this
        fun setMaxCount(count: Int) = apply { maxCount = count }
        fun setSelectType(type: Int) = this
        fun build() = AlbumConfig(multiSelect, maxCount)
    }
}

class AlbumPicker private constructor() {
    private var maxCount = 9

    fun open(activity: Activity, config: AlbumConfig, requestCode: Int, page: String) {
        maxCount = config.maxCount
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect && config.maxCount > 1)
        activity.startActivityForResult(intent, requestCode)
    }

    /** The chosen images as files in the capture folder, at most maxCount of them. */
    fun obtainResult(data: Intent?): List<String> {
        val uris = mutableListOf<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        val resolver = AppContext.get().contentResolver
        val dir = FileFactory.getCaptureDir(AppContext.get())
        return uris.take(maxCount).mapIndexedNotNull { i, uri ->
            val file = File(dir, "album_${System.currentTimeMillis()}_$i.jpg")
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            if (file.length() > 0) file.path else null
        }
    }

    companion object {
        private val instance = AlbumPicker()

        @JvmStatic
        fun getInstance() = instance
    }
}
