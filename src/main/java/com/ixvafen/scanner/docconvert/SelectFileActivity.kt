/*
 * Lets the user pick one or more files from device storage and returns them to the calling
 * activity as a result. onCreate reads the launch extras written by createIntent, sets up the
 * views and FileAdapter, attaches FileSelectPresenter and asks for storage access. Once access is
 * available it asks the presenter for the root directory listing and for two fixed source folders.
 * The presenter answers through the FileSelectView callbacks, which fill allFiles, qqFiles and
 * weChatFiles and push lists into the adapter. Search filters allFiles, and back navigation and
 * the title both depend on comparing currentDir with rootPath.
 */
package com.ixvafen.scanner.docconvert

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import java.io.File
import app.core.Analytics
import app.core.EventName
import app.core.BaseActivity
import app.core.FileAdapter
import app.core.FileSelectPresenter
import app.core.FileSelectView
import app.core.PageName
import app.core.PermissionHelper
import app.core.PermissionSettingsDialog
import app.core.SpUtils
import app.core.FileFactory
import app.core.ToastUtils

/**
 * All view fields are nullable but are assigned in onCreate, so the `!!` accesses elsewhere depend
 * on onCreate having run first.
 */
class SelectFileActivity : BaseActivity(), PermissionHelper.Callbacks, View.OnClickListener, FileSelectView {

    /**
     * Read from the "root_path" extra and null if it is missing; TextUtils.equals against
     * currentDir decides the title and whether back reloads the root.
     */
    private var rootPath: String? = null
    /**
     * Passed unchanged to every presenter call; empty when the extra is absent.
     */
    private var selectFileType = ""
    /**
     * Defaults to true and goes only to directory loads, not to the source-folder loads.
     */
    private var filterFile = true

    /**
     * Absolute path of the last listed directory, or the folder path set by showSourceFolder; null
     * until the first onFilesLoaded.
     */
    private var currentDir: String? = null
    /**
     * One-shot retry flags armed by loadSourceFolders: an empty first result triggers one lookup
     * at a fallback path, after which the flag is false so a second empty result shows a count of
     * 0.
     */
    private var needsQqReload = false
    private var needsWeChatReload = false

    /** Max selectable files; single-select when == 1 */
    private var maxSelectedNum = 1

    /** Per-file size limit; 0 when not given */
    private var limitSize = 0L

    /** Whether a search query is active (text non-empty) */
    private var searching = false

    private var searchText = ""

    private var currentFilter = "all"

    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var selectFileWeChat: LinearLayout? = null
    private var selectFileWeChatCount: TextView? = null
    private var selectFileQq: LinearLayout? = null
    private var selectFileQqCount: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: ProgressBar? = null
    private var emptyViewGroup: Group? = null
    private var searchEditText: EditText? = null
    private var searchClear: ImageView? = null
    private var searchEditIcon: ImageView? = null
    /**
     * Created in onCreate with maxSelectedNum and limitSize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fileAdapter: FileAdapter
    /**
     * Attached in onCreate before any load is requested and detached in onDestroy.
     */
    private lateinit var presenter: FileSelectPresenter

    /**
     * Sent as the "attr" value of every analytics event.
     */
    private var convertType = ""

    /**
     * The list that search filters; it is replaced only by non-empty directory or folder results,
     * so an empty result leaves the previous contents in place.
     */
    private val allFiles: MutableList<FileBean> = mutableListOf()
    /**
     * Cached results of the source-folder loads, shown again by showSourceFolder without asking
     * the presenter.
     */
    private val qqFiles: MutableList<FileBean> = mutableListOf()
    private val weChatFiles: MutableList<FileBean> = mutableListOf()

    /**
     * Resource id to view, filled lazily by findCachedView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Report an analytics event.
     *
     * @param target  Optional target string.
     * @param action  "show" or "click" (default "click").
     * @param params  Extra event data; "attr" is set to the convert type.
     */
    private fun reportEvent(target: String? = null, action: String = "click", params: MutableMap<String, String> = mutableMapOf()) {
        // Overwrites any "attr" the caller put in and writes into the caller's map; the default
        // argument is a new map for each call.
        params["attr"] = convertType
        Analytics.trackEvent(
            event = EventName.FILE_IMPORT_EVENT.value,
            page = pageName,
            target = target,
            action = action,
            params = params
        )
    }

    override fun getEventName(): String = EventName.FILE_IMPORT_EVENT.value

    override fun getPageName(): String = PageName.FILE_IMPORT.value

    /**
     * Automatic page reporting is off; onResume sends the "show" event itself so it carries
     * "attr".
     */
    override fun shouldReportPage(): Boolean = false

    /**
     * Hides the list while loading; hideLoading only hides the spinner, and the list becomes
     * visible again through onFilesLoaded or showFileList.
     */
    override fun showLoading() {
        loadingView!!.visibility = View.VISIBLE
        recyclerView!!.visibility = View.GONE
    }

    private fun findCachedView(resId: Int): View? {
        // The `return null` inside the lambda returns from findCachedView itself, so an id with no
        // view is not cached and is looked up again on the next call.
        return viewCache.getOrPut(resId) { findViewById(resId) ?: return null }
    }

    override fun hideLoading() {
        loadingView!!.visibility = View.GONE
    }

    /**
     * After the runtime grant, loads the root and both source folders and stores 1 under
     * "privacy_list_storage".
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        loadDirectory(rootPath)
        loadSourceFolders()
        SpUtils.putInt("privacy_list_storage", 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // PermissionHelper turns the raw result into onPermissionsGranted or onPermissionsDenied
        // on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED with no data.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) { finish() }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the all-files settings screen.
        reportEvent(action = "show")
    }

    private fun loadDirectory(dirPath: String?) {
        // Every directory load carries the same type and filter flag taken from the launch intent.
        presenter.loadDirectory(dirPath, selectFileType, filterFile)
    }

    private fun loadSourceFolders() {
        // Re-arming both flags lets each folder try its fallback path once more after a permission
        // grant or back navigation.
        needsQqReload = true
        needsWeChatReload = true
        // The primary paths sit under Android/data below the storage root returned by
        // FileFactory.sdcardPath().
        addFolderEntry(
            "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            getString(R.string.qq)
        )
        addFolderEntry(
            "/Android/data/com.tencent.mm/MicroMsg/Download",
            getString(R.string.wechat_english)
        )
    }

    private fun addFolderEntry(relativePath: String, title: String) {
        presenter.loadFolder(
            FileFactory.sdcardPath() + relativePath,
            selectFileType, title
        )
    }

    /**
     * Trace: first call empty with needsQqReload true retries "/tencent/QQfile_recv" and clears
     * the flag; a second empty call shows the entry with count 0; any non-empty call replaces
     * qqFiles and shows its size. The entry stays hidden until one of the two visible branches
     * runs.
     */
    override fun onQqFilesLoaded(dirFile: File, fileList: List<FileBean>) {
        if (fileList.isEmpty()) {
            if (needsQqReload) {
                addFolderEntry("/tencent/QQfile_recv", getString(R.string.qq))
                needsQqReload = false
            } else {
                selectFileQq!!.visibility = View.VISIBLE
                selectFileQqCount!!.text = getString(R.string.qq_file_count, 0)
            }
        } else {
            qqFiles.clear()
            qqFiles.addAll(fileList)
            selectFileQq!!.visibility = View.VISIBLE
            selectFileQqCount!!.text = getString(R.string.qq_file_count, fileList.size)
        }
    }

    override fun onFilesLoaded(dirFile: File, fileList: List<FileBean>) {
        // Set even for an empty result, so back navigation still works from an empty folder.
        currentDir = dirFile.absolutePath
        if (fileList.isEmpty()) {
            showEmptyView()
        } else {
            showFileList()
            recyclerView!!.visibility = View.VISIBLE
            // The root gets the generic title and any other directory shows its own name, e.g.
            // "/sdcard/Docs" shows "Docs".
            titleView!!.text = if (TextUtils.equals(rootPath, currentDir)) {
                getString(R.string.select_file_title)
            } else {
                dirFile.name
            }
            fileAdapter.setData(fileList)
            fileAdapter.notifyDataSetChanged()
            // The adapter receives fileList itself; allFiles is refilled afterwards as the copy
            // that search filters.
            allFiles.clear()
            allFiles.addAll(fileList)
        }
    }

    /**
     * Same two-step lookup as onQqFilesLoaded, with "/tencent/MicroMsg/Download" as the fallback
     * path.
     */
    override fun onWeChatFilesLoaded(dirFile: File, fileList: List<FileBean>) {
        if (fileList.isEmpty()) {
            if (needsWeChatReload) {
                addFolderEntry("/tencent/MicroMsg/Download", getString(R.string.wechat_english))
                needsWeChatReload = false
            } else {
                selectFileWeChat!!.visibility = View.VISIBLE
                selectFileWeChatCount!!.text = getString(R.string.wechat_file_count, 0)
            }
        } else {
            weChatFiles.clear()
            weChatFiles.addAll(fileList)
            selectFileWeChat!!.visibility = View.VISIBLE
            selectFileWeChatCount!!.text = getString(R.string.wechat_file_count, fileList.size)
        }
    }

    private fun showEmptyView() {
        emptyViewGroup!!.visibility = View.VISIBLE
        recyclerView!!.visibility = View.GONE
    }

    private fun showFileList() {
        emptyViewGroup!!.visibility = View.GONE
        recyclerView!!.visibility = View.VISIBLE
    }

    private fun setupSearch() {
        searchEditText!!.setOnClickListener { view -> onSearchClick(view) }
        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimmed, so a query of only spaces counts as empty and restores the full list.
                val query = s.toString().trim()
                if (!TextUtils.isEmpty(query)) {
                    searchClear!!.visibility = View.VISIBLE
                    searchEditIcon!!.visibility = View.GONE
                    searching = true
                } else {
                    searchClear!!.visibility = View.INVISIBLE
                    searchEditIcon!!.visibility = View.VISIBLE
                    // An empty query puts the unfiltered allFiles back into the adapter; the
                    // filterFiles call below then leaves it as it is.
                    fileAdapter.setData(allFiles)
                    fileAdapter.notifyDataSetChanged()
                    searching = false
                }
                filterFiles(allFiles, query)
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // ── IME search action or enter key: hide soft keyboard ──
        searchEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // For plain IME actions event is null, hence the `?.`; returning true consumes the
                // action so the editor does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    return true
                }
                return false
            }
        })
    }

    private fun onSearchClick(view: View) {
        // Makes the field focusable before requesting focus, then asks for the keyboard with
        // SHOW_IMPLICIT.
        searchEditText!!.isFocusable = true
        searchEditText!!.isFocusableInTouchMode = true
        searchEditText!!.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shows in the adapter the files of [files] whose name contains [query].
     * An empty query leaves the adapter unchanged.
     */
    private fun filterFiles(files: List<FileBean>, query: String) {
        // Keeps the files whose name contains query as a case-sensitive substring, in their
        // original order. Example: ["a.pdf", "b.doc"] with "doc" gives [b.doc]; with "x" nothing
        // matches, so at the last index the adapter gets an empty list. An empty files list never
        // enters the loop and leaves the adapter unchanged.
        val showFiles = ArrayList<FileBean>()
        val size = files.size
        var foundMatch = false
        for (i in 0 until size) {
            val fileName = files[i].fileName
            val isDir = files[i].isDir
            if (!TextUtils.isEmpty(query)) {
                val index = fileName.indexOf(query)
                if (index != -1) {
                    showFiles.add(files[i])
                    // The adapter is refreshed after each match with the same growing list, so it
                    // ends up showing every match.
                    fileAdapter.setData(showFiles)
                    fileAdapter.notifyDataSetChanged()
                    foundMatch = true
                }
                if (i == files.size - 1 && !foundMatch) {
                    // Last item, no result found
                    showFiles.clear()
                    fileAdapter.setData(showFiles)
                    fileAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /** Shows the selected count against the maximum. */
    private fun updateSelectedCount(selected: Int) {
        // Formats the selected count against maxSelectedNum, e.g. 2 and 5 fill
        // R.string.selected_count.
        val tvCount = findCachedView(R.id.select_count) as TextView
        tvCount.text = resources.getString(R.string.selected_count, selected, maxSelectedNum)
    }

    override fun onBackPressed() {
        // The back event is reported before deciding whether back leaves the screen.
        reportEvent(target = "back")
        val handled = handleBackNavigation()
        if (!handled) {
            super.onBackPressed()
        }
    }

    private fun handleBackNavigation(): Boolean {
        // Goes straight back to the root rather than one level up: with root "/sdcard" and
        // currentDir "/sdcard/a/b" the root is listed again. At the root, or with no directory
        // listed yet, the default back handling runs and the activity finishes.
        if (!TextUtils.equals(rootPath, currentDir) && !TextUtils.isEmpty(currentDir)) {
            showFileList()
            // Clearing the text fires the watcher, which restores allFiles in the adapter before
            // the root reload.
            searchEditText!!.text.clear()
            loadDirectory(rootPath)
            loadSourceFolders()
            currentFilter = "all"
            return true
        }
        return false
    }

    override fun onClick(v: View) {
        when {
            // Views are matched by identity (===) against the stored fields.
            v === backButton -> {
                onBackPressed()
            }
            v === selectFileQq -> {
                // Shows the cached folder list and records "qq" as the current filter.
                showSourceFolder(FileFactory.sdcardPath() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", qqFiles)
                // qq click (target = QQ)
                reportEvent(target = "QQ")
                currentFilter = "qq"
            }
            v === selectFileWeChat -> {
                showSourceFolder(FileFactory.sdcardPath() + "/Android/data/com.tencent.mm/MicroMsg/Download", weChatFiles)
                // wechat click (target = wechat)
                reportEvent(target = "wechat")
                currentFilter = "wechat"
            }
            v === searchClear -> {
                searchEditText!!.text.clear()
            }
            // findCachedView returns the cached instance, so the identity check matches the
            // confirm button's click.
            v === findCachedView(R.id.confirm) -> {
                // Multi-select result: the selected files go under "select_file_list" as a
                // parcelable ArrayList with RESULT_OK.
                if (fileAdapter.getSelectedFiles().isNotEmpty()) {
                    val intent = Intent().apply {
                        putParcelableArrayListExtra(
                            "select_file_list",
                            fileAdapter.getSelectedFiles()
                        )
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // With nothing selected the activity stays open with a toast; the "sure" event
                    // is reported in both cases.
                    ToastUtils.show(
                        this, getString(R.string.select_file_empty_tip)
                    )
                }
                // sure click
                reportEvent(target = "sure")
            }
        }
    }

    /**
     * Hides both folder entries and sets currentDir to dirPath, which differs from rootPath, so
     * back reloads the root. allFiles is replaced only when the list is non-empty.
     */
    private fun showSourceFolder(dirPath: String, files: MutableList<FileBean>) {
        searchEditText!!.text.clear()
        selectFileQq!!.visibility = View.GONE
        selectFileWeChat!!.visibility = View.GONE
        recyclerView!!.visibility = View.VISIBLE
        currentDir = dirPath
        titleView!!.text = getString(R.string.select_file_title)
        fileAdapter.setData(files)
        fileAdapter.notifyDataSetChanged()
        if (files.size <= 0) {
            showEmptyView()
        } else {
            showFileList()
            allFiles.clear()
            allFiles.addAll(files)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2296 is the request code used when opening the all-files access settings in onCreate;
        // the lists load only if access was actually granted on Android 11 or later.
        if (requestCode == 2296 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            loadDirectory(rootPath)
            loadSourceFolders()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: extras, then views, listeners and adapter, then presenter, and only then
        // the permission request that can start loads.
        setContentView(R.layout.activity_select_file)
        rootPath = intent.getStringExtra("root_path")
        selectFileType = intent.getStringExtra("select_file_type") ?: ""
        filterFile = intent.getBooleanExtra("filter_file", true)
        // Missing extras keep the defaults: 1 (single-select) and a size limit of 0.
        maxSelectedNum = intent.getIntExtra("MAX_SELECTED_NUM", maxSelectedNum)
        limitSize = intent.getLongExtra("LIMIT_SIZE", limitSize)
        convertType = intent.getStringExtra("KEY_CONVERT_TYPE") ?: ""
        backButton = findViewById(R.id.back)
        titleView = findViewById(R.id.title)
        selectFileWeChat = findViewById(R.id.select_file_wechat)
        selectFileWeChatCount = findViewById(R.id.select_file_wechat_count)
        selectFileQq = findViewById(R.id.select_file_qq)
        selectFileQqCount = findViewById(R.id.select_file_qq_count)
        recyclerView = findViewById(R.id.recyclerview)
        loadingView = findViewById(R.id.loading)
        emptyViewGroup = findViewById(R.id.empty_view_group)
        searchEditText = findViewById(R.id.select_file_search_edit)
        searchClear = findViewById(R.id.select_file_search_clear)
        searchEditIcon = findViewById(R.id.select_file_search_icon)
        setupSearch()
        backButton!!.setOnClickListener(this)
        searchClear!!.setOnClickListener(this)
        selectFileQq!!.setOnClickListener(this)
        selectFileWeChat!!.setOnClickListener(this)
        titleView!!.text = getString(R.string.select_file_title)
        // Confirm button only for multi-select
        if (maxSelectedNum == 1) {
            findCachedView(R.id.confirm)!!.visibility = View.GONE
        } else {
            findCachedView(R.id.confirm)!!.visibility = View.VISIBLE
        }
        findCachedView(R.id.confirm)!!.setOnClickListener(this)
        
        // The count label appears only in multi-select and starts at 0 of maxSelectedNum.
        if (maxSelectedNum > 1) {
            findCachedView(R.id.select_count)!!.visibility = View.VISIBLE
            (findCachedView(R.id.select_count) as TextView).setTextColor(ContextCompat.getColor(this, R.color.primary))
            updateSelectedCount(0)
        }
        fileAdapter = FileAdapter(maxSelectedNum, limitSize)
        fileAdapter.setOnItemClickListener { file, position ->
            // file click (target = file)
            reportEvent(target = "file")
            // A directory opens in place; a file is returned alone under "select_file" with
            // RESULT_OK.
            if (file.isDir) {
                loadDirectory(file.filePath)
            } else {
                val intent = Intent().apply {
                    putExtra("select_file", file)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        // Selection change callback: sync selected count
        fileAdapter.setOnSelectionChangedListener { _, _ ->
            // File selected/deselected (target = file)
            reportEvent(target = "file")
            // Recounts from the adapter on every change rather than tracking increments.
            updateSelectedCount(fileAdapter.getSelectedFiles().size)
        }
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.adapter = fileAdapter
        // Attached before any load, since the presenter reports through this view.
        presenter = FileSelectPresenter()
        presenter.attachView(this)
        // Below Android 6 there are no runtime permissions, so the lists load straight away in the
        // else branch. From Android 13 the media read permissions are requested; earlier versions
        // use the external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO
            ) else arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // Request code 102; the answer arrives through onRequestPermissionsResult.
            PermissionHelper.requestPermissions(
                this,
                getString(R.string.storage_permission_title),
                getString(R.string.storage_permission_message),
                102, *permissions
            )
            // On Android 11 and later without all-files access a dialog is shown as well;
            // confirming opens the system settings for this package with request code 2296.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                // Offer to open the all-files access settings
                PermissionSettingsDialog(this, object : PermissionSettingsDialog.Callback {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                            data = Uri.fromParts("package", packageName, null)
                        }
                        startActivityForResult(intent, 2296)
                    }
                }).show()
            }
        } else {
            loadDirectory(rootPath)
            loadSourceFolders()
        }
    }

    companion object {
        /**
         * Build an intent to open [SelectFileActivity].
         * @param rootPath directory listed first
         * @param selectFileType file type passed on to the presenter
         * @param filterFile passed on to the presenter with the file type
         * @param maxSelectedNum max selectable files; 1 = single-select, >1 = multi-select
         * @param limitSize per-file size limit; 0 is not put into the intent
         */
        fun createIntent(
            context: Context,
            rootPath: String?,
            selectFileType: String?,
            filterFile: Boolean,
            maxSelectedNum: Int,
            limitSize: Long,
            convertType: String?
        ): Intent = Intent(context, SelectFileActivity::class.java).apply {
            // Keys match those read in onCreate.
            putExtra("root_path", rootPath)
            putExtra("select_file_type", selectFileType)
            putExtra("filter_file", filterFile)
            putExtra("MAX_SELECTED_NUM", maxSelectedNum)
            putExtra("KEY_CONVERT_TYPE", convertType)
            // A limit of 0 is not written; onCreate then keeps its default of 0.
            if (limitSize != 0L) putExtra("LIMIT_SIZE", limitSize)
        }

        /**
         * Open [SelectFileActivity] with a specific [requestCode].
         * @param requestCode request code for the result
         * @param maxSelectedNum max selectable files; 1 = single-select (default), >1 = multi-select
         * @param limitSize per-file size limit; 0 by default
         */
        fun start(
            context: Context,
            rootPath: String?,
            selectFileType: String,
            requestCode: Int,
            filterFile: Boolean = true,
            maxSelectedNum: Int = 1,
            limitSize: Long = 0,
            convertType: String
        ) {
            // context is cast to Activity, so a non-Activity context throws ClassCastException.
            val intent = createIntent(context, rootPath, selectFileType, filterFile, maxSelectedNum, limitSize, convertType)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
