package app.core

import android.graphics.Point
import com.google.gson.Gson

/**
 * Crop state of one page: corner points in pixels of the full origin image (null or empty =
 * detect), the sample size of the shown copy, the rotation in degrees and auto/full crop.
 */
class CropItem(val path: String, var points: Array<Point>?, val sampleSize: Int) {
    var rotation = 0
    var auto = true

    /** Shown-copy points to origin pixels (toOrigin) or back. */
    fun normalizePoints(pts: Array<out Point?>, toOrigin: Boolean = true): Array<Point> = Array(pts.size) {
        val p = pts[it] ?: Point()
        if (toOrigin) Point(p.x * sampleSize, p.y * sampleSize) else Point(p.x / sampleSize, p.y / sampleSize)
    }

    fun toJson(points: Array<Point>): String = Gson().toJson(points)
}
