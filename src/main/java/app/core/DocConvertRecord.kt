package app.core

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.docconvert.DocConvertActionActivity
import com.ixvafen.scanner.docconvert.DocumentViewerActivity
import com.ixvafen.scanner.ui.home.document.model.DocumentBean
import java.io.File


/** Rows of converted files; in select mode a tap toggles the row. */
class DocConvertAdapter(private val context: Context, list: List<DocumentBean>, undone: Boolean) :
    RecyclerView.Adapter<DocConvertAdapter.Holder>() {

    interface Listener {
        fun isSingleSelect(): Boolean
        fun onItemClick(document: DocumentBean, clickType: Int)
        fun onSelectionChanged(selectList: List<DocumentBean>, itemClickType: Int, clickType: Int)
        fun onTabShown(position: Int, selectState: Int)
    }

    private val items = ArrayList(list)
    private var listener: Listener? = null
    /** 1: a tap opens the file; 2: a tap selects it. */
    private var selectMode = if (list.any { it.isChecked }) 2 else 1

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val check: ImageView = view.findViewById(R.id.check)
    }

    fun setListener(listener: Listener) { this.listener = listener; if (!listener.isSingleSelect()) selectMode = 2 }
    fun scrollTo(position: Int, jumpWay: String) { if (jumpWay != "selectIcon" && position in items.indices) items[position].isChecked = true }
    fun selectedList(): List<DocumentBean> = items.filter { it.isChecked }
    fun unsupportedDocuments(): List<DocumentBean> = selectedList().filter { !File(it.path()).isFile }
    fun setSelectMode(mode: Int) { selectMode = mode }
    fun clearSelection() = items.forEach { it.isChecked = false }
    fun selectAll() = items.forEach { it.isChecked = true }
    fun updateData(list: List<DocumentBean>, undone: Boolean) { items.clear(); items.addAll(list); notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_select_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = items[position]
        holder.icon.setImageResource(iconOf(bean.fileType()))
        holder.title.text = bean.name() + "  " + DateFormat.format("yyyy-MM-dd HH:mm", bean.time)
        holder.check.visibility = if (selectMode == 2) View.VISIBLE else View.GONE
        holder.check.setImageResource(if (bean.isChecked) R.drawable.icon_selected else R.drawable.icon_unselected)
        holder.itemView.setOnClickListener {
            if (selectMode == 2) {
                bean.isChecked = !bean.isChecked
                notifyItemChanged(holder.adapterPosition)
                listener?.onSelectionChanged(selectedList(), 2, 1)
            } else {
                listener?.onItemClick(bean, 1)
            }
        }
    }

    companion object {
        fun iconOf(type: String) = when (type) {
            "pdf" -> R.drawable.ic_file_pdf
            "doc", "docx" -> R.drawable.ic_file_word
            "ppt", "pptx" -> R.drawable.ic_file_ppt
            else -> R.drawable.ic_file_image
        }
    }
}

/** A page of the conversion record: the list of its files. */
abstract class BaseListFragment : Fragment(), DocConvertAdapter.Listener {
    private var items = ArrayList<DocumentBean>()
    private var adapter: DocConvertAdapter? = null

    abstract fun loadItems(): ArrayList<DocumentBean>

    protected open val finishState = 0
    protected open val dirPath: String? get() = null

    fun setItems(list: ArrayList<DocumentBean>) { items = list; adapter?.updateData(list, finishState == 1) }

    /** Opens the selection screen for this page's files. */
    fun toggleSelect() {
        if (items.isNotEmpty()) DocConvertActionActivity.launch(requireContext(), finishState, items, 0, "selectIcon", dirPath)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = DocConvertAdapter(context, items, finishState == 1).also { it.setListener(this@BaseListFragment); this@BaseListFragment.adapter = it }
        }

    override fun isSingleSelect() = true
    override fun onItemClick(document: DocumentBean, clickType: Int) {
        val path = document.path()
        if (DocumentViewerActivity.isSupportedFile(path)) DocumentViewerActivity.startDocumentViewer(requireContext(), path)
        else FileOpener.openFile(path, requireContext())
    }
    override fun onSelectionChanged(selectList: List<DocumentBean>, itemClickType: Int, clickType: Int) {}
    override fun onTabShown(position: Int, selectState: Int) {}
}

/** Finished conversions: the files of the output folder (or of the given folder), newest first. */
class DocConvertFinishedFragment : BaseListFragment() {
    override val dirPath: String? get() = arguments?.getString("KEY_DIR_PATH")

    override fun loadItems(): ArrayList<DocumentBean> {
        return ArrayList(FileFactory.listDocuments(File(dirPath ?: FileFactory.getOutputDir()), false).map { DocumentBean(it.path, it.lastModified()) })
    }

    companion object {
        @JvmStatic
        fun newInstance(dirPath: String?) = DocConvertFinishedFragment().apply { arguments = Bundle().apply { putString("KEY_DIR_PATH", dirPath) } }
    }
}

/** Unfinished conversions: the conversions run in-process and end before the screen is left, so none stay unfinished. */
class DocConvertUnfinishedFragment : BaseListFragment() {
    override val finishState = 1
    override fun loadItems() = ArrayList<DocumentBean>()
}
