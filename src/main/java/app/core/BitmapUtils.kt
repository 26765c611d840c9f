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
        File(path).parentFile?.mkdirs()
        return FileOutputStream(path).use { bitmap.compress(format, quality, it) }
    }

    /** Decodes JPEG/PNG bytes; null when they are not an image. */
    @JvmStatic
    fun decodeByteArray(data: ByteArray) = BitmapFactory.decodeByteArray(data, 0, data.size)

    /** The power-of-two sample size that keeps the bitmap at least reqWidth x reqHeight. */
    @JvmStatic
    fun calculateInSampleSize(bitmap: Bitmap, reqWidth: Int, reqHeight: Int): Int {
        var sample = 1
        while (bitmap.width / (sample * 2) >= reqWidth && bitmap.height / (sample * 2) >= reqHeight) sample *= 2
        return sample
    }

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

    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap = rotate(degrees, bitmap)
}
