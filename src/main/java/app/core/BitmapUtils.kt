package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Decoding and encoding of page images. */
object BitmapUtils {

    @JvmStatic
    fun load(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** Decodes so that the longer side is at most maxSide pixels (sampling by powers of two). */
    @JvmStatic
    fun load(path: String, maxSide: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        var sample = 1
        while (maxOf(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    @JvmStatic
    @JvmOverloads
    fun saveBitmap(bitmap: Bitmap?, path: String, format: Bitmap.CompressFormat, quality: Int = 95): Boolean {
        if (bitmap == null) return false
        val part = File("$path.part")
        part.parentFile?.mkdirs()
        // Written beside the file and renamed over it, so no reader sees a half-written image.
        return FileOutputStream(part).use { bitmap.compress(format, quality, it) } && part.renameTo(File(path))
    }

    /** Decodes JPEG/PNG bytes; null when they are not an image. */
    @JvmStatic
    fun decodeByteArray(data: ByteArray) = BitmapFactory.decodeByteArray(data, 0, data.size)

    /** The power-of-two sample size that keeps the bitmap at least reqWidth x reqHeight. */
    @JvmStatic
    fun calculateInSampleSize(bitmap: Bitmap, reqWidth: Int, reqHeight: Int): Int = sampleSize(bitmap.width, bitmap.height, reqWidth, reqHeight)

    @JvmStatic
    fun rotate(degrees: Int, bitmap: Bitmap): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** A landscape picture is turned 90 degrees to portrait. */
    @JvmStatic
    fun rotateToPortrait(bitmap: Bitmap): Bitmap = if (bitmap.width > bitmap.height) rotate(90, bitmap) else bitmap

    /** An NV21 camera preview frame as a bitmap; null when it cannot be converted. */
    @JvmStatic
    fun nv21ToBitmap(data: ByteArray, width: Int, height: Int): Bitmap? = try {
        val out = ByteArrayOutputStream()
        YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, out)
        out.toByteArray().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    } catch (e: Exception) {
        null
    }

    /** Saves as JPEG, first shrunk by the sample size the provider gives (1 keeps the size). */
    @JvmStatic
    fun save(bitmap: Bitmap, path: String, sampleSizeProvider: () -> Int): Boolean {
        val sample = sampleSizeProvider().coerceAtLeast(1)
        val out = if (sample == 1) bitmap else Bitmap.createScaledBitmap(bitmap, bitmap.width / sample, bitmap.height / sample, true)
        return saveBitmap(out, path, Bitmap.CompressFormat.JPEG)
    }

    /** Decodes sampled down (powers of two) to at least reqWidth x reqHeight; null when unreadable. */
    @JvmStatic
    fun loadBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        return decodeScaled(path, sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight))
    }

    /** Decodes with the given power-of-two sample size. */
    @JvmStatic
    fun decodeScaled(path: String, sampleSize: Int): Bitmap? =
        BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize.coerceAtLeast(1) })

    /** Width and height of the image file (0, 0 when unreadable). */
    @JvmStatic
    fun imageSize(path: String): IntArray {
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        return intArrayOf(opts.outWidth.coerceAtLeast(0), opts.outHeight.coerceAtLeast(0))
    }

    /** The power-of-two sample size that keeps width x height at least reqWidth x reqHeight. */
    @JvmStatic
    fun sampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var sample = 1
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) sample *= 2
        return sample
    }

    /** Limits for compressFile: the largest resolution and file size. */
    class CompressSpec {
        var width = Int.MAX_VALUE; var height = Int.MAX_VALUE; var maxBytes = Long.MAX_VALUE
        fun setSize(w: Int, h: Int) { width = w; height = h }
        fun setMaxSize(bytes: Long) { maxBytes = bytes }
    }

    /** Rewrites the image in place as JPEG within the spec's resolution, lowering quality until it fits its size. */
    @JvmStatic
    fun compressFile(path: String, spec: CompressSpec.() -> Unit): Boolean {
        val c = CompressSpec().apply(spec)
        var bmp = load(path) ?: return false
        val scale = minOf(1f, c.width.toFloat() / bmp.width, c.height.toFloat() / bmp.height)
        if (scale < 1f) bmp = Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt().coerceAtLeast(1), (bmp.height * scale).toInt().coerceAtLeast(1), true)
        var quality = 90
        while (true) {
            val out = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            if (out.size() <= c.maxBytes || quality <= 10) { File(path).writeBytes(out.toByteArray()); return true }
            quality -= 10
        }
    }

    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap = rotate(degrees, bitmap)

    /** A bitmap to be written as a JPEG: opaque ARGB_8888 (a copy when asked or when it is another config). */
    @JvmStatic
    fun prepareForSave(bitmap: Bitmap?, copy: Boolean): Bitmap? =
        if (bitmap != null && (copy || bitmap.config != Bitmap.Config.ARGB_8888)) bitmap.copy(Bitmap.Config.ARGB_8888, true) else bitmap

    /** Decodes sampled down to about the size, as a mutable bitmap (the filters work in place). */
    @JvmStatic
    fun decodeSampled(path: String, reqWidth: Int, reqHeight: Int): Bitmap =
        requireNotNull(loadBitmap(path, reqWidth, reqHeight)) { "unreadable image $path" }.copy(Bitmap.Config.ARGB_8888, true)

    @JvmStatic
    fun decodeFile(path: String): Bitmap =
        requireNotNull(BitmapFactory.decodeFile(path)) { "unreadable image $path" }.copy(Bitmap.Config.ARGB_8888, true)

    @JvmStatic
    fun loadBitmap(path: String): Bitmap = decodeFile(path)

    @JvmStatic
    fun getImageSize(path: String): IntArray = imageSize(path)

    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap = rotate(degrees, bitmap)

    @JvmStatic
    fun zoomImg(bitmap: Bitmap?, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap!!, width, height, true)

    @JvmStatic
    fun zoom(bitmap: Bitmap?, width: Int, height: Int): Bitmap = zoomImg(bitmap, width, height)

    /** Writes a JPEG over the file through a temporary file, so a reader meanwhile sees the old or the new picture whole. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, path: String): Boolean = saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)

    @JvmStatic
    fun save(bitmap: Bitmap?, path: String): Boolean = saveBitmap(bitmap, path)

    /** Clears the corners outside a rounded rectangle of the radius, in place (the bitmap must be mutable). */
    @JvmStatic
    fun roundCorners(bitmap: Bitmap?, radius: Int) {
        if (bitmap == null || !bitmap.isMutable) return
        val outside = android.graphics.Path().apply {
            fillType = android.graphics.Path.FillType.INVERSE_WINDING
            addRoundRect(android.graphics.RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                radius.toFloat(), radius.toFloat(), android.graphics.Path.Direction.CW)
        }
        val clear = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR)
        }
        android.graphics.Canvas(bitmap).drawPath(outside, clear)
    }

    @JvmStatic
    fun clipRoundCorner(bitmap: Bitmap?, radius: Int) = roundCorners(bitmap, radius)

    /** What the view shows, drawn into a new bitmap; null before it is laid out. */
    @JvmStatic
    fun viewToBitmap(view: android.view.View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        return bitmap
    }

    @JvmStatic
    fun createViewBitmap(view: android.view.View): Bitmap? = viewToBitmap(view)

    @JvmStatic
    fun createFromView(view: android.view.View): Bitmap? = viewToBitmap(view)
}
