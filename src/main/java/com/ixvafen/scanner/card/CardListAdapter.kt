/*
 * A ListAdapter of conversion cards: the given DiffUtil callback decides which rows change when a
 * new list is submitted, each row shows its item's icon and title, and taps go to the last
 * listener set.
 */
package com.ixvafen.scanner.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.core.ConvertItem
import com.ixvafen.scanner.R

/** Grid of conversion cards (icon above title); a tap hands on the position and title. */
class CardListAdapter(diff: DiffUtil.ItemCallback<ConvertItem>) : ListAdapter<ConvertItem, CardListAdapter.Holder>(diff) {
    private var listener: ((Int, String) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
    }

    fun setOnItemClickListener(listener: (Int, String) -> Unit) { this.listener = listener }

    /**
     * Every card takes one grid span, whatever the position.
     */
    fun getSpanSize(position: Int) = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_convert_card, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title
        // The position is read at tap time, so it follows later moves, while the title is the one
        // bound here; with no listener set the tap does nothing.
        holder.itemView.setOnClickListener { listener?.invoke(holder.adapterPosition, item.title) }
    }
}
