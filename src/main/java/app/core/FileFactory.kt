package app.core

import java.io.File

/** The document store: a document is a folder of page images under the root folder. */
object FileFactory {

    /** The documents root, made on first use. */
    @JvmStatic
    fun getRootPath(): String {
        val base = AppContext.get().getExternalFilesDir(null) ?: AppContext.get().filesDir
        return File(base, "documents").apply { mkdirs() }.absolutePath
    }

    /** The entries of a folder, newest first; with dirsOnly the folders only. */
    @JvmStatic
    fun listDocuments(dir: File, dirsOnly: Boolean): List<File> =
        (dir.listFiles() ?: emptyArray()).filter { !dirsOnly || it.isDirectory }
            .sortedByDescending { it.lastModified() }
}
