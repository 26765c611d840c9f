package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import app.core.LoadingDialog
import app.core.OcrResult
import com.alibaba.android.arouter.facade.template.IProvider

/** Text recognition and its free uses, route /ocr/OcrService. Free-use keys: "ocr", "excel", "trans". */
interface IOcrService : IProvider {
    /** Recognises the images, writes <image>.txt beside each and opens the result screen. */
    fun recognize(
        activity: Activity, imagePaths: List<String>, rootPath: String? = null,
        progress: LoadingDialog? = null, scene: String? = null, autoAddOcrMask: Boolean = false
    )
    /** Opens the result screen on results already recognised. */
    fun showOcrResult(activity: Activity, results: ArrayList<OcrResult>, rootPath: String)
    /** Free uses left for a key. */
    fun getFreeCount(key: String): Int
    /** Whether the function of a key may be used beyond the free count. */
    fun isAvailable(key: String): Boolean
    /** Counts one use of a key. */
    fun recordUse(key: String)
    /** Number of pages still waiting for recognition. */
    fun pendingCount(): Int
    fun setIndex(index: Int)
}
