/*
 * Shows an alert dialog with a masked text field. OK passes the typed text to the listener set by
 * setOnConfirm, and Cancel only closes the dialog.
 */
package app.core

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText

/** Asks for a password; confirming hands the text typed to the listener. */
class PasswordDialog(context: Context) : AlertDialog(context) {

    private val input = EditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
    private var onConfirm: ((String?) -> Unit)? = null

    init {
        // Insets the field by 48 px on the left and right and 24 px on top.
        setView(input, 48, 24, 48, 0)
        // If no listener is set, OK just closes the dialog, since alert-dialog buttons dismiss it
        // after their click.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> onConfirm?.invoke(input.text?.toString()) }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { d, _ -> d.dismiss() }
    }

    fun setOnConfirm(listener: (String?) -> Unit) {
        onConfirm = listener
    }
}
