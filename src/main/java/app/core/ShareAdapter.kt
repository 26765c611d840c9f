/*
 * Keeps its own copy of the share images and a running count of the checked ones. setItems
 * recounts that number from the list. Each tap flips one item, moves the count by one and passes
 * the new count to onChange.
 */
package app.core

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File

/** Thumbnails of a share sheet; a tap checks or unchecks one and reports how many are checked. */
class ShareAdapter(
    private val activity: Activity,
    private var checkedCount: Int,
    private val onChange: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<ShareImageItem>()

    fun setItems(list: List<ShareImageItem>) {
        items.clear()
        items.addAll(list)
        // This replaces the count given to the constructor, which only holds until the first
        // setItems call.
        checkedCount = items.count { it.checked }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_share_image, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.share_image)
        Glide.with(image).load(File(item.path)).into(image)
        holder.itemView.findViewById<ImageView>(R.id.share_check).isSelected = item.checked
        // Flips the item captured when the row was bound.
        holder.itemView.setOnClickListener {
            item.checked = !item.checked
            checkedCount += if (item.checked) 1 else -1
            // Rebinds only the tapped row, so its check mark follows the new state.
            notifyItemChanged(holder.adapterPosition)
            onChange(checkedCount)
        }
    }
}
