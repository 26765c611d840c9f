/*
 * Loads folder contents off the main thread and shows them as pickable files. FileSelectPresenter
 * lists a folder on Dispatchers.IO, turns each entry into a FileBean and hands the list back on
 * the main thread to the attached FileSelectView. FileAdapter then shows those beans and keeps the
 * picked ones. attachView must come before a load, because results that arrive with no view
 * attached are dropped.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

interface FileSelectView {
    fun showLoading()
    fun hideLoading()
    fun onFilesLoaded(dirFile: File, fileList: List<FileBean>)
    fun onQqFilesLoaded(dirFile: File, fileList: List<FileBean>)
    fun onWeChatFilesLoaded(dirFile: File, fileList: List<FileBean>)
}

/** Lists folders for the file picker: sub-folders and the files of the wanted type. */
class FileSelectPresenter {
    private var view: FileSelectView? = null
    /**
     * This scope uses the main dispatcher, so each load resumes on the main thread, where the view
     * callbacks run.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun attachView(view: FileSelectView) { this.view = view }
    fun detachView() { view = null }

    private fun list(dir: File, type: String, withDirs: Boolean): List<FileBean> {
        val exts = FileTypes.extensionsOf(type)
        // Hidden entries are skipped, and with an empty extension set every file passes. Sorting
        // puts folders first (false sorts before true), then orders names ignoring case.
        return (dir.listFiles() ?: emptyArray()).filter { !it.isHidden && ((withDirs && it.isDirectory) || (it.isFile && (exts.isEmpty() || it.extension.lowercase() in exts))) }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            .map { FileBean(it.isDirectory, it.path, it.nameWithoutExtension, it.length(), it.lastModified(), if (it.isDirectory) "" else it.extension) }
    }

    /** A folder (the storage root when dirPath is null); filter false lists every file. */
    fun loadDirectory(dirPath: String?, type: String, filter: Boolean) {
        val dir = File(dirPath ?: FileFactory.sdcardPath())
        view?.showLoading()
        scope.launch {
            val files = withContext(Dispatchers.IO) { list(dir, if (filter) type else "", true) }
            // The view is read again after the IO step, so a view detached in the meantime gets
            // neither call.
            view?.hideLoading()
            view?.onFilesLoaded(dir, files)
        }
    }

    /** The files of a receive folder (QQ or WeChat, told by its title), without sub-folders. */
    fun loadFolder(dirPath: String, type: String, title: String) {
        val dir = File(dirPath)
        scope.launch {
            // walkTopDown yields the folder itself and every nested folder. The files of all of
            // them are flattened into one list with no folder rows, and no loading calls are made
            // here.
            val files = withContext(Dispatchers.IO) { dir.walkTopDown().filter { it.isDirectory }.flatMap { list(it, type, false) }.toList() }
            // Only a title equal to "QQ" goes to onQqFilesLoaded; any other title is reported as
            // WeChat.
            if (title == "QQ") view?.onQqFilesLoaded(dir, files) else view?.onWeChatFilesLoaded(dir, files)
        }
    }
}

/** Rows of the file picker. With more than one to pick, a tap on a file toggles it (up to maxSelected, files up to limitSize bytes when set). */
class FileAdapter(private val maxSelected: Int, private val limitSize: Long) : RecyclerView.Adapter<FileAdapter.Holder>() {
    private var data: List<FileBean> = emptyList()
    /**
     * This is a linked set, so getSelectedFiles returns files in the order they were picked.
     */
    private val selected = LinkedHashSet<FileBean>()
    private var itemClick: ((FileBean, Int) -> Unit)? = null
    private var selectionChanged: ((FileBean, Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val check: ImageView = view.findViewById(R.id.check)
    }

    /**
     * Copies the list and makes no notify call, so the caller must refresh the rows.
     */
    fun setData(list: List<FileBean>) { data = ArrayList(list) }
    fun getSelectedFiles(): ArrayList<FileBean> = ArrayList(selected)
    fun setOnItemClickListener(listener: (FileBean, Int) -> Unit) { itemClick = listener }
    fun setOnSelectionChangedListener(listener: (FileBean, Int) -> Unit) { selectionChanged = listener }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val file = data[position]
        holder.title.text = if (file.isDir) file.fileName else file.fileName + "." + file.suffix
        holder.icon.setImageResource(if (file.isDir) R.drawable.ic_folder else DocConvertAdapter.iconOf(file.suffix.lowercase()))
        // Folders, and any list that allows at most one pick, show no check mark and pass taps to
        // itemClick.
        holder.check.visibility = if (file.isDir || maxSelected <= 1) View.GONE else View.VISIBLE
        holder.check.setImageResource(if (file in selected) R.drawable.icon_selected else R.drawable.icon_unselected)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (file.isDir || maxSelected <= 1) { itemClick?.invoke(file, pos); return@setOnClickListener }
            val context = holder.itemView.context
            when {
                // The checks run in this order, so a picked file can always be unpicked, even when
                // the list is full.
                file in selected -> selected.remove(file)
                // The shown limit is in whole megabytes by integer division, so a limit of 1572864
                // bytes shows 1M.
                limitSize > 0 && file.fileSize > limitSize -> { ToastUtils.show(context, "文件超过${limitSize / 1048576}M"); return@setOnClickListener }
                selected.size >= maxSelected -> { ToastUtils.show(context, "最多选择${maxSelected}个文件"); return@setOnClickListener }
                else -> selected.add(file)
            }
            notifyItemChanged(pos)
            selectionChanged?.invoke(file, pos)
        }
    }
}
