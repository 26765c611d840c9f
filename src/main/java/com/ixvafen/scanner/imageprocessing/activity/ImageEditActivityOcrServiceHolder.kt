package com.ixvafen.scanner.imageprocessing.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.IOcrService

object ImageEditActivityOcrServiceHolder {
    /**
     * Looked up through ARouter on first access, then reused for later calls.
     */
    val ocrService: IOcrService by lazy {
        ARouter.getInstance()
            .build("/ocr/OcrService")
            .navigation() as IOcrService
    }
}
