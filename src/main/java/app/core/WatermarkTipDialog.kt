package app.core

import android.content.Context
import android.content.DialogInterface

/** Look of a tip dialog (one style so far). */
enum class DialogStyle { DEFAULT }

/** How often the watermark tip may be shown: once a day. */
object WatermarkPolicy {
    @JvmStatic
    fun shouldShow(lastShown: Long): Boolean = System.currentTimeMillis() - lastShown > 24 * 3600 * 1000L
}

/** Tip before saving a watermarked picture: go on (ok) or open the VIP page (save button). */
class WatermarkTipDialog(context: Context) : ConfirmDialog(context) {
    fun setOkButton(textRes: Int, listener: DialogInterface.OnClickListener) = setPositiveButton(textRes, listener)
    fun setSaveButton(textRes: Int, listener: DialogInterface.OnClickListener) = setNegativeButton(textRes, listener)
    fun setStyle(style: DialogStyle) {}
}
