/*
 * Stands for the Tencent TBS document reader SDK (not served): shows a document's text, or a PDF's
 * pages, in the given FrameLayout. The engine loads only with a licence that the SDK's licence
 * server accepts; that server cannot be had here, so the licence check always refuses.
 */
package com.tencent.tbs.reader

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.ConvertEngine
import java.io.File

class TbsFileInterfaceImpl private constructor() {

    fun openFileReader(context: Context, bundle: Bundle, callback: ITbsReaderCallback?, parent: FrameLayout): Int {
        val path = bundle.getString("filePath") ?: return -1
        val ext = bundle.getString("fileExt") ?: File(path).extension
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pages = if (ext == "pdf") ConvertEngine.pdfToImages(File(path), File(context.cacheDir, "tbs_pages")) else emptyList()
        if (pages.isNotEmpty()) {
            pages.forEach { page ->
                column.addView(ImageView(context).apply { adjustViewBounds = true; setImageBitmap(BitmapFactory.decodeFile(page.path)) })
            }
        } else {
            val text = ConvertEngine.readText(File(path), ext)
            column.addView(TextView(context).apply { setPadding(24, 24, 24, 24); this.text = text ?: "无法预览此文件" })
        }
        parent.addView(ScrollView(context).apply { addView(column) })
        callback?.onCallBackAction(0, bundle, 0)
        return 0
    }

    fun closeFileReader() {}

    companion object {
        private val instance = TbsFileInterfaceImpl()
        private var loaded = false
        private val types = setOf("doc", "docx", "xls", "xlsx", "pdf", "txt", "ppt", "pptx")

        @JvmStatic fun getInstance() = instance
        private var licenseKey: String? = null

        @JvmStatic fun setLicenseKey(key: String) { licenseKey = key }
        @JvmStatic fun isEngineLoaded() = loaded

        /** 0 when the engine loaded; the licence server refuses every key, so it answers LICENSE_REFUSED. */
        @JvmStatic fun initEngine(context: Context): Int = LICENSE_REFUSED

        private const val LICENSE_REFUSED = -2
        @JvmStatic fun canOpenFileExt(ext: String) = ext in types
    }
}
