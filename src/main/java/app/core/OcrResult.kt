package app.core

import java.io.Serializable

/** One recognised page (OcrItem, OcrImageBean, OcrTask): the image and its text. */
open class OcrResult(val imagePath: String, var typesetText: String?, var text: String) : Serializable
