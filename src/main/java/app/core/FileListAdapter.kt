/*
 * Shows FileItem rows by name and modifyTime and reports a tapped row's path to the single
 * OnFileSelectedListener.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of files (name and time); a tap hands the file's path to the listener. */
class FileListAdapter(private val items: List<FileItem>) : RecyclerView.Adapter<FileListAdapter.Holder>() {

    interface OnFileSelectedListener {
        fun onFileSelected(path: String)
    }

    private var listener: OnFileSelectedListener? = null

    /**
     * Passing null stops tap reports without any rebinding.
     */
    fun setOnFileSelectedListener(listener: OnFileSelectedListener?) {
        this.listener = listener
    }

    /**
     * Looks up both text views once per inflated row, so binding only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.file_name)
        val time: TextView = view.findViewById(R.id.file_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_file_record, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // modifyTime is empty unless the FileItem was built with the row constructor that sets it.
        holder.time.text = item.modifyTime
        holder.itemView.setOnClickListener { listener?.onFileSelected(item.path) }
    }
}
