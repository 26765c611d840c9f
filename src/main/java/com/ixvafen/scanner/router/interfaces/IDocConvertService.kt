/*
 * Declares the document calls other modules reach through ARouter: opening and checking documents,
 * converting files and images, exporting pages and reporting the working folders. exportPages and
 * convertFile are suspend functions, so they must be called from a coroutine.
 */
package com.ixvafen.scanner.router.interfaces

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.core.ConvertCallback
import app.core.PageSource
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixvafen.scanner.model.FileBean

/** Document conversion, route /doc_convert/DocConvertService. */
interface IDocConvertService : IProvider {
    fun writeTextFile(content: String, filePath: String): String?
    fun getSignatureDir(): String
    /**
     * from defaults to null, so a caller may leave it out.
     */
    fun openDocument(context: Context, filepath: String, from: String? = null)
    fun startCloudConvert(context: Context, fileList: ArrayList<FileBean>, targetType: String)
    fun getOutputDir(): String
    fun isSupportedDocument(path: String): Boolean
    fun startDocConvert(context: Context, prePage: String, subDir: String?, originPath: String?)
    fun startImageConvert(context: Context, imgPaths: ArrayList<String>, dirPath: String, suffix: String, convertType: String)
    fun getWorkDir(): String
    /**
     * bitmapProvider is asked for a page by its Int index, and the result is a String.
     */
    suspend fun exportPages(source: PageSource, pageCount: Int, bitmapProvider: (Int) -> Bitmap): String
    fun getMainIntent(context: Context): Intent
    fun getConvertTitle(selectedType: String, i: Int): String
    /**
     * Conversion results are reported through callback rather than a return value.
     */
    suspend fun convertFile(fileBean: FileBean, target: String, callback: ConvertCallback)
}
