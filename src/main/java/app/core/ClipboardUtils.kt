/*
 * Copies plain text to the system clipboard, replacing its current primary clip.
 */
package app.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** The system clipboard (ClipboardUtil). */
object ClipboardUtils {
    @JvmStatic
    fun copy(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * Uses the app context, for callers without one at hand.
     */
    @JvmStatic
    fun copy(text: String) = copy(AppContext.get(), text)
}
