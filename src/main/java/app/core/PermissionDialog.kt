package app.core

import android.content.Context
import android.view.View

/** The dialog explaining a permission before it is asked for: title, message, two buttons. */
class PermissionDialog(context: Context) : ConfirmDialog(context) {
    init {
        setCancelable(false)
    }

    /** The dialog has no close icon of its own; the buttons close it. */
    fun setCloseVisibility(visibility: Int) = setCancelable(visibility == View.VISIBLE)
}
