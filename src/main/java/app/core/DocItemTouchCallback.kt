/*
 * Lets ItemTouchHelper reorder DocumentAdapter pages by drag. Each accepted step of a drag calls
 * adapter.moveItem, which marks the order as changed. Swiping is off.
 */
package app.core

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Long-press drag that reorders the pages of a DocumentAdapter; off until setDragEnabled(true). */
class DocItemTouchCallback(private val adapter: DocumentAdapter) : ItemTouchHelper.Callback() {

    private var dragEnabled = false

    fun setDragEnabled(enabled: Boolean) { dragEnabled = enabled }

    override fun isLongPressDragEnabled(): Boolean = dragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // The add tile gets no flags, so it can never be picked up.
        if (adapter.isAddTile(viewHolder.adapterPosition)) return 0
        // A grid lets a page travel sideways between columns, while a linear list allows only up
        // and down.
        val dirs = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dirs, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // Refusing keeps pages from being dropped onto the add tile, so the tile stays after the
        // last page.
        if (adapter.isAddTile(from) || adapter.isAddTile(to)) return false
        adapter.moveItem(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
