// Stand-in for com.online.widget.NavEditToolbar of the maker's widget library (not served):
// a toolbar with a back button, a title that can be renamed, and two icon buttons.
package com.online.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class NavEditToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnTitleModifyListener {
        fun onModifyClick()
        fun onModifyCancel()
        fun onModifyConfirm(name: String)
    }

    private val size = (48 * resources.displayMetrics.density).toInt()
    private val back = icon(android.R.drawable.ic_menu_revert)
    private val title = TextView(context).apply {
        textSize = 18f
        gravity = Gravity.CENTER
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
    }
    private val btn1 = icon(0)
    private val btn2 = icon(0)
    private var modifyListener: OnTitleModifyListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(back, LayoutParams(size, size))
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(btn1, LayoutParams(size, size))
        addView(btn2, LayoutParams(size, size))
        title.setOnClickListener { showRenameDialog() }
    }

    private fun icon(res: Int) = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        if (res != 0) setImageResource(res)
    }

    fun setTitle(text: String) { title.text = text }

    fun getTitle(): String = title.text.toString()

    fun setBtn1ResId(res: Int) = btn1.setImageResource(res)

    fun setBtn2ResId(res: Int) = btn2.setImageResource(res)

    fun setBackOnClickListener(l: View.OnClickListener) = back.setOnClickListener(l)

    fun setBtn1OnClickListener(l: View.OnClickListener) = btn1.setOnClickListener(l)

    fun setBtn2OnClickListener(l: View.OnClickListener) = btn2.setOnClickListener(l)

    fun setTitleModifyListener(l: OnTitleModifyListener) { modifyListener = l }

    /** Tapping the title asks for a new name; an empty or unchanged name counts as cancel. */
    private fun showRenameDialog() {
        val listener = modifyListener ?: return
        listener.onModifyClick()
        val edit = EditText(context).apply { setText(title.text); setSingleLine() }
        AlertDialog.Builder(context).setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = edit.text.toString().trim()
                if (name.isEmpty() || name == getTitle()) listener.onModifyCancel() else listener.onModifyConfirm(name)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onModifyCancel() }
            .show()
    }
}
