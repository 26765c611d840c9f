/*
 * Keeps the pages in its own list, which setData replaces and which dataList, sortedList and
 * selectedPaths all read. The add tile is not in that list: it is the position just past the last
 * page, so isAddTile, getItemViewType and DocItemTouchCallback all test a position against
 * data.size. Selection and drag reorder edit the beans in place and notify only the rows that
 * changed.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixvafen.scanner.model.ImageBean
import java.io.File

/**
 * The page grid of a document. Mode 0 shows the pages and, when adding is enabled, an add tile
 * after them (camera); mode 1 is selection: a check mark per page, pages can be dragged, and the
 * add tile joins the selected pages.
 */
class DocumentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks to the screen. onAddClick gets true when the tap came in selection mode.
     */
    interface OnItemListener {
        fun onItemSelectChanged(bean: ImageBean)
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
        fun onAddClick(result: Boolean)
    }

    private val data = ArrayList<ImageBean>()
    private var listener: OnItemListener? = null
    private var mode = 0
    private var addEnabled = true
    /**
     * Set by moveItem and cleared by setData, so isSortChanged tells whether a drag happened since
     * the last load.
     */
    private var sortChanged = false

    fun setOnItemListener(l: OnItemListener) { listener = l }

    fun setData(list: List<ImageBean>) {
        data.clear()
        data.addAll(list)
        sortChanged = false
        notifyDataSetChanged()
    }

    fun dataList(): ArrayList<ImageBean> = data

    fun selectedPaths(): ArrayList<String> = ArrayList(data.filter { it.isSelect }.map { it.imgPath })

    fun selectMode(): Int = mode

    fun changeMode(newMode: Int) { mode = newMode }

    fun setAddEnabled(enabled: Boolean) {
        addEnabled = enabled
        notifyDataSetChanged()
    }

    fun selectAll(select: Boolean) {
        data.forEach { it.isSelect = select }
        notifyDataSetChanged()
    }

    fun setItemSelected(position: Int, select: Boolean) {
        val bean = data.getOrNull(position) ?: return
        bean.isSelect = select
        notifyItemChanged(position)
        listener?.onItemSelectChanged(bean)
    }

    fun removeItem(index: Int) {
        if (index !in data.indices) return
        data.removeAt(index)
        notifyItemRemoved(index)
        // Rebinds the rows after the gap so they show their new positions. For example, with five
        // pages and the add tile, removing index 2 leaves five rows and rebinds positions 2 to 4.
        notifyItemRangeChanged(index, itemCount - index)
    }

    fun isAddTile(position: Int) = position >= data.size

    /** Moves a page while it is dragged; the new order is kept by the page on leaving. */
    fun moveItem(from: Int, to: Int) {
        // Removes and then inserts at to, so [A,B,C,D] with from 0 and to 2 gives [B,C,A,D], the
        // same shift that notifyItemMoved describes.
        data.add(to, data.removeAt(from))
        sortChanged = true
        notifyItemMoved(from, to)
    }

    fun isSortChanged(): Boolean = sortChanged

    fun sortedList(): List<ImageBean> = data

    /**
     * There is no add tile while there are no pages, so an empty document shows an empty grid.
     */
    override fun getItemCount(): Int = data.size + if (addEnabled && data.isNotEmpty()) 1 else 0

    override fun getItemViewType(position: Int): Int = if (isAddTile(position)) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.item_document_add else R.layout.item_document_image
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (isAddTile(position)) {
            view.setOnClickListener { listener?.onAddClick(mode == 1) }
            return
        }
        val bean = data[position]
        val image = view.findViewById<ImageView>(R.id.doc_image)
        // A page edited in place keeps its path, so the tile is decoded from the file each time.
        Glide.with(image).load(File(bean.imgPath)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(image)
        view.findViewById<View>(R.id.doc_ocr_tag).visibility =
            if (bean.showOcrTag || bean.isShowTransTag) View.VISIBLE else View.GONE
        val check = view.findViewById<ImageView>(R.id.doc_check)
        check.visibility = if (mode == 1) View.VISIBLE else View.GONE
        check.isSelected = bean.isSelect
        // adapterPosition is read at tap time, so a holder bound before a move or removal still
        // reports its current row.
        view.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
        view.setOnLongClickListener {
            // In selection mode the long click is left unhandled and the listener is not told.
            if (mode == 1) return@setOnLongClickListener false
            listener?.onItemLongClick(holder.adapterPosition)
            true
        }
    }
}
