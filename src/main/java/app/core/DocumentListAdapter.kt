/*
 * Binds each FileItem row by reading its folder on disk at bind time: the page images found there
 * give the cover and, for documents, the page count. The list is held as given, so rows show
 * whatever the caller's list holds when they are rebound.
 */
package app.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File

/**
 * Rows of a folder listing over the caller's own list (the caller notifies on changes). A tap
 * reports the entry's path to either listener form.
 */
class DocumentListAdapter(private val items: List<FileItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onSelectionChanged(selectList: MutableList<FileItem>, i: Int, isDocumentDir: FileItem)
        fun openFile(filePath: String)
        fun onItemsChanged(i: Int, i1: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(path: String)
    }

    private var listener: Listener? = null
    private var clickListener: OnItemClickListener? = null

    fun setListener(l: Listener) { listener = l }

    fun setOnItemClickListener(l: OnItemClickListener) { clickListener = l }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_document_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // listFiles gives null when the path is not a readable folder, which leads to the folder
        // icon and a count of 0. The suffix test is case-sensitive, so .PNG or .jpeg files are not
        // counted.
        val pages = File(item.path).listFiles { f -> f.name.endsWith(".png") || f.name.endsWith(".jpg") }
        val icon = holder.itemView.findViewById<ImageView>(R.id.doc_list_icon)
        // A document shows its first page; a folder without pages shows the folder mark.
        val cover = pages?.minByOrNull { it.lastModified() }
        if (cover != null) Glide.with(icon).load(cover).into(icon) else icon.setImageResource(R.drawable.ic_folder)
        holder.itemView.findViewById<TextView>(R.id.doc_list_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.doc_list_count).text =
            if (item.isDocument) holder.itemView.context.getString(R.string.doc_page_count, pages?.size ?: 0) else ""
        // Both listener forms get the same path, openFile first, and either may be unset.
        holder.itemView.setOnClickListener {
            listener?.openFile(item.path)
            clickListener?.onItemClick(item.path)
        }
    }
}
