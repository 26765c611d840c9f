package app.core

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.camera.ui.view.ScenesSelectRecyclerView

/**
 * The scene names of the capture screen's carousel (null entries are the blank padding at both
 * ends). Selecting an item centres it and reports it.
 */
class ScenesAdapter(
    private val context: Context,
    private val recyclerView: ScenesSelectRecyclerView,
    private val listener: OnSceneSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnSceneSelectedListener {
        fun onSceneSelected(position: Int, name: String?)
    }

    private var data: List<String?> = emptyList()
    var currentIndex = -1
        private set

    fun setData(list: List<String?>) {
        data = list
    }

    fun getItem(position: Int): String? = data.getOrNull(position)

    /** Centres the item; with notify the listener hears of it. Padding items are not selected. */
    @JvmOverloads
    fun selectItem(position: Int, item: String?, notify: Boolean = true) {
        if (item == null) return
        recyclerView.scrollToCenter(position, true)
        scrollToItem(position)
        if (notify) listener.onSceneSelected(position, item)
    }

    /** Marks the item as the current one. */
    fun scrollToItem(position: Int) {
        currentIndex = position
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(DensityUtils.dp2px(56f), ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            textSize = 13f
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as TextView
        text.text = getItem(position) ?: ""
        text.isSelected = position == currentIndex
        text.setTextColor(if (position == currentIndex) 0xFFFFD24D.toInt() else 0xFFFFFFFF.toInt())
        text.setOnClickListener { selectItem(holder.adapterPosition, getItem(holder.adapterPosition)) }
    }
}
