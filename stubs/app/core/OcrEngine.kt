/*
 * Stands for the maker's cloud OCR engine: it runs Debian's `tesseract` command on the image
 * (Chinese and English when the Chinese data is installed, else English). Without tesseract the
 * text is empty.
 */
package app.core

import java.io.File
import java.util.concurrent.TimeUnit

object OcrEngine {

    fun recognize(imagePath: String): String =
        run(imagePath, "chi_sim+eng") ?: run(imagePath, "eng") ?: ""

    private fun run(imagePath: String, languages: String): String? = try {
        val process = ProcessBuilder("tesseract", File(imagePath).absolutePath, "stdout", "-l", languages)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val text = process.inputStream.bufferedReader().readText()
        if (process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) text.trim() else null
    } catch (e: Exception) {
        null
    }
}
