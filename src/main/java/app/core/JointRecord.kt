package app.core

import android.graphics.PointF
import androidx.exifinterface.media.ExifInterface
import com.online.widget.StickerView

/** A saved collage: its source, watermark, folder and the source photo's EXIF details. */
class JointRecord(var path: String?, var watermark: String?, var hasWatermark: Boolean, var dirPath: String, var name: String?) {
    var time: String? = null
    var location: String? = null
    var device: String? = null
    var size: String? = null
    var orientation: Int = 0
}

/** One collage page: its stickers and the overlay offset they were placed with. */
class JointPage(val path: String, val stickers: Map<Int, StickerView.Sticker>?, val offset: PointF?)

/** The pages of a collage as laid out on screen (width x height, one page every pageStride px). */
class JointPattern(
    val record: JointRecord, val width: Int, val height: Int, val targetWidth: Int, val targetHeight: Int,
    val pageStride: Int, val pages: ArrayList<JointPage>
)

/** A photo's EXIF details; null (or 0) when the file has none or cannot be read. */
object ExifInfoReader {
    private fun exif(path: String) = try { ExifInterface(path) } catch (e: Exception) { null }

    @JvmStatic
    fun readTime(path: String): String? = exif(path)?.getAttribute(ExifInterface.TAG_DATETIME)

    @JvmStatic
    fun readLocation(path: String): String? = exif(path)?.latLong?.let { "${it[0]},${it[1]}" }

    @JvmStatic
    fun readDevice(path: String): String? = exif(path)?.getAttribute(ExifInterface.TAG_MODEL)

    @JvmStatic
    fun readSize(path: String): String? = exif(path)?.let {
        "${it.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)}x${it.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)}"
    }

    @JvmStatic
    fun readOrientation(path: String): Int = exif(path)?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) ?: 0
}
