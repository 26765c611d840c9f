package app.core

import java.io.File

/** One entry of a folder listing (DocumentItem): a document folder or a file. */
data class FileItem(val path: String, val name: String?, val isDocument: Boolean) {
    constructor(file: File) : this(file.path, file.name, file.isDirectory)

    /** The modification time as shown in a file list ("yyyy-MM-dd HH:mm:ss"). */
    var modifyTime: String = ""

    /** A file-list row (FileListAdapter): name, directory flag, shown time and path. */
    constructor(name: String, desc: String, isDir: Boolean, checked: Boolean, modifyTime: String, type: Int, path: String, selected: Boolean) :
        this(path, name, isDir) {
        this.modifyTime = modifyTime
    }
}
