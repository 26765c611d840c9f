package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import android.content.Context
import app.core.TransLanguageData
import app.core.TranslateRequest
import app.core.TranslateResultData
import com.alibaba.android.arouter.facade.template.IProvider

/** Translation of an image's text, route /translate/TranslateService. */
interface ITranslateService : IProvider {
    /**
     * Translates the text of the image targetPath (recognising it first unless transRequest
     * carries the text), stores the result beside the image and opens the result screen.
     * currFilePath is the document folder; filePath the text file to read, if any.
     */
    suspend fun translate(
        activity: Activity, targetPath: String, currFilePath: String,
        transRequest: TranslateRequest? = null, filePath: String? = null,
        isShowVipDialog: Boolean = true, scene: String = ""
    )
    fun saveTranslateResult(imgPath: String, src: String, transResultText: String, sourceLang: TransLanguageData?, targetLang: TransLanguageData?)
    /** The stored result for an image, or null. */
    fun loadResultData(imgPath: String): TranslateResultData?
    fun openTranslateResult(context: Context, resultData: TranslateResultData, rootPath: String, scene: String = "")
}
