package app.core

import java.io.File

/** One entry of a folder listing (DocumentItem): a document folder or a file. */
data class FileItem(val path: String, val name: String?, val isDocument: Boolean) {
    constructor(file: File) : this(file.path, file.name, file.isDirectory)
}
