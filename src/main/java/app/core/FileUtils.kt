package app.core

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Plain file operations. */
object FileUtils {

    /** The folder's type is its scene; recognition-translation folders carry common_inter_end_f. */
    @JvmStatic
    fun getFolderType(dirPath: String): String? = FileFactory.getScene(dirPath)

    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun deleteFile(path: String): Boolean = File(path).deleteRecursively()

    @JvmStatic
    fun isStorageAvailable(dir: File): Boolean =
        Environment.getExternalStorageState(dir) == Environment.MEDIA_MOUNTED

    @JvmStatic
    fun copyFile(src: File, dest: File): Boolean {
        dest.parentFile?.mkdirs()
        if (src.canonicalFile != dest.canonicalFile) src.copyTo(dest, true)
        return dest.exists()
    }

    /** Writes the files side by side (no folders) into the archive at path. */
    @JvmStatic
    fun zip(files: List<File>, path: String) {
        File(path).parentFile?.mkdirs()
        ZipOutputStream(File(path).outputStream().buffered()).use { out ->
            files.filter { it.isFile }.forEach { f ->
                out.putNextEntry(ZipEntry(f.name))
                f.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }

    /** The most recently modified of the files. */
    @JvmStatic
    fun latestFile(files: Array<File>): File = files.maxByOrNull { it.lastModified() }!!

    /** Copies src into the folder destDir, keeping its name; a missing src is skipped. */
    @JvmStatic
    fun copyFile(src: File, destDir: String): Boolean = src.exists() && copyFile(src, File(destDir, src.name))

    @JvmStatic
    fun writeText(file: File, text: String?) {
        file.parentFile?.mkdirs()
        file.writeText(text ?: "")
    }

    /** Lets the media store (and so other apps) see new or changed files. */
    @JvmStatic
    fun refresh(context: Context, vararg paths: String) {
        if (paths.isNotEmpty()) MediaScannerConnection.scanFile(context, arrayOf(*paths), null, null)
    }

    @JvmStatic
    fun getExtension(file: File): String = file.extension

    /** The file's name without its extension. */
    @JvmStatic
    fun getFileName(file: File): String = file.nameWithoutExtension

    /** Whether the file is a password-protected (encrypted) PDF. */
    @JvmStatic
    fun isEncrypted(file: File): Boolean = try {
        file.inputStream().use { input -> String(input.readNBytes(4096), Charsets.ISO_8859_1).contains("/Encrypt") }
    } catch (e: Exception) {
        false
    }
}
