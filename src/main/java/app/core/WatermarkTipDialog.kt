package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Look of a tip dialog (one style so far). */
enum class DialogStyle { DEFAULT }

/** How often the watermark tip may be shown: once a day. */
object WatermarkPolicy {
    @JvmStatic
    fun shouldShow(lastShown: Long): Boolean = System.currentTimeMillis() - lastShown > 24 * 3600 * 1000L
}

/** Tip before saving a watermarked picture: go on (ok) or open the VIP page (save button). */
class WatermarkTipDialog(context: Context) {
    private val builder = AlertDialog.Builder(context)
    var style = DialogStyle.DEFAULT
        private set

    fun setTitle(title: String) { if (title.isNotEmpty()) builder.setTitle(title) }
    fun setMessage(message: String) { builder.setMessage(message) }
    fun setOkButton(textRes: Int, listener: DialogInterface.OnClickListener) { builder.setPositiveButton(textRes, listener) }
    fun setSaveButton(textRes: Int, listener: DialogInterface.OnClickListener) { builder.setNegativeButton(textRes, listener) }
    fun setStyle(style: DialogStyle) { this.style = style }
    fun show() = DialogUtils.safeShow(builder.create())
}
