package app.core

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

/** The dialog explaining a permission before it is asked for: title, message, two buttons. */
class PermissionDialog(context: Context) {
    private val builder = AlertDialog.Builder(context).setCancelable(false)

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun setMessage(message: String) = apply { builder.setMessage(message) }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener) = apply { builder.setNegativeButton(textId, listener) }

    fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener) = apply { builder.setPositiveButton(textId, listener) }

    /** The dialog has no close icon of its own; the buttons close it. */
    fun setCloseVisibility(visibility: Int) = apply { builder.setCancelable(visibility == View.VISIBLE) }

    fun show() = builder.create().also { DialogUtils.safeShow(it) }
}
