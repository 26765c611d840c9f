/*
 * Lets the user browse folders to pick a destination for a set of files, moves them there, and
 * reports the outcome to the caller. The intent extras set the starting folder, the files to move,
 * and move mode; only move mode shows the path bar and the bottom bar. Item clicks, path-bar
 * clicks and back presses all end in refreshDocumentList. That method loads a folder on the IO
 * dispatcher, hides the files being moved, then swaps the result into the shared items list on the
 * main thread and updates currentPath. finishWithResult packs the move outcome, the final folder
 * and whether a folder was created into the result intent.
 */
package com.ixvafen.scanner.home.document

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvafen.scanner.home.document.widget.PathTextView

import java.io.File

import app.core.Analytics
import app.core.EventName
import app.core.PageName
import app.core.BaseActivity
import app.core.CreateFolderDialog
import app.core.DocumentListAdapter
import app.core.FileItem
import app.core.FileFactory
import app.core.R
import app.core.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 移动文档页面
 * 
 */
class XmbDocumentMoveActivity : BaseActivity(), DocumentListAdapter.OnItemClickListener, PathTextView.PathItemClickListener {

    // Data
    private val items = mutableListOf<FileItem>()
    /**
     * Read from the intent; when false, the path bar and bottom bar are never looked up, so every
     * use of pathTextView is guarded by this flag.
     */
    private var isMoveMode: Boolean = false
    private var currentPath: String? = null
    private  var originPath: String? = null
    /**
     * Absolute paths of the entries being moved; they serve both as move sources and as a filter
     * that hides them from every listing.
     */
    private  var movePaths: Array<String>? = null

    // UI Components
    private lateinit var backButton: ImageView
    private lateinit var moveCountView: TextView
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DocumentListAdapter

    // Path Bar
    private lateinit var pathTextView: PathTextView

    // Bottom Bar
    private lateinit var bottomBar: LinearLayout
    private lateinit var quitView: TextView
    private lateinit var createFolderView: TextView
    private lateinit var moveView: TextView

    // Search & More
    private lateinit var searchButton: ImageView
    private lateinit var moreButton: ImageView

    /**
     * Set once any folder is created through the dialog and sent back in the result, even when the
     * move itself does not happen.
     */
    private var isFolderCreated: Boolean = false

    override fun getEventName(): String {
        return EventName.MOVE_FILE_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.MOVE_FILE.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set Content View
        setContentView(R.layout.activity_document_move)

        // Init View
        initToolBar()
        // Must come after initToolBar, which assigns moveCountView, and before initRecyclerView,
        // which lists currentPath.
        initIntentData()
        initRecyclerView()
    }

    fun initIntentData() {
        val intent = getIntent()
        currentPath = intent.getStringExtra("current_path")
        movePaths = intent.getStringArrayExtra("move_path_array")
        isMoveMode = intent.getBooleanExtra("is_move_mode", false)

        if (isMoveMode) {
            this.initPathBar()
            this.initBottomBar()
        } else {
            originPath = currentPath
        }

        // The title starts as the folder name and is then replaced by a count when files are being
        // moved, e.g. three paths format move_file_count with 3.
        if (!TextUtils.isEmpty(currentPath) && File(currentPath).isDirectory) {
            moveCountView.text = File(currentPath).name
        }
        movePaths?.let { paths ->
            if (paths.size > 0) {
                moveCountView.text = getString(R.string.move_file_count, paths.size)
            }
        }
    }

    private fun initToolBar() {
        // 返回键
        backButton = findViewById(R.id.iv_back)
        backButton.setOnClickListener { onBackClick(it) }

        // 移动了多少个文件
        moveCountView = findViewById(R.id.tv_move_document_title)

        viewFlipper = findViewById(R.id.view_flipper)

        // 搜索文件按钮
        searchButton = findViewById(R.id.iv_search)

        // 查看更多按钮
        moreButton = findViewById(R.id.iv_action_more)
    }

    fun initPathBar() {
        pathTextView = findViewById(R.id.path_bar)
        pathTextView.visibility = View.VISIBLE
        // The root crumb points at FileFactory's root; deeper crumbs are appended by onItemClick
        // and popped by goBack.
        pathTextView.appendPath(getString(R.string.all_doc), FileFactory.getRootPath())
        pathTextView.setOnPathItemClickListener(this)
    }

    fun initBottomBar() {
        bottomBar = findViewById(R.id.bottom_bar)
        bottomBar.visibility = View.VISIBLE

        // 退出
        quitView = findViewById(R.id.tv_quit)
        quitView.setOnClickListener { onQuitClick(it) }
        // 创建文件夹
        createFolderView = findViewById(R.id.tv_create_folder)
        createFolderView.setOnClickListener { onCreateFolderClick(it) }
        // 移动
        moveView = findViewById(R.id.tv_move)
        moveView.setOnClickListener { onMoveClick(it) }
    }

    fun initRecyclerView() {
        recyclerView = findViewById(R.id.rv_document_list)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = DocumentListAdapter(items)
        adapter.setOnItemClickListener(this)
        recyclerView.setAdapter(adapter)
        refreshDocumentList(File(currentPath))
    }

    private fun refreshDocumentList(directory: File) {
        // Listing runs off the main thread; items and the adapter are only touched inside the Main
        // block below, so the list is never changed mid-layout.
        lifecycleScope.launch(Dispatchers.IO) {
            val files = FileFactory.listFileItems(directory, true)
            // Hide the entries that are being moved
            movePaths?.let { paths ->
                val iterator = files.iterator()
                while (iterator.hasNext()) {
                    val file = iterator.next()
                    for (path in paths) {
                        if (path == file.path) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
            withContext(Dispatchers.Main) {
                items.clear()
                items.addAll(files)
                adapter.notifyDataSetChanged()
                // currentPath changes only after the new listing is shown, so goBack and moveFiles
                // act on the folder the user actually sees.
                currentPath = directory.toString()
            }
        }
    }

    override fun onItemClick(path: String) {
        val file = File(path)
        // Taps on plain files are ignored; only existing folders are entered.
        if (file.exists() && file.isDirectory) {
            if (isMoveMode) {
                // The crumb is added before navigating so the trail depth matches the folder depth
                // that goBack unwinds.
                pathTextView.appendPath(file.name, path)
            }
            navigateToPath(path)
        }
    }

    override fun onPathClick(path: String) {
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "back")
        navigateToPath(path)
    }

    /**
     * Paths that no longer exist or are not folders are ignored without feedback.
     */
    fun navigateToPath(path: String) {
        val file = File(path)
        if (file.exists() && file.isDirectory) {
            currentPath = path
            refreshDocumentList(file)
        }
    }

    fun goBack() {
        // The root check is plain string equality, so back at the root closes the page with no
        // move; anywhere else it pops one crumb and lists the parent.
        if (currentPath == FileFactory.getRootPath()) {
            finishWithResult(false)
        } else {
            if (isMoveMode) pathTextView.removeLastPath()
            val parentFile = File(currentPath!!).parentFile!!
            refreshDocumentList(parentFile)
        }
    }

    private fun finishWithResult(isMoveSuccess: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("is_move_success", isMoveSuccess)
        resultIntent.putExtra("current_path", currentPath)
        resultIntent.putExtra("is_created_folder", isFolderCreated)
        // RESULT_OK is sent in every case; the caller tells a move from an exit by
        // is_move_success.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun onMoveClick(view: View) {
        moveFiles()
    }

    fun moveFiles() {
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "move")
        var isMoveSuccess = true
        // Each source is checked in order: already in this folder, then same-name clash, then the
        // move itself. Files moved before a failure stay moved. For example, with [a, b] where b
        // fails, a is moved and reported, then the loop stops and the page stays open.
        CoroutineScope(Dispatchers.IO).launch {
            if (movePaths != null && currentPath != null) {
                for (path in movePaths!!) {
                    val moveFile = File(path)
                    // Compares the parent path string to currentPath; moving a file into its own
                    // folder ends the loop with no files moved after it.
                    if (moveFile.getParent() == currentPath) {
                        isMoveSuccess = false
                        ToastUtils.show(this@XmbDocumentMoveActivity, getString(R.string.already_in_current_folder))
                        break
                    }
                    val desFiles = File(currentPath).listFiles()
                    for (desFile in desFiles) {
                        if (TextUtils.equals(moveFile.name, desFile.name)) {
                            isMoveSuccess = false
                            ToastUtils.show(this@XmbDocumentMoveActivity, "当前路径存在同名文件")
                            // Leaves the whole coroutine, so the Main block below never runs and
                            // the page stays open.
                            return@launch
                        }
                    }
                    val res = FileFactory.moveFile(moveFile, File(currentPath!!))
                    if (!res) {
                        isMoveSuccess = false
                        Analytics.reportEventWithValue(getEventName(), getPageName(),
                            PageName.FILEPAGE_EDIT.value, "show", "move_res", "move_failure")
                        ToastUtils.show(this@XmbDocumentMoveActivity,
                            "${moveFile.name}" + getString(R.string.move_failed))
                        break
                    }
                    // Called only after a successful move of this path.
                    FileFactory.onFileMoved(path)
                }
            }
            withContext(Dispatchers.Main) {
                // Only a fully successful run closes the page; any failure leaves the user on the
                // page to pick another folder.
                if (isMoveSuccess) {
                    Analytics.reportEventWithValue(getEventName(), getPageName(),
                        PageName.FILEPAGE_EDIT.value, "show", "move_res", "move_success")
                    ToastUtils.show(this@XmbDocumentMoveActivity, getString(R.string.move_success))
                    (this@XmbDocumentMoveActivity).finishWithResult(true)
                }
            }
        }
    }

    // 退出
    private fun onQuitClick(view: View) {
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "exit")
        finishWithResult(false)
    }

    // 创建文件夹
    private fun onCreateFolderClick(view: View) {
        createFolder()
    }

    fun createFolder() {
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "new_folder")
        // The dialog opens only when a current folder is known.
        currentPath?.let { path ->
            CreateFolderDialog(this, path, object : CreateFolderDialog.OnFolderCreatedListener {
                override fun onFolderCreated(folder: File?) {
                    if (folder != null) {
                        // The listener fills items at once with an unfiltered listing, then
                        // refreshDocumentList reloads the folder in the background, filters it and
                        // replaces the list again.
                        items.clear()
                        val folders = FileFactory.listFileItems(File(currentPath), true)
                        items.addAll(folders)
                        refreshDocumentList(File(currentPath))
                        isFolderCreated = true
                    }
                }
            }, getPageName(), PageName.FILEPAGE_EDIT.value)
        }
    }

    // 返回
    private fun onBackClick(view: View) {
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "back")
        goBack()
    }

    /**
     * The hardware back key takes the same path as the toolbar back button and returns true so the
     * default finish does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }
        Analytics.reportEvent(getEventName(), getPageName(), PageName.FILEPAGE_EDIT.value, "click", "back")
        goBack()
        return true
    }

    companion object

}
