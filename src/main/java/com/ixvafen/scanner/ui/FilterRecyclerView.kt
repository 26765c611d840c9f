/*
 * Shows a horizontal strip of filter thumbnails where at most one row is marked selected. setItems
 * installs a fresh layout manager and adapter. updateImageAt gives every item the same scaled
 * bitmap and moves the selection. The adapter's selectedPosition is state that all of its view
 * holders share: binding, clicks and updateImageAt all read or write it, and each item's selected
 * flag is kept in step so that rebinding redraws the right row. Each click is passed to the
 * FilterClickListener.
 */
package com.ixvafen.scanner.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FilterItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.BaseAdapter
import app.core.BaseViewHolder
import app.core.BitmapUtils
import app.core.DensityUtils

class FilterRecyclerView: RecyclerView {

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {

    }

    /**
     * Each call builds a new layout manager and adapter, so any recorded selectedPosition starts
     * again at -1.
     */
    fun setItems(items: ArrayList<FilterItemData>, listener: FilterClickListener?) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = FilterAdapter(context, listener).apply {
            setData(items)
        }
        this.adapter = adapter
    }

    fun notifyDataChanged() {
        this.adapter?.notifyDataSetChanged()
    }

    fun updateImageAt(imagePath: String, selectedPosition: Int) {
        // The bitmap is loaded at 72dp on each side; if loading gives null, the list is left
        // unchanged.
        val bitmap = BitmapUtils.loadBitmap(imagePath, DensityUtils.dp2px(72f), DensityUtils.dp2px(72f)) ?: return
        if (this.adapter != null) {
            val adapter = this.adapter as FilterAdapter
            // The map changes each existing item in place and returns those same objects, so every
            // row shares one bitmap and starts unselected.
            val newItems = adapter.sameItems.map {
                it.bitmap = bitmap
                it.selected = false
                it
            }
            // Example: with five items and selectedPosition 2, only item 2 ends up with selected
            // true, and the adapter records 2.
            newItems[selectedPosition].selected = true
            adapter.selectedPosition = selectedPosition
            adapter.clearItems()
            adapter.setData(newItems)
            adapter.notifyDataSetChanged()
        }
    }

    class FilterAdapter(context: Context, private val itemClickListener: FilterClickListener?) : BaseAdapter<FilterItemData>(context) {

        /**
         * A value of -1 means no row is selected yet; otherwise it is the adapter position of the
         * selected row.
         */
        var selectedPosition = -1

        init {
            layoutRes = R.layout.item_filter
        }

        override fun onCreateHolder(viewType: Int, view: View): BaseViewHolder<FilterItemData> {
            return FilterViewHolder(view, itemClickListener)
        }
    }

    class FilterViewHolder(itemView: View, private val listener: FilterClickListener?) : BaseViewHolder<FilterItemData>(itemView) {
        val filterItemView = getView<FilterItemView>(R.id.item)
        /**
         * Holds this holder's running fill coroutine so that the next bind can cancel it.
         */
        private var fillJob: Job? = null

        override fun onBindData(data: FilterItemData, position: Int) {
            val adapter = this.adapter as FilterAdapter
            // The first bound item flagged selected becomes the selection only when none is
            // recorded. Example: with selectedPosition -1, binding row 3 whose item is selected
            // sets it to 3.
            if (adapter.selectedPosition == -1 && data.selected) {
                (this.adapter as FilterAdapter).selectedPosition = position
            }
            // The tag carries the bound position, which handleClick reads as the clicked row.
            filterItemView.tag = position
            filterItemView.setOnClickListener { view ->
                handleClick(data, filterItemView, view)
            }
            filterItemView.isSelected = data.selected
            // fillView runs on Dispatchers.IO, off the main thread.
            // A rebind cancels the fill of the item bound before, so it cannot show over this one.
            fillJob?.cancel()
            fillJob = CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    filterItemView.fillView(data.index, data.bitmap)
                }
            }
        }

        /**
         * Clears the old row's flag and refreshes it, reports the click, then marks the clicked
         * row selected both in its view and in its item.
         */
        private fun handleClick(data: FilterItemData, view: FilterItemView, clickView: View) {
            val adapter = this.adapter as FilterAdapter
            val selectedPosition = adapter.selectedPosition

            // Deselect the previous item before selecting the clicked one
            if (selectedPosition != -1) {
                val selectedItem = adapter.getItem(selectedPosition) as FilterItemData

                selectedItem.selected = false
                adapter.notifyItemChanged(selectedPosition)
                // The listener receives data.index rather than the adapter position. It runs only
                // when a previous selection exists, and alreadySelected is true when that row is
                // the one clicked.
                listener?.onItemSelected(data.index, clickView, selectedPosition == (clickView.tag as Int))
            }
            view.isSelected = true
            (this.adapter as FilterAdapter).selectedPosition = clickView.tag as Int
            val clickedItem = (this.adapter as FilterAdapter).getItem((this.adapter as FilterAdapter).selectedPosition) as FilterItemData
            clickedItem.selected = true
            (this.adapter as FilterAdapter).notifyItemChanged((this.adapter as FilterAdapter).selectedPosition)
        }
    }

    interface FilterClickListener {
        fun onItemSelected(position: Int, view: View, alreadySelected: Boolean)
    }
}
