package com.ixvafen.scanner.imageprocessing.activity

import android.app.Dialog
import app.core.ScanSession
import app.core.SourceType

// 关闭进度弹窗并跳转协程
internal class SaveAndNavigateCoroutine(
    private val dialog: Dialog,
    private val activity: ImageEditActivity,
    private val path: String
) {
    /**
     * The dialog is dismissed before opening the result screen for path, then the session is
     * marked done.
     */
    suspend operator fun invoke() {
        dialog.dismiss()
        activity.homeService.openEditResult(activity, path, SourceType.PHOTO_PROCESS.value())
        ScanSession.instance.onDone()
    }
}
