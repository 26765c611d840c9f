/*
 * Measures and clears the internal and external cache folders; both methods use dirs, which drops
 * the external folder when it is null.
 */
package app.core

import android.content.Context
import java.io.File
import java.util.Locale

/** The app's cache folders: their size as text ("0.0Byte" when empty) and clearing them. */
class CacheManager {

    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun getCacheSize(context: Context): String {
        val size = dirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }.toDouble()
        val units = arrayOf("Byte", "KB", "MB", "GB")
        var value = size
        var unit = 0
        // Divides by 1024 per step and stops at GB; for example, 1536 bytes gives 1.5KB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit])
    }

    fun clearCache(context: Context) {
        // Empties each folder but keeps the folder itself.
        dirs(context).forEach { dir -> dir.listFiles()?.forEach(File::deleteRecursively) }
    }
}
