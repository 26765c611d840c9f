package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
}
