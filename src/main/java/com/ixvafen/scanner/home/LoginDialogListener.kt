/*
 * Dialog click handler that dismisses the dialog and then starts login, whichever button was
 * pressed.
 */
package com.ixvafen.scanner.home

import android.content.DialogInterface

import com.veldatia.UserAccountManager

object LoginDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        // A null dialog skips dismissal, but login still runs.
        dialogInterface?.dismiss()
        UserAccountManager.login()
    }
}
