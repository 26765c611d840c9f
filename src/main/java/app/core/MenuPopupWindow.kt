/*
 * Shows a popup list of string items under a title and a close button, marks one row as checked,
 * and reports the index of a tapped row to a listener. The constructor only sets focus, outside
 * touch and the background. Rows are built in buildItems, which each show override calls after
 * storing the anchor, so setters called before a show take effect on that show.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * context must be non-null, because setup force-unwraps it while inflating.
 */
open class MenuPopupWindow(private var context: Context?, popupView: View?,
                      width: Int, height: Int, items: Array<String>?) : PopupWindow(popupView, width, height) {

    private var items: Array<String>?
    private var anchor: View? = null
    /**
     * Stays -1 until a row is tapped.
     */
    private var selectedIndex = -1
    private var inflater: LayoutInflater? = null
    private var listener: OnMenuItemSelectedListener? = null
    private var cancelable = true
    /**
     * Both start at -1, which equals MATCH_PARENT when buildItems applies them as the content
     * view's layout params.
     */
    private var popupWidth = -1
    private var popupHeight = -1
    /**
     * Only decides row text alignment in buildItems: START aligns left, MIDDLE centres and END
     * aligns right.
     */
    private var ellipsize = TextUtils.TruncateAt.START
    /**
     * Defaults to 1, so the second row is marked unless setCheckedIndex changes it. An index
     * outside the items marks no row.
     */
    private var checkedIndex = 1
    private var title = ""


    init {
        this.items = items
        setup(context, items)
    }

    /**
     * Inflates popup_menu as the content view, so buildItems does not need to inflate one.
     */
    companion object Factory {
        fun create(context: Context, width: Int, height: Int, items: Array<String>): MenuPopupWindow {
            val contentView: View = LayoutInflater.from(context).inflate(R.layout.popup_menu, null)
            return MenuPopupWindow(context, contentView, width, height, items)
        }
    }

    fun setup(context: Context?, items: Array<String>?) {
        setFocusable(true)
        setOutsideTouchable(true)
        setClippingEnabled(false)
        context?.apply {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg))
        }
        this.context = context
        this.items = items

        inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    // builds the title, the close button and one row per item.
    @SuppressLint("UseCompatLoadingForDrawables")
    fun buildItems() {

        // Builds nothing without a non-empty list, a context and an anchor. In that case the popup
        // shows whatever content it already holds.
        if (items == null || items!!.size == 0 || context == null || anchor == null) {
            return
        }

        val inflater: LayoutInflater = LayoutInflater.from(context!!)
        // Inflates the content view only when none was passed to the constructor.
        if (getContentView() == null) {
            setContentView(inflater.inflate(R.layout.popup_menu, null))
        }

        // set popup size
        getContentView().setLayoutParams(ViewGroup.LayoutParams(popupWidth, popupHeight))

        val layout: LinearLayout = getContentView().findViewById<LinearLayout>(R.id.menu_container)
        getContentView().findViewById<TextView>(R.id.menu_title).text = title
        getContentView().findViewById<View>(R.id.menu_close).setOnClickListener {
            view -> dismissOnClick(view)
        }

        // remove old items then rebuild
        layout.removeAllViews()

        // Each row is added with rowParams: full width and menu_item_height pixels tall.
        val rowHeight = context!!.getResources().getDimensionPixelSize(R.dimen.menu_item_height)

        val rowParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
        // Rows are inflated fresh on every show, so alignment rules and check marks never carry
        // over from an earlier build.
        for (i in items!!.indices) {
            val itemView = this.inflater!!.inflate(R.layout.popup_menu_item, null)
            val itemTextView = itemView.findViewById<TextView>(R.id.item_text)
            val itemCheckView = itemView.findViewById<ImageView>(R.id.item_check)

            val params = itemTextView.layoutParams as RelativeLayout.LayoutParams
            when (ellipsize) {
                TextUtils.TruncateAt.MIDDLE -> params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                TextUtils.TruncateAt.END -> params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                TextUtils.TruncateAt.START -> params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                else -> params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            itemTextView.layoutParams = params

            itemTextView.text = items!![i]
            itemTextView.contentDescription = items!![i]
            if (checkedIndex == i) {
                itemCheckView.isSelected = true
            }
            // Each row captures its own index, so the listener receives that row's position.
            itemView.setOnClickListener{
                view -> onItemClick(i, view)
            }
            layout.addView(itemView, rowParams)
        }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    /**
     * Dismisses before notifying, so the listener runs with the popup already closed and can show
     * it again.
     */
    private fun onItemClick(position: Int, view: View) {
        view.isSelected = true
        selectedIndex = position
        dismiss()
        listener?.onItemSelected(position)
    }

    public fun setCheckedIndex(k: Int) {
        checkedIndex = k
    }

    public fun setListener(listener: OnMenuItemSelectedListener) {
        this.listener = listener
    }

    fun setTitle(title: String){
        this.title = title
    }

    public fun setPopupHeight(height: Int) {
        this.popupHeight = height
    }

    public fun setPopupWidth(width: Int) {
        this.popupWidth = width
    }

    /**
     * Every show override stores the anchor first, because buildItems returns early without one.
     */
    override public fun showAsDropDown(anchor: View) {
        this.anchor = anchor
        buildItems()
        super.showAsDropDown(anchor)
    }

    override public fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        this.anchor = parent
        buildItems()
        super.showAtLocation(parent, gravity, x, y)
    }

    override public fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        this.anchor = anchor
        buildItems()
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
