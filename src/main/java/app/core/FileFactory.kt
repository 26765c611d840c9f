package app.core

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
        val origin = File(originPath(path))
        return if (origin.exists()) origin.path else path
    }

    /** Copies a page into a document folder, keeping its name. */
    @JvmStatic
    fun copyTo(src: File, dir: File): Boolean = FileUtils.copyFile(src, dir.path)

    /** A new export folder under the root, named after the function and the time. */
    @JvmStatic
    fun getExportDir(name: String): String =
        File(getRootPath(), name + "_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())).path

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

    /** The scene reported as file_source with the stats events; "" when the folder has none. */
    @JvmStatic
    fun getFileSource(dirPath: String): String = getScene(dirPath) ?: ""

    /** The documents root, made on first use. */
    @JvmStatic
    fun getRootPath(): String {
        val base = AppContext.get().getExternalFilesDir(null) ?: AppContext.get().filesDir
        return File(base, "documents").apply { mkdirs() }.absolutePath
    }

    /** The entries of a folder, newest first; with dirsOnly the folders only. Hidden files and a document's origin/ are left out. */
    @JvmStatic
    fun listDocuments(dir: File, dirsOnly: Boolean): List<File> =
        (dir.listFiles() ?: emptyArray()).filter { !it.name.startsWith(".") && it.name != "origin" && (!dirsOnly || it.isDirectory) }
            .sortedByDescending { it.lastModified() }

    /** listDocuments as list entries, for the folder lists. */
    @JvmStatic
    fun listFileItems(dir: File, dirsOnly: Boolean): MutableList<FileItem> =
        listDocuments(dir, dirsOnly).map { FileItem(it) }.toMutableList()

    /** Moves a document or folder into destDir, keeping its name. */
    @JvmStatic
    fun moveFile(src: File, destDir: File): Boolean {
        val dest = File(destDir, src.name)
        if (dest.exists()) return false
        if (src.renameTo(dest)) return true
        return src.copyRecursively(dest) && src.deleteRecursively()
    }

    /** Nothing in the store is kept by path beside the folder itself, so a move needs no update. */
    @JvmStatic
    fun onFileMoved(path: String) {}

    /** Document ids of the scenes whose folders the camera treats apart (see CameraCaptureActivity). */
    private val SCENE_DIR_IDS = mapOf("take_photo" to "22", "others" to "18", "novice_guide" to "27")

    /** The id of the kind of document a scene makes: its known number, else the scene itself. */
    @JvmStatic
    fun getDirIdByScene(scene: String): String = SCENE_DIR_IDS[scene] ?: scene

    /** The id of a document folder, from the scene kept in it; null when it has none. */
    @JvmStatic
    fun getDirIdByPath(path: String): String? = getScene(path)?.let { getDirIdByScene(it) }

    @JvmStatic
    fun createNewFile(file: File): Boolean = try {
        file.parentFile?.mkdirs()
        file.exists() || file.createNewFile()
    } catch (e: java.io.IOException) {
        false
    }

    /** Where the camera keeps the pages of the session being shot. */
    @JvmStatic
    fun getCaptureDir(context: Context): String = File(context.cacheDir, "capture").apply { mkdirs() }.path

    @JvmStatic
    fun clearCaptureDir(context: Context) {
        File(getCaptureDir(context)).listFiles()?.forEach { it.deleteRecursively() }
    }

    /** The app's picture folder (demo and imported images). */
    @JvmStatic
    fun getImageDir(context: Context): String = File(context.filesDir, "images").path

    /** The untouched master copy of a page: <dir>/origin/<name>. */
    @JvmStatic
    fun originPath(path: String): String = File(File(path).parentFile, "origin" + File.separator + File(path).name).path

    /** Crop corners of a folder's pages ({path: [points]}), null when none were saved. */
    @JvmStatic
    fun readCropData(dirPath: String?): String? = File(dirPath, CROP_FILE).takeIf { it.exists() }?.readText()

    @JvmStatic
    fun writeCropData(dirPath: String?, json: String) {
        File(dirPath, CROP_FILE).writeText(json)
    }

    private const val CROP_FILE = ".crop"

    /** Copies the file into dir (same name); false when it fails. */
    @JvmStatic
    fun copyTo(src: File, dir: String): Boolean = FileUtils.copyFile(src, File(dir, src.name))

    /** A new document folder under the root, named as given or by the date and time. */
    @JvmStatic
    @JvmOverloads
    fun createDocDir(name: String? = null): String {
        val base = name ?: java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())
        return createSavePath(File(getRootPath(), base).path, true)
    }

    /** A new document folder for the pages of a scene, the scene recorded in it. */
    @JvmStatic
    @JvmOverloads
    fun dirForScene(scene: String, name: String? = null): String = createDocDir(name).also { saveScene(it, scene) }

    /** A folder beside the documents root (not a document itself), made on first use. */
    private fun appDir(name: String): String = File(File(getRootPath()).parentFile, name).apply { mkdirs() }.path

    /** Folder of the conversion results (the conversion record lists it). */
    @JvmStatic
    fun getOutputDir(): String = appDir("convert")

    /** Folder of the table (Excel) results. */
    @JvmStatic
    fun getWorkDir(): String = appDir("excel")

    @JvmStatic
    fun getSignatureDir(): String = appDir("signature")

    /** A new file of the name in the folder, created with its parents. */
    @JvmStatic
    fun createFile(name: String?, dirPath: String): File =
        File(dirPath, name ?: System.currentTimeMillis().toString()).apply { parentFile?.mkdirs(); createNewFile() }

    /** The root of the device's shared storage (where the file picker starts). */
    @JvmStatic
    fun sdcardPath(): String = android.os.Environment.getExternalStorageDirectory().absolutePath

    /** Folder of the documents root the imported documents go into. */
    @JvmStatic
    fun getImportDir(): String = File(getRootPath(), "导入文档").apply { mkdirs() }.path

    @JvmStatic
    fun getImportPath(name: String): String = File(getImportDir(), name).path

    /** The path, or the first free "path(n)" when it is taken; a folder is created when isDir. */
    @JvmStatic
    fun createSavePath(path: String, isDir: Boolean): String {
        var file = File(path)
        var n = 1
        while (file.exists()) file = File(path + "(" + n++ + ")")
        if (isDir) file.mkdirs()
        return file.path
    }

    /** Marks a document with the tag (its scene). */
    @JvmStatic
    fun tagFile(path: String, tag: String) = saveScene(path, tag)

    /** The stats page name of a saved scene folder (its name as a scene, e.g. "id_card"). */
    @JvmStatic
    fun getStatName(dirName: String): String = "scene_" + getDirIdByScene(dirName)

    @JvmStatic
    fun ensureDir(path: String): Boolean = File(path).mkdirs() || File(path).isDirectory

    @JvmStatic
    fun saveBitmap(bitmap: android.graphics.Bitmap?, file: File): Boolean =
        BitmapUtils.saveBitmap(bitmap, file.path, android.graphics.Bitmap.CompressFormat.JPEG)

    /** Drops the capture session's pictures (they were copied into the document). */
    @JvmStatic
    fun clearCache(context: Context?) {
        if (context != null) clearCaptureDir(context)
    }

    /** Copies the file into dir (same name) through a temporary file, so the copy is whole once it exists. */
    @JvmStatic
    fun copyFile(src: File, dir: String): Boolean {
        val tmp = File(dir, src.name + ".part")
        return FileUtils.copyFile(src, tmp) && tmp.renameTo(File(dir, src.name))
    }
}
