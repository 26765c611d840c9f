package app.core

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

/** Asks for the watermark text; confirming hands the text to the listener. */
class WatermarkDialog(context: Context) : AlertDialog(context) {

    private val input = EditText(context)
    private var listener: ((String) -> Unit)? = null

    init {
        setView(input, 48, 24, 48, 0)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> listener?.invoke(input.text.toString()) }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { d, _ -> d.dismiss() }
    }

    fun setHint(resId: Int) = input.setHint(resId)

    fun setContent(text: String?) {
        input.setText(text)
        input.setSelection(input.length())
    }

    fun setOnConfirmListener(l: (String) -> Unit) {
        listener = l
    }
}
