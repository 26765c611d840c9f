/*
 * Shows a confirm dialog; only the positive button calls the listener, and cancel just dismisses.
 */
package app.core

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks before the account is cancelled; the listener runs on confirm. */
class CancelAccountDialog(private val context: Context, private val listener: OnConfirmListener) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Builds a fresh dialog on each call and keeps no reference to it.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.cancel_account)
            .setMessage(R.string.cancel_account_tip)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
