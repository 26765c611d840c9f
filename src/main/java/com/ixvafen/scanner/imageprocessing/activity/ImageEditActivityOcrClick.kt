package com.ixvafen.scanner.imageprocessing.activity

import app.core.DialogUtils
import app.core.LoadingDialog
import kotlin.jvm.internal.Ref

/**
 * Stored in holder so the caller keeps a reference to the dialog.
 */
internal suspend fun ImageEditActivity.ocrClick(holder: Ref.ObjectRef<LoadingDialog>) {
    holder.element = LoadingDialog(this)
    DialogUtils.show(holder.element)
    holder.element.setProgress(10.0)
}
