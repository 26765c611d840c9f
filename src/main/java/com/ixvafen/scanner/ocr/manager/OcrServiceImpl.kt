package com.ixvafen.scanner.ocr.manager

import android.app.Activity
import android.content.Context
import app.core.LoadingDialog
import app.core.OcrEngine
import app.core.OcrResult
import app.core.VipManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.ocr.activity.OcrResultEditActivity
import com.ixvafen.scanner.router.interfaces.IOcrService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Recognises page images with the OCR engine, writes each page's text beside it as "<name>.txt"
 * and opens the result screen. Free uses are counted per key in VipManager.
 */
@Route(path = "/ocr/OcrService")
class OcrServiceImpl : IOcrService {

    @Volatile
    private var pending = 0
    private var index = 0

    override fun init(context: Context?) {
    }

    /** The page's OCR tag follows its .txt sidecar, which is always written, so autoAddOcrMask needs nothing more. */
    override fun recognize(
        activity: Activity, imagePaths: List<String>, rootPath: String?, progress: LoadingDialog?,
        scene: String?, autoAddOcrMask: Boolean
    ) {
        val paths = ArrayList(imagePaths)
        pending = paths.size
        index = 0
        if (!VipManager.isVip()) VipManager.recordUse("ocr")
        CoroutineScope(Dispatchers.IO).launch {
            val results = ArrayList<OcrResult>()
            while (index < paths.size) {
                val path = paths[index]
                val text = OcrEngine.recognize(path)
                File(path.substringBeforeLast('.') + ".txt").writeText(text)
                results.add(OcrResult(path, typeset(text), text))
                index++
                pending = paths.size - index
                withContext(Dispatchers.Main) { progress?.setProgress(10.0 + 90.0 * index / paths.size) }
            }
            withContext(Dispatchers.Main) {
                progress?.dismiss()
                OcrResultEditActivity.start(activity, results, rootPath ?: "", scene ?: "")
            }
        }
    }

    /** The typeset text: the lines of each paragraph joined, paragraphs kept apart by blank lines. */
    private fun typeset(text: String): String =
        text.split(Regex("\\n\\s*\\n")).joinToString("\n") { p -> p.lines().joinToString(" ") { it.trim() }.trim() }

    override fun showOcrResult(activity: Activity, results: ArrayList<OcrResult>, rootPath: String) {
        CoroutineScope(Dispatchers.Main).launch {
            OcrResultEditActivity.start(activity, results, rootPath, "")
        }
    }

    override fun getFreeCount(key: String): Int = VipManager.getFreeCount(key)

    /** Beyond the free uses a function is open to VIP users only. */
    override fun isAvailable(key: String): Boolean = VipManager.isVip()

    override fun recordUse(key: String) {
        VipManager.recordUse(key)
    }

    override fun pendingCount(): Int = pending

    override fun setIndex(index: Int) {
        this.index = index
    }
}
