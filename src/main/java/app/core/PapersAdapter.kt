/*
 * Lists card types for selection with ListAdapter diffing. Items are matched by scene and compared
 * by equality. select and a row tap share one path: store the choice, redraw all rows so only the
 * equal item shows as selected, then notify the listener.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The card types of the papers list; a tap selects one and reports it. */
class PapersAdapter(private val listener: OnPaperSelectedListener, private val context: Context) :
    ListAdapter<CardType, PapersAdapter.Holder>(object : DiffUtil.ItemCallback<CardType>() {
        /**
         * Two entries with the same scene count as the same row even if other fields differ.
         */
        override fun areItemsTheSame(a: CardType, b: CardType) = a.scene == b.scene
        override fun areContentsTheSame(a: CardType, b: CardType) = a == b
    }) {

    interface OnPaperSelectedListener {
        fun onPaperSelected(papersBean: CardType)
    }

    class Holder(val binding: PapersItemBinding) : RecyclerView.ViewHolder(binding.root)

    private var selected: CardType? = null

    /** Marks the paper as selected and reports it, as a tap does; null selects nothing. */
    fun select(paper: CardType?) {
        if (paper == null) return
        selected = paper
        // Redraws all rows, because the previous selection's row must clear as well.
        notifyDataSetChanged()
        listener.onPaperSelected(paper)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.papers_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val paper = getItem(position)
        holder.binding.setPaper(paper)
        // Compares by equality, so an equal CardType instance also shows as selected.
        holder.binding.setSelected(paper == selected)
        // Reports the paper again even if it is already the selected one.
        holder.itemView.setOnClickListener { select(paper) }
    }
}
