// Stand-in for the SmartCropper library (native document detection, not served): finds the
// document's four corners from the image's strong edges and crops them with a perspective warp.
package com.me.pqpo.smartcropperlib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

object SmartCropper {

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left. Edge pixels (strong
     * brightness steps, on a copy at most 256 px wide) are searched for the extreme points along
     * both diagonals; with too few edges, or extreme points that make no plausible page, the whole
     * image is the document.
     */
    @JvmStatic
    fun scan(bitmap: Bitmap): Array<Point> {
        val w = bitmap.width
        val h = bitmap.height
        val scale = max(1f, max(w, h) / 256f)
        val sw = max(2, (w / scale).toInt())
        val sh = max(2, (h / scale).toInt())
        val small = Bitmap.createScaledBitmap(bitmap, sw, sh, true)
        val px = IntArray(sw * sh).also { small.getPixels(it, 0, sw, 0, 0, sw, sh) }
        val gray = IntArray(px.size) { ((px[it] shr 16 and 255) * 3 + (px[it] shr 8 and 255) * 6 + (px[it] and 255)) / 10 }
        val best = arrayOf(Point(), Point(), Point(), Point())
        val score = intArrayOf(Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE, Int.MAX_VALUE)
        var edges = 0
        for (y in 1 until sh - 1) for (x in 1 until sw - 1) {
            val i = y * sw + x
            if (abs(gray[i + 1] - gray[i - 1]) + abs(gray[i + sw] - gray[i - sw]) < 60) continue
            edges++
            if (x + y < score[0]) { score[0] = x + y; best[0].set(x, y) }
            if (x - y > score[1]) { score[1] = x - y; best[1].set(x, y) }
            if (x + y > score[2]) { score[2] = x + y; best[2].set(x, y) }
            if (x - y < score[3]) { score[3] = x - y; best[3].set(x, y) }
        }
        if (edges < 16) return fullImage(w, h)
        val corners = Array(4) { Point((best[it].x * scale).toInt().coerceIn(0, w - 1), (best[it].y * scale).toInt().coerceIn(0, h - 1)) }
        return if (isPage(corners, w, h)) corners else fullImage(w, h)
    }

    /**
     * A convex quadrilateral (turning one way at every corner) with no side shorter than a fifth
     * of the image's short side, covering a tenth of the image at least.
     */
    private fun isPage(p: Array<Point>, w: Int, h: Int): Boolean {
        var area = 0L
        for (i in 0 until 4) {
            val a = p[i]; val b = p[(i + 1) % 4]; val c = p[(i + 2) % 4]
            if ((b.x - a.x).toLong() * (c.y - b.y) - (b.y - a.y).toLong() * (c.x - b.x) <= 0) return false
            if (hypot((b.x - a.x).toFloat(), (b.y - a.y).toFloat()) < minOf(w, h) / 5f) return false
            area += a.x.toLong() * b.y - b.x.toLong() * a.y
        }
        return area / 2 >= w.toLong() * h / 10
    }

    /** The same detection (detect: the detector mode of the library, one detector here). */
    @JvmStatic
    fun scan(bitmap: Bitmap, detect: Boolean): Array<Point> = scan(bitmap)

    /** The quadrilateral (top-left, top-right, bottom-right, bottom-left) warped to a rectangle. */
    @JvmStatic
    fun crop(bitmap: Bitmap, points: Array<Point>?): Bitmap {
        val p = points?.takeIf { it.size >= 4 } ?: fullImage(bitmap.width, bitmap.height)
        val outW = max(hypot((p[1].x - p[0].x).toFloat(), (p[1].y - p[0].y).toFloat()), hypot((p[2].x - p[3].x).toFloat(), (p[2].y - p[3].y).toFloat())).toInt().coerceAtLeast(1)
        val outH = max(hypot((p[3].x - p[0].x).toFloat(), (p[3].y - p[0].y).toFloat()), hypot((p[2].x - p[1].x).toFloat(), (p[2].y - p[1].y).toFloat())).toInt().coerceAtLeast(1)
        val src = floatArrayOf(p[0].x.toFloat(), p[0].y.toFloat(), p[1].x.toFloat(), p[1].y.toFloat(), p[2].x.toFloat(), p[2].y.toFloat(), p[3].x.toFloat(), p[3].y.toFloat())
        val dst = floatArrayOf(0f, 0f, outW.toFloat(), 0f, outW.toFloat(), outH.toFloat(), 0f, outH.toFloat())
        val matrix = Matrix().apply { setPolyToPoly(src, 0, dst, 0, 4) }
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    /** The native library holds nothing here, so there is nothing to free. */
    @JvmStatic
    fun release() {}

    internal fun fullImage(w: Int, h: Int) = arrayOf(Point(0, 0), Point(w - 1, 0), Point(w - 1, h - 1), Point(0, h - 1))
}
