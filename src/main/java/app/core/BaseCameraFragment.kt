package app.core

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/**
 * The controls of one capture scene below the preview: shutter, album import and the thumbnail
 * of the pages shot so far. A scene sets how many pages it takes; when a single-shot scene has
 * them all it goes on to the preview, a batch scene goes on when its thumbnail is tapped.
 */
abstract class BaseCameraFragment : Fragment() {

    interface Callback {
        fun takePhoto()
        fun openAlbum()
        fun goToPreview(intoEdit: Boolean)
        fun showExitDialog()
        fun hidePapers()
        fun openTableRecords()
        fun onModeChanged()
        fun currentScene(): String
        fun currentSceneId(): String
        fun getPageDocumentName(): String
        fun getEventPage(): String
        fun getPageName(): String
    }

    @JvmField
    protected var callback: Callback? = null
    private var count = 0

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** Pages one session of this scene takes. */
    open fun maxImageCount(): Int = 1

    /** Batch scenes collect pages until the user goes on. */
    open fun isBatchMode(): Boolean = false

    /** The preview opens only with maxImageCount pages. */
    open fun requiresFullCount(): Boolean = false

    /** The album's selection type (0: images). */
    open fun selectType(): Int = 0

    open fun processBitmap(bitmap: Bitmap): Bitmap = bitmap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_camera_scene, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_take).setOnClickListener { callback?.takePhoto() }
        view.findViewById<View>(R.id.btn_album).setOnClickListener { callback?.openAlbum() }
        view.findViewById<View>(R.id.iv_scene_thumb).setOnClickListener { if (count > 0) callback?.goToPreview(false) }
        view.findViewById<View>(R.id.btn_table_records).visibility = if (this is TableFragment) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btn_table_records).setOnClickListener { callback?.openTableRecords() }
        updateThumbnail("", 0)
    }

    /** Shows the last page shot and the count; an empty path hides the thumbnail. */
    open fun updateThumbnail(path: String, count: Int) {
        this.count = count
        val root = view ?: return
        val thumb = root.findViewById<ImageView>(R.id.iv_scene_thumb)
        thumb.visibility = if (count > 0) View.VISIBLE else View.INVISIBLE
        root.findViewById<TextView>(R.id.tv_scene_count).text = if (count > 0) count.toString() else ""
        if (path.isNotEmpty()) Glide.with(this).load(path).into(thumb)
        if (count > 0 && !isBatchMode() && count >= maxImageCount()) callback?.goToPreview(false)
    }
}

/** Document pages, any number; the only scene with live edge detection. */
class FileScanFragment : BaseCameraFragment() {
    override fun maxImageCount() = 50
    override fun isBatchMode() = true

    /** The guide's demo capture runs without a live preview; the scene needs nothing more. */
    fun onPreviewReady() {}
}

class ScanFragment : BaseCameraFragment() {
    override fun maxImageCount() = 50
    override fun isBatchMode() = true
}

class CardFragment : BaseCameraFragment()

class OcrFragment : BaseCameraFragment()

class PhotoFragment : BaseCameraFragment()

class TableFragment : BaseCameraFragment()

/** A book's two facing pages. */
class BookFragment : BaseCameraFragment() {
    override fun maxImageCount() = 2
    override fun requiresFullCount() = true
}

/** Both sides of an ID card. */
class IdCardFragment : BaseCameraFragment() {
    override fun maxImageCount() = 2
    override fun requiresFullCount() = true
}

/** The residents booklet: its pages are not joined into one picture. */
class ResidentsBookletFragment : BaseCameraFragment() {
    fun residentType(): Boolean = false
}
