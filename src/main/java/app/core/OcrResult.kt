package app.core

import java.io.Serializable

/** One recognised page (OcrItem, OcrImageBean, OcrTask): the image and its text. */
open class OcrResult(val imagePath: String, var typesetText: String?, var text: String) : Serializable {
    /** Whether the page shows its typeset text rather than the raw text. */
    var isTypeset = false
    var isEdited = false

    /** A user edit goes to the text the page shows. */
    fun updateText(value: String) {
        if (isTypeset) typesetText = value else text = value
    }

    fun markEdited() {
        isEdited = true
    }
}
