package app.core

import android.content.Context
import java.io.File

/**
 * The document store. A document is a folder of page images (png/jpg); beside each page lie its
 * OCR text (<name>.txt) and its untouched original (origin/<name>). The folder's scene (the
 * function that made it) is kept in the folder itself, in the file ".scene".
 */
object FileFactory {

    private const val SCENE_FILE = ".scene"

    /** Scenes whose documents have no OCR entry (cards and certificates). */
    private val NO_OCR_SOURCES = listOf("id_card", "bank_card", "card", "booklet_card", "household_register")

    @JvmStatic
    fun getNoOcrSources(): List<String> = NO_OCR_SOURCES

    /** The untouched original of a page when one was kept, else the page itself. */
    @JvmStatic
    fun getImageSource(path: String): String {
        val origin = File(File(path).parentFile, "origin" + File.separator + File(path).name)
        return if (origin.exists()) origin.path else path
    }

    @JvmStatic
    fun getTempDir(context: Context): String {
        val dir = File(context.cacheDir, "temp")
        dir.mkdirs()
        return dir.path
    }

    @JvmStatic
    fun getScene(dirPath: String): String? {
        val f = File(dirPath, SCENE_FILE)
        return if (f.isFile) f.readText().trim() else null
    }

    @JvmStatic
    fun saveScene(dirPath: String, scene: String) {
        File(dirPath).mkdirs()
        File(dirPath, SCENE_FILE).writeText(scene)
    }

    /** The folder's type is its scene; recognition-translation folders carry common_inter_end_f. */
    @JvmStatic
    fun getFolderType(dirPath: String): String? = getScene(dirPath)

    /** The scene reported as file_source with the stats events; "" when the folder has none. */
    @JvmStatic
    fun getFileSource(dirPath: String): String = getScene(dirPath) ?: ""
}
