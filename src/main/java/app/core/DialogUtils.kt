package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The app's plain dialogs. */
object DialogUtils {

    /** A message with OK and cancel; either listener may be null. */
    @JvmStatic
    fun showConfirmDialog(context: Context, message: String, okListener: DialogInterface.OnClickListener?,
                          cancelListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, cancelListener)
            .show()
    }
}
