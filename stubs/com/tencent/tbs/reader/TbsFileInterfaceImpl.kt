/*
 * Stands for the Tencent TBS document reader SDK (not served). Its engine loads only with a licence
 * that the SDK's licence server accepts; that server cannot be had here, so the licence check
 * always refuses, the engine never loads, and opening a file fails.
 */
package com.tencent.tbs.reader

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

class TbsFileInterfaceImpl private constructor() {

    /** 0 when the document is shown; without a loaded engine it fails with -1. */
    fun openFileReader(context: Context, bundle: Bundle, callback: ITbsReaderCallback?, parent: FrameLayout): Int = -1

    fun closeFileReader() {}

    companion object {
        private val instance = TbsFileInterfaceImpl()
        private val types = setOf("doc", "docx", "xls", "xlsx", "pdf", "txt", "ppt", "pptx")

        @JvmStatic fun getInstance() = instance

        @JvmStatic fun setLicenseKey(key: String) {}
        @JvmStatic fun isEngineLoaded() = false

        /** 0 when the engine loaded; the licence server refuses every key, so it answers LICENSE_REFUSED. */
        @JvmStatic fun initEngine(context: Context): Int = LICENSE_REFUSED

        private const val LICENSE_REFUSED = -2
        @JvmStatic fun canOpenFileExt(ext: String) = ext in types
    }
}
