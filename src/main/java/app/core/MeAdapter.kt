package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

/** One row of the me page: icon, title (its string id), and a tag icon (tagActive for VIP users). */
data class MeItem(val icon: Int, val id: Int, val tag: Int, val tagActive: Int = -1)

/** The rows of the me page; a tap goes to the listener with the row's position. */
class MeAdapter(private val context: Context, private val items: List<MeItem>) : BaseAdapter() {

    interface Listener {
        fun onItemClick(position: Int)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_home_me, parent, false)
        val item = items[position]
        view.findViewById<ImageView>(R.id.me_item_icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.me_item_title).setText(item.id)
        val tagView = view.findViewById<ImageView>(R.id.me_item_tag)
        val tag = if (item.tagActive != -1 && VipServiceProvider().isVip()) item.tagActive else item.tag
        tagView.visibility = if (tag == -1) View.GONE else View.VISIBLE
        if (tag != -1) tagView.setImageResource(tag)
        view.setOnClickListener { listener?.onItemClick(position) }
        return view
    }
}
