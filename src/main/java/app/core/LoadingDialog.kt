package app.core

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/** A modal progress dialog showing a percentage (LoadingProgressDialog, OcrProgress...). */
open class LoadingDialog(context: Context) : Dialog(context) {

    private val progressBar: ProgressBar
    private val progressText: TextView

    /** The percentage shown, 0 to 100. */
    var progress: Double = 0.0
        private set

    /** With a message shown above the bar (ExportProgressDialog). */
    constructor(context: Context, message: String) : this(context) {
        findViewById<TextView>(R.id.loading_message).apply { text = message; visibility = View.VISIBLE }
    }

    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        progressBar = findViewById(R.id.loading_progress)
        progressText = findViewById(R.id.loading_text)
    }

    open fun setProgress(value: Double) {
        progress = value.coerceIn(0.0, 100.0)
        progressBar.progress = progress.toInt()
        progressText.text = context.getString(R.string.loading_progress, progress.toInt())
    }

    /** Shows a cancel button; a tap dismisses the dialog and runs listener. */
    fun setOnCancelClickListener(listener: () -> Unit) {
        findViewById<View>(R.id.loading_cancel).apply {
            visibility = View.VISIBLE
            setOnClickListener { dismiss(); listener() }
        }
    }
}
