package app.core

import android.app.Dialog
import android.content.Context

/** Progress dialog (LoadingProgressDialog, OcrProgress...): only what the services use so far. */
open class LoadingDialog(context: Context) : Dialog(context) {
    var progress: Double = 0.0
        private set

    open fun setProgress(value: Double) {
        progress = value
    }
}
