package com.ixvafen.scanner.imageprocessing.activity

import android.app.Dialog
import app.core.FileFactory
import app.core.ScanSession
import app.core.SourceType

// 关闭进度弹窗并通过首页服务跳转协程
internal class NavigateHomeCoroutine(private val dialog: Dialog, private val activity: ImageEditActivity) {
    /**
     * Opens presentPath rather than a passed path. File cleanup runs last, after navigation and
     * closing the session.
     */
    suspend operator fun invoke() {
        dialog.dismiss()
        activity.homeService.openEditResult(activity,
            activity.presentPath, SourceType.PHOTO_PROCESS.value())
        ScanSession.instance.onDone()
        FileFactory.cleanUp(activity)
    }
}
