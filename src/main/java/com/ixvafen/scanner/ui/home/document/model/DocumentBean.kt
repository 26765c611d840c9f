/*
 * Pairs a record file's path with its time; name and type are derived from the path.
 */
package com.ixvafen.scanner.ui.home.document.model

import java.io.File
import java.io.Serializable

/** A file of the conversion record. */
data class DocumentBean(val filePath: String, val time: Long) : Serializable {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it.
     */
    var isChecked = false

    fun path() = filePath
    fun name(): String = File(filePath).name
    /**
     * A folder counts as "image"; a file gives its lower-cased extension, so Scan.PDF gives pdf.
     */
    fun fileType(): String = if (File(filePath).isDirectory) "image" else File(filePath).extension.lowercase()
}
