/*
 * Lists six paper sizes in millimetres and shows them as a single-choice dialog with the current
 * size checked. Picking a size closes the dialog and hands that size to the listener.
 */
package app.core

import android.app.AlertDialog
import android.content.Context

/** A paper size in millimetres. */
data class PageSize(val name: String, val width: Int, val height: Int)

/** Picks the paper size of the collage pages. */
class PageSizeDialog(private val context: Context, private val selected: PageSize, private val listener: OnSizeSelectedListener) {

    interface OnSizeSelectedListener {
        fun onSizeSelected(bean: PageSize)
    }

    companion object {
        private val sizes = listOf(
            PageSize("A3", 297, 420), PageSize("A4", 210, 297), PageSize("A5", 148, 210),
            PageSize("B4", 250, 353), PageSize("B5", 176, 250), PageSize("Letter", 216, 279)
        )

        /**
         * Returns the same shared list the dialog uses.
         */
        @JvmStatic
        fun sizeList(): List<PageSize> = sizes
    }

    fun show() {
        val dialog = AlertDialog.Builder(context).setTitle(R.string.change_size)
            .setSingleChoiceItems(sizes.map { it.name }.toTypedArray(), sizes.indexOf(selected)) { d, which ->
                d.dismiss()
                listener.onSizeSelected(sizes[which])
            }.create()
        DialogUtils.safeShow(dialog)
    }
}
