/*
 * Browses the documents root as a list of folders. currentDir holds the folder shown, and refresh
 * rereads it on every resume and navigation, rebuilding the title, the empty view and the adapter.
 * A tap descends into the folder or opens it as a document, back climbs one level until the root,
 * and a long press starts the move screen.
 */
package com.ixvafen.scanner.home

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseFragment
import app.core.FileFactory
import app.core.PageName
import com.bumptech.glide.Glide
import com.ixvafen.scanner.R
import com.ixvafen.scanner.home.document.DocSearchActivity
import com.ixvafen.scanner.home.document.DocumentActivity
import com.ixvafen.scanner.home.document.XmbDocumentMoveActivity
import java.io.File

/**
 * Home page 0: the folders of the documents root, newest first. A folder holding folders opens
 * in place; any other folder is a document and opens in DocumentActivity.
 */
class HomeFileFragment : BaseFragment() {

    /**
     * Null means the documents root; dir() resolves it on each call.
     */
    private var currentDir: File? = null
    private var list: RecyclerView? = null
    private var titleView: TextView? = null
    private var emptyView: View? = null

    override fun getPageName() = PageName.FILE_PAGE.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_file, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView = view.findViewById(R.id.file_title)
        emptyView = view.findViewById(R.id.file_empty)
        list = view.findViewById<RecyclerView>(R.id.file_list).apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        view.findViewById<View>(R.id.file_search).setOnClickListener {
            DocSearchActivity.launch(it.context, dir().absolutePath, getPageName())
        }
    }

    override fun onResume() {
        super.onResume()
        // Rereading on resume picks up changes made on other screens, such as a move started by
        // the long press.
        refresh()
    }

    private fun dir() = currentDir ?: File(FileFactory.getRootPath())

    private fun refresh() {
        // Before the view exists nothing is read, but openSubDirectory still keeps currentDir and
        // the next onResume shows it.
        val recycler = list ?: return
        val root = File(FileFactory.getRootPath())
        // The root gets the fixed all-documents title, any other folder its own name.
        titleView?.text = if (dir() == root) getString(R.string.home_all_doc) else dir().name
        val folders = FileFactory.listDocuments(dir(), true)
        emptyView?.visibility = if (folders.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter each time, so the whole list is rebuilt rather than diffed.
        recycler.adapter = FolderAdapter(folders)
    }

    /** Shows the given folder (opened from outside, e.g. after an import). */
    fun openSubDirectory(path: String) {
        currentDir = File(path)
        refresh()
    }

    /** Back on this page: up one folder; at the root home leaves for the launcher as on its other pages. */
    fun navigateUp() {
        val root = File(FileFactory.getRootPath())
        // Going up stops at the root or at a folder with no parent; from there back is handed to
        // the activity.
        if (dir() != root && dir().parentFile != null) {
            currentDir = dir().parentFile
            refresh()
        } else {
            (activity as? HomeActivity)?.goToLauncher()
        }
    }

    private fun open(folder: File) {
        // A folder whose own listing is not empty is browsed in place; an empty listing makes it a
        // document.
        if (FileFactory.listDocuments(folder, true).isNotEmpty()) {
            openSubDirectory(folder.absolutePath)
        } else {
            DocumentActivity.start(requireContext(), folder.absolutePath, getPageName())
        }
    }

    private inner class FolderAdapter(val folders: List<File>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = folders.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_file, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = folders[position]
            val v = holder.itemView
            // Only jpg, jpeg and png files count, matched case-insensitively; sorting by name
            // makes the alphabetically first image the thumbnail, and a folder that cannot be
            // listed counts as holding none.
            val images = folder.listFiles { f -> f.isFile && f.extension.lowercase() in setOf("jpg", "jpeg", "png") }
                ?.sortedBy { it.name }.orEmpty()
            v.findViewById<TextView>(R.id.file_name).text = folder.name
            v.findViewById<TextView>(R.id.file_info).text = getString(R.string.home_file_info,
                images.size, DateFormat.format("yyyy-MM-dd HH:mm", folder.lastModified()))
            val thumb = v.findViewById<ImageView>(R.id.file_thumb)
            // Folders without images show the folder icon instead.
            if (images.isNotEmpty()) Glide.with(this@HomeFileFragment).load(images[0]).into(thumb)
            else thumb.setImageResource(R.drawable.ic_home_folder)
            v.setOnClickListener { open(folder) }
            // A long press moves the folder to another folder.
            v.setOnLongClickListener {
                startActivity(Intent(it.context, XmbDocumentMoveActivity::class.java)
                    .putExtra("current_path", dir().absolutePath)
                    .putExtra("move_path_array", arrayOf(folder.absolutePath))
                    .putExtra("is_move_mode", true))
                // Returning true consumes the press, so the tap listener does not also fire.
                true
            }
        }
    }
}
