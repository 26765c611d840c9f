package app.core

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.ixvafen.scanner.R

/** One-page crop guide shown on the first visit of the crop screen; a tap closes it. */
class CropGuideDialog(context: Context) : Dialog(context) {
    init {
        setContentView(TextView(context).apply {
            setText(R.string.crop_guide_text)
            setPadding(48, 48, 48, 48)
            setOnClickListener { dismiss() }
        })
    }
}
