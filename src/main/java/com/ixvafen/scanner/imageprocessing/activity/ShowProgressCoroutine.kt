package com.ixvafen.scanner.imageprocessing.activity

import android.app.Dialog
import app.core.DialogHelper

//显示进度弹窗协程
internal class ShowProgressCoroutine(private val activity: ImageEditActivity) {
    /**
     * Dialog.show must run on the main thread. The caller keeps the returned dialog to dismiss it.
     */
    suspend operator fun invoke(): Dialog {
        val dialog = DialogHelper.buildProgressDialog(activity)
        dialog.show()
        return dialog
    }
}
