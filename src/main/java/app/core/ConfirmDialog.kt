/*
 * Wraps an AlertDialog builder in a chainable API: each setter forwards to the builder and returns
 * this dialog, and show builds the dialog and displays it through DialogUtils.safeShow.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A message dialog with a title and two buttons (MessageDialog). */
open class ConfirmDialog(context: Context) {

    /**
     * One builder per instance; setters called after show affect only the dialog of a later show.
     */
    private val builder = AlertDialog.Builder(context)

    fun setTitle(title: CharSequence) = apply { builder.setTitle(title) }

    fun setMessage(message: CharSequence) = apply { builder.setMessage(message) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = apply { builder.setNegativeButton(text, listener) }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?) = apply { builder.setNegativeButton(textId, listener) }

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = apply { builder.setPositiveButton(text, listener) }

    fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?) = apply { builder.setPositiveButton(textId, listener) }

    /**
     * Returns the created dialog so callers can dismiss it; each call creates a new one.
     */
    fun show() = builder.create().also { DialogUtils.safeShow(it) }
}
