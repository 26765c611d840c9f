package app.core

import android.app.Activity
import com.ixvafen.scanner.translate.activity.TranslateResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Translations of page images. A page's text is its OCR sidecar "<name>.txt" (recognised when
 * missing); the translation is stored beside the image as "<name>_trans.txt", and the text it
 * was made from as the sidecar.
 */
object TranslateRepository {

    val defaultSource = TransLanguageData("Auto", "auto")
    val defaultTarget = TransLanguageData("English", "en")

    /**
     * Translates the text of the image targetPath and opens the result. The text is taken from
     * the request, else from filePath, else from the OCR sidecar, else recognised now. The VIP and
     * free-use checks are the callers' (they run them before calling).
     */
    suspend fun translateText(
        activity: Activity, targetPath: String, currFilePath: String, request: TranslateRequest?,
        filePath: String?, isShowVipDialog: Boolean, scene: String
    ) {
        val progress = request?.progress
        withContext(Dispatchers.Main) { progress?.setProgress(30.0) }
        val src = withContext(Dispatchers.IO) {
            request?.content ?: readText(filePath) ?: readText(base(targetPath) + ".txt")
                ?: OcrEngine.recognize(targetPath)
        }
        val result = withContext(Dispatchers.IO) {
            TranslateEngine.translate(src, defaultSource, defaultTarget).also {
                saveResult(targetPath, src, it, defaultSource, defaultTarget)
            }
        }
        withContext(Dispatchers.Main) {
            progress?.setProgress(100.0)
            progress?.dismiss()
            val data = TranslateResultData(targetPath, src, result, defaultSource, defaultTarget)
            TranslateResultActivity.launch(activity, data, currFilePath, scene)
        }
    }

    fun saveResult(imgPath: String, src: String, result: String, sourceLang: TransLanguageData?, targetLang: TransLanguageData?) {
        File(base(imgPath) + ".txt").writeText(src)
        File(base(imgPath) + "_trans.txt").writeText(result)
    }

    /** The stored translation of an image, or null. */
    fun loadResult(imgPath: String): TranslateResultData? {
        val result = readText(base(imgPath) + "_trans.txt") ?: return null
        val src = readText(base(imgPath) + ".txt") ?: ""
        return TranslateResultData(imgPath, src, result, null, null)
    }

    private fun base(path: String): String {
        val dot = path.lastIndexOf('.')
        return if (dot > path.lastIndexOf(File.separatorChar)) path.substring(0, dot) else path
    }

    private fun readText(path: String?): String? =
        if (path.isNullOrEmpty() || !File(path).isFile) null else File(path).readText()
}
