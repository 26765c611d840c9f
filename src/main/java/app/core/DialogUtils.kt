package app.core

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Shows dialogs, never over a screen that is finishing. */
object DialogUtils {

    @JvmStatic
    fun showConfirmDialog(
        context: Context, message: String,
        okListener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?
    ): Dialog {
        val dialog = AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, cancelListener).create()
        safeShow(dialog)
        return dialog
    }

    @JvmStatic
    fun showMessageDialog(context: Context, title: String, message: String): Dialog {
        val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).create()
        safeShow(dialog)
        return dialog
    }

    @JvmStatic
    fun safeShow(dialog: Dialog?) {
        if (dialog == null || dialog.isShowing) return
        var ctx = dialog.context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
        dialog.show()
    }

    /** A spinner dialog with the message (not shown yet). */
    @JvmStatic
    fun createLoadingDialog(context: Context, message: String): Dialog =
        ProgressDialog(context).apply { setMessage(message); setCancelable(false) }

    /** A confirm dialog with the title, message and the two buttons' texts and actions. */
    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: String, message: String,
        okText: String, okListener: DialogInterface.OnClickListener?,
        cancelText: String, cancelListener: DialogInterface.OnClickListener?
    ): Dialog {
        val dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).create()
        safeShow(dialog)
        return dialog
    }

    /** A cancelable spinner dialog with the message (not shown yet). */
    @JvmStatic
    fun createProgressDialog(context: Context, message: String): Dialog = ProgressDialog(context).apply { setMessage(message) }

    @JvmStatic
    fun showNotice(context: Context, title: String, message: String): Dialog = showMessageDialog(context, title, message)

    @JvmStatic
    fun showTwoButtonDialog(
        activity: Activity, title: String, message: String, onPositive: DialogInterface.OnClickListener,
        negative: String, onNegative: DialogInterface.OnClickListener
    ): Dialog = showConfirmDialog(activity, title, message, activity.getString(android.R.string.ok), onPositive, negative, onNegative)

    @JvmStatic
    fun showOneButtonDialog(context: Context, message: String, onPositive: DialogInterface.OnClickListener, onDismiss: DialogInterface.OnDismissListener?): Dialog {
        val dialog = AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, onPositive)
            .setOnDismissListener(onDismiss).create()
        safeShow(dialog)
        return dialog
    }

    /** A list of choices under a title; a tap hands the index to the listener. */
    @JvmStatic
    fun showListDialog(context: Context, title: String, items: Array<CharSequence>, listener: DialogInterface.OnClickListener): Dialog {
        val dialog = AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create()
        safeShow(dialog)
        return dialog
    }

    @JvmStatic
    fun show(dialog: Dialog?) = safeShow(dialog)
}
