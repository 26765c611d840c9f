package app.core

import java.io.Serializable

/** A stored translation of one image's text. */
class TranslateResultData(
    val imgPath: String,
    val src: String,
    val result: String,
    val sourceLang: TransLanguageData?,
    val targetLang: TransLanguageData?
) : Serializable
