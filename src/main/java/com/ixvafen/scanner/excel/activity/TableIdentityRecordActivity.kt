/*
 * Lists spreadsheet files found in the document-convert service's work directory and opens the one
 * the user taps. The service is fetched through ARouter on first use. loadFiles scans the
 * directory and its direct subfolders for names ending in xls or xlsx, and turns each match into a
 * FileItem stamped with its modification time. It sorts the list newest first and hands it to a
 * FileListAdapter. The adapter reports taps back through onFileSelected, which passes the path to
 * the same service.
 */
package com.ixvafen.scanner.excel.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import app.core.BaseActivity
import app.core.EventName
import app.core.FileItem
import app.core.FileListAdapter
import app.core.PageName
import com.alibaba.android.arouter.launcher.ARouter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale

@Route(path = "/excel/TableIdentityRecordActivity")
class TableIdentityRecordActivity : BaseActivity(), FileListAdapter.OnFileSelectedListener {

    override fun getEventName() = EventName.CONVERSION_EVENT.value
    override fun getPageName() = PageName.CONVERSION.value

    /**
     * Resolved on first access. loadFiles and onFileSelected share this one instance for the rest
     * of the activity's life.
     */
    val docService: IDocConvertService by lazy {
        ARouter.getInstance().build("/doc_convert/DocConvertService").navigation() as IDocConvertService
    }

    lateinit var recyclerView: RecyclerView
    private var adapter: FileListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_identity_record)
        initViews()
    }

    fun initViews() {
        findViewById<View>(R.id.btn_back).setOnClickListener({ v -> onBackClicked(v) })
        recyclerView = findViewById(R.id.table_record_rv)
        loadFiles()
    }

    /**
     * Scans only one level below the work directory; deeper folders are not visited. If the
     * directory is missing or unreadable, listFiles returns null, and the adapter is built with an
     * empty list.
     */
    fun loadFiles() {
        val files = ArrayList<FileItem>()

        val excelDir = File(docService.getWorkDir())
        val excelFiles = excelDir.listFiles()
        if (null != excelFiles) {
            for (file in excelFiles) {
                if (file.isDirectory) {
                    // A subfolder that cannot be listed contributes nothing instead of throwing.
                    for (subFile in file.listFiles() ?: emptyArray()) {
                        if (subFile.name.endsWith("xls") || subFile.name.endsWith("xlsx")) {
                            // The zero-padded pattern makes string order match time order, which
                            // ModifyTimeComparator relies on.
                            val modifyTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                                    .format(subFile.lastModified())
                            files.add(FileItem(subFile.name, "", subFile.isDirectory, false, modifyTime,
                                    0, subFile.absolutePath, false))
                        }
                    }
                } else if (file.name.endsWith("xls") || file.name.endsWith("xlsx")) {
                    // Top-level files are kept by the same xls/xlsx rule.
                    val modifyTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            .format(file.lastModified())
                    files.add(FileItem(file.name, "", file.isDirectory, false, modifyTime,
                            0, file.absolutePath, false))
                }
            }
        }

        // Lists of zero or one item are already in order, so sorting is skipped.
        if (files.size > 1) {
            files.sortWith(ModifyTimeComparator())
        }
        // Each call installs a fresh layout manager and adapter, replacing any earlier list.
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FileListAdapter(files)
        adapter!!.setOnFileSelectedListener(this)
        recyclerView.adapter = adapter
    }

    // Newest first
    private class ModifyTimeComparator : Comparator<FileItem> {
        /**
         * Compares the formatted strings with o2 first, so the later one sorts earlier: "…
         * 10:00:00" comes before "… 09:05:00". Files stamped in the same second compare equal.
         */
        override fun compare(o1: FileItem, o2: FileItem): Int {
            return compareValues(o2.modifyTime, o1.modifyTime)
        }
    }

    /**
     * The fixed "tableIdentifyRecord" argument goes to the service alongside the tapped path.
     */
    override fun onFileSelected(path: String) {
        docService.openDocument(this, path, "tableIdentifyRecord")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TableIdentityRecordActivity::class.java))
        }
    }

    private fun onBackClicked(view: View) { finish() }
}
