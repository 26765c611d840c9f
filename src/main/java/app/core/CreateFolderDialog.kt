package app.core

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File

/**
 * Asks for a folder name and makes the folder in parentPath; shown as soon as it is created. The
 * listener gets the new folder, or null when the name is empty, taken or cannot be made.
 */
class CreateFolderDialog(
    context: Context,
    parentPath: String,
    listener: OnFolderCreatedListener,
    page: String,
    prePage: String
) {

    interface OnFolderCreatedListener {
        fun onFolderCreated(folder: File?)
    }

    init {
        val edit = EditText(context).apply { setSingleLine(); setHint(R.string.new_folder_hint) }
        Analytics.reportPopupEvent(EventName.POPWINDOW_EVENT.value, page, "show", "new_folder_pop", prePage, "")
        val dialog = AlertDialog.Builder(context).setTitle(R.string.new_folder).setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = edit.text.toString().trim()
                val folder = File(parentPath, name)
                if (name.isEmpty() || folder.exists()) {
                    ToastUtils.showToast(context, if (name.isEmpty()) R.string.input_folder_name else R.string.document_name_is_exist)
                    listener.onFolderCreated(null)
                } else {
                    listener.onFolderCreated(if (folder.mkdirs()) folder else null)
                }
            }
            .setNegativeButton(android.R.string.cancel, null).create()
        DialogUtils.safeShow(dialog)
    }
}
