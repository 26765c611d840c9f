package app.core

import java.io.File

object FileUtils {
    /** The most recently modified of the files. */
    @JvmStatic
    fun latestFile(files: Array<File>): File = files.maxByOrNull { it.lastModified() }!!
}
