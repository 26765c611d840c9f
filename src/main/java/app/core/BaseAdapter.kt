/*
 * Backs a RecyclerView with an internal list. onCreateViewHolder inflates layoutRes, asks the
 * subclass for a holder and links the holder back to this adapter; onBindViewHolder then hands
 * each row's item and position to the holder.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView adapter over a list, one layout (layoutRes) for every row. */
abstract class BaseAdapter<T>(val context: Context) : RecyclerView.Adapter<BaseViewHolder<T>>() {
    /**
     * Must be set to a real layout before the first row is created, since 0 names no layout.
     */
    var layoutRes: Int = 0
    private val items = ArrayList<T>()

    /** A copy of the items. */
    val sameItems: List<T> get() = ArrayList(items)

    /**
     * Appends rather than replaces and does not notify the list; callers clear and notify
     * themselves.
     */
    fun setData(data: List<T>) { items.addAll(data) }
    fun clearItems() = items.clear()
    fun getItem(position: Int): T = items[position]
    override fun getItemCount() = items.size

    abstract fun onCreateHolder(viewType: Int, view: View): BaseViewHolder<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> =
        onCreateHolder(viewType, LayoutInflater.from(context).inflate(layoutRes, parent, false)).also { it.adapter = this }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) = holder.onBindData(items[position], position)
}

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var adapter: BaseAdapter<T>? = null
    fun <V : View> getView(id: Int): V = itemView.findViewById(id)
    abstract fun onBindData(data: T, position: Int)
}
