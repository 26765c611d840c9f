/*
 * Shows a document file in a DocumentView once the viewer library has finished initialising and
 * storage permission has been handled. When the launch carries a fileSource extra, it also shows a
 * table-recognition toolbar with save, share, mail and VIP entries. Control runs from onCreate or
 * onNewIntent to requestStoragePermission, then, either directly or through the permission
 * callbacks, to loadFileFromIntent, which resolves the path, checks the extension and opens the
 * file. If WordReaderHelper is not ready yet, a coroutine polls it every two seconds and shows a
 * progress dialog, or an exit confirmation while offline. The companion object checks a path
 * before starting the activity and sends non-VIP launches that carry a fileSource to
 * DocumentViewerSingleTaskActivity.
 */
package com.ixvafen.scanner.docconvert

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.viewer.WordReaderHelper
import com.ixvafen.viewer.view.DocumentView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.Analytics
import app.core.BaseActivity
import app.core.BaseRenameDialog
import app.core.CommonDialog
import app.core.DialogUtils
import app.core.FileInfo
import app.core.FileUtils
import app.core.NetworkUtils
import app.core.FileFactory
import app.core.PermissionHelper
import app.core.RenameDialog
import app.core.ReportAction
import app.core.ReportModule
import app.core.ReportParams
import com.alibaba.android.arouter.launcher.ARouter
import app.core.ShareUtils
import app.core.SpUtils
import app.core.ToastUtils
import app.core.UriPathResolver
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

open class DocumentViewerActivity : BaseActivity(), PermissionHelper.Callbacks, View.OnClickListener {

    /**
     * Set by loadFileFromIntent from the "fileSource" extra; it picks the table-recognition mode
     * and is read again in onBackPressed.
     */
    private var fileSource: String? = null
    /**
     * Resolved path of the open file, from the "filepath" extra or the intent's data URI; the
     * save, share and mail handlers all work on this path.
     */
    private var filePath: String? = null
    /**
     * Created once on first use, so each polling round reuses the same dialog instead of building
     * a new one.
     */
    private val progressDialog: Dialog by lazy {
        DialogUtils.createProgressDialog(this, getString(R.string.loading)).apply {
            // Cancelling while the viewer library is still uninitialised closes the whole
            // activity, because nothing could be shown without it.
            setOnCancelListener{
                dismiss()
                if (!WordReaderHelper.initFinish()) {
                    finish()
                }
            }
        }
    }

    /**
     * Looked up through ARouter on first access; it gates the VIP banner and opens the purchase
     * screen.
     */
    val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    lateinit var wordReadView: DocumentView
    lateinit var mTableBottom: LinearLayout
    lateinit var mBottomToSave: View
    lateinit var mBottomToShare: View
    lateinit var mBottomToMail: View
    lateinit var mVipTableIdentity: LinearLayout
    lateinit var mFileBack: ImageView
    lateinit var title: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The privacy state is checked and the prompt shown before super.onCreate and before the
        // layout is set.
        val service = ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService
        if (!service.isPrivacyAgreed()) {
            service.showPrivacy(this,false)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_viewer)
        wordReadView = findViewById(R.id.word_read_view)
        mFileBack = findViewById(R.id.file_show_back)
        mVipTableIdentity = findViewById(R.id.vip_table_identity)
        mTableBottom = findViewById(R.id.table_bottom)
        mBottomToMail = findViewById(R.id.bottom_to_mail)
        mBottomToShare = findViewById(R.id.bottom_to_share)
        mBottomToSave = findViewById(R.id.bottom_to_save)
        title = findViewById(R.id.preview_title)
        bindBottomItem(mBottomToMail, R.drawable.ic_mail, R.string.mail)
        bindBottomItem(mBottomToShare, R.drawable.ic_share, R.string.share)
        bindBottomItem(mBottomToSave, R.drawable.ic_save, R.string.save)
        mVipTableIdentity.setOnClickListener(this)
        mBottomToSave.setOnClickListener(this)
        mBottomToMail.setOnClickListener(this)
        mBottomToShare.setOnClickListener(this)
        findViewById<View>(R.id.file_show_back).setOnClickListener {
            onBackPressed()
        }
        // When the library is already initialised, the permission step runs at once and no
        // coroutine is started.
        if (WordReaderHelper.initFinish()) {
            requestStoragePermission()
        } else {
            // Polls on the IO dispatcher and switches to Main for every UI change; since it runs
            // in lifecycleScope, it is cancelled when the activity is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                // 等待WordReaderHelper.init初始化完成
                while (!WordReaderHelper.initFinish()) {
                    withContext(Dispatchers.Main) {
                        // While offline, showExitConfirmDialog ignores repeat calls if its dialog
                        // is still open, so two-second rounds do not stack dialogs.
                        if (!NetworkUtils.isConnected(this@DocumentViewerActivity)) {
                            showExitConfirmDialog()
                        } else {
                            progressDialog.show()
                        }
                    }
                    delay(2000) // 轮询间隔
                }
                // 切到主线程操作UI
                withContext(Dispatchers.Main) {
                    // Reached only after initFinish returns true; the loading dialog is closed
                    // before the permission request shows its own UI.
                    progressDialog.dismiss()
                    requestStoragePermission()
                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Declining storage permission leaves nothing to show, so the activity closes.
        onBackPressed()
    }

    override fun getPageId(): String {
        return ReportAction.FILE_SHOW.value
    }

    override fun getFileShowPageId(): String = ReportAction.FILE_SHOW.value

    override fun onDestroy() {
        super.onDestroy()
        // The view is closed here and also in onPause when the activity is finishing.
        wordReadView.close()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes loadFileFromIntent read the new extras rather than
        // those of the first launch.
        setIntent(intent)
        requestStoragePermission()
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            wordReadView.close()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Loads the file, then stores 1 under "privacy_list_storage" to record that storage access was
     * granted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        loadFileFromIntent()
        SpUtils.putInt("privacy_list_storage", 1)
    }

    private fun requestStoragePermission() {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.M) {
            // 根据sdkInt获取权限
            val permission = if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            } else {
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            // Defaults to 0, so with no stored time the difference always exceeds one day and the
            // request is made.
            val lastRequestTime =
                SpUtils.getLong("last_request_storage_permission_time", 0L)
            val currentTime = System.currentTimeMillis()
            // 24 * 60 * 60 * 1000 is 86,400,000 ms. For example, a stored time 90,000,000 ms ago
            // triggers a request, while one 3,600,000 ms ago skips straight to loading the file.
            if (currentTime - lastRequestTime > 24 * 60 * 60 * 1000) {
                PermissionHelper.requestPermissions(
                    this,
                    getString(R.string.storage_permission_title),
                    getString(R.string.storage_permission_message),
                    102,
                    *permission
                )
            } else {
                loadFileFromIntent()
            }
        } else {
            // Below API 23 permissions are granted at install time, so the file loads directly.
            loadFileFromIntent()
        }
    }

    private fun loadFileFromIntent() {
        // The explicit extra takes priority; the data URI is resolved to a path only when the
        // extra is null or empty.
        filePath = intent.getStringExtra("filepath")
        if (TextUtils.isEmpty(filePath)) {
            intent.data?.let { uri ->
                filePath = UriPathResolver.getPathFromUri(this, uri)
            }
        }
        // An empty or unresolvable path shows a toast and closes the activity before any view
        // work.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show(this, getString(R.string.file_path_empty))
            onBackPressed()
            return
        }
        filePath?.let { path ->
            if (!isSupportedFile(path)) {
                ToastUtils.show(this, getString(R.string.file_unsupported))
                onBackPressed()
                return
            }
            wordReadView.openFile(filePath)
        }
        // The title and toolbar change only for launches that carry a fileSource extra; plain
        // opens keep the default layout.
        if (intent.hasExtra("fileSource")) {
            title.text = File(filePath).name
            fileSource = intent.getStringExtra("fileSource")
            // String?.equals treats null safely, so a null fileSource simply matches neither
            // branch.
            if (fileSource.equals("tableIdentify")) {
                reportEvent("show", null)
                showTableIdentifyMode()
            } else if (fileSource.equals("tableIdentifyRecord")) {
                showTableIdentifyMode()
                // Record mode shows the same toolbar but without the save entry.
                mBottomToSave.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (filePath != null && intent.hasExtra("fileSource") && !fileSource.equals("tableIdentify") && !fileSource.equals("tableIdentifyRecord")) {
        }
        finish()
    }

    /**
     * Fills a shared bottom-item layout with its icon and label; each item must contain views with
     * ids icon and title.
     */
    private fun bindBottomItem(view: View, iconRes: Int, titleRes: Int) {
        val icon = view.findViewById<ImageView>(R.id.icon)
        val title = view.findViewById<TextView>(R.id.title)
        icon.setImageResource(iconRes)
        title.setText(titleRes)
    }

    private fun showTableIdentifyMode() {
        mFileBack.setImageResource(R.drawable.ic_back)
        mTableBottom.visibility = View.VISIBLE
        // The VIP banner and its show event are only for users who are not VIP.
        if (!vipService.isVip()) {
            Analytics.eventWithParams(
                ReportModule.EXCEL_EFFECT.value, ReportAction.EXCEL_EFFECT.value,
                type = "show", value = "VIP", params = ReportParams.commonParams()
            )
            mVipTableIdentity.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.bottom_to_save -> {
                reportEvent("click", "hold")
                reportEvent("show", "file_name_pop")
                // Builds a FileInfo from the current file, with its last-modified time formatted
                // as yyyy-MM-dd HH:mm:ss, to seed the rename dialog.
                val modifyFile = File(filePath)
                val fileInfo = FileInfo(
                    modifyFile.name,
                    modifyFile.name,
                    false,
                    false,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(modifyFile.lastModified()),
                    0,
                    modifyFile.absolutePath,
                    isEncrypted = FileUtils.isEncrypted(modifyFile)
                )
                RenameDialog(
                    this@DocumentViewerActivity,
                    fileInfo,
                    getString(R.string.input_doc_name),
                    object : BaseRenameDialog.OnRenameListener {
                        // After a name is confirmed, DocConvertActivity starts with the page id,
                        // work directory and start message, and this viewer finishes.
                        override fun onNameConfirmed(newName: String) {
                            reportEvent("pop_yes", "file_name_pop")
                            reportEvent("file_name", "file_name_pop")
                            DocConvertActivity.launch(
                                this@DocumentViewerActivity,
                                getFileShowPageId(),
                                FileFactory.getWorkDir(),
                                getString(R.string.convert_start)
                            )
                            finish()
                        }
                    },
                    ReportAction.FILE_COMPLETE.value,
                    ReportAction.FILE_COMPLETE.value
                ).apply {
                    // The dismiss listener reports pop_off on every dismissal of the dialog.
                    setOnDismissListener {
                        reportEvent("pop_off", "file_name_pop")
                    }
                }
            }

            R.id.bottom_to_share -> {
                reportEvent("click", "share")
                // Share passes a one-element array to shareFiles, while mail uses shareFile on the
                // single path; both send the application/vnd.ms-excel MIME type.
                filePath?.let {
                    ShareUtils.shareFiles(this,arrayOf(it),"application/vnd.ms-excel")
                }

            }

            R.id.bottom_to_mail -> {
                reportEvent("click", "mail")
                filePath?.let {
                    ShareUtils.shareFile(this, it, "application/vnd.ms-excel")
                }
            }


            R.id.vip_table_identity -> {
                Analytics.eventWithParams(
                    ReportModule.EXCEL_EFFECT.value, ReportAction.EXCEL_EFFECT.value,
                    type = "click", value = "VIP", params = ReportParams.commonParams()
                )
                vipService.openVipPurchase(this, "excel")
            }
        }
    }

    /**
     * Holds the last shown exit dialog so that showExitConfirmDialog can skip a new one while it
     * is still visible.
     */
    private var exitDialog: Dialog? = null

    private fun showExitConfirmDialog() {
        if (exitDialog?.isShowing == true) return
        val dialog = CommonDialog(this)
        dialog.setTitle(getString(R.string.exit_confirm_title))
        dialog.setMessage(getString(R.string.exit_confirm_message))
        dialog.setPositiveButton(getString(R.string.confirm)) { dialogInterface: DialogInterface?, i: Int ->
            onExitDialogConfirmed(
                dialogInterface,
                i
            )
        }
        exitDialog = dialog.show()
    }

    private fun onExitDialogConfirmed(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface?.dismiss()
        finish()
    }

    /**
     * Every toolbar event goes under the EXCEL_EFFECT module and action, with only the action and
     * value changing.
     */
    fun reportEvent(action: String, value: String?) {
        Analytics.event(ReportModule.EXCEL_EFFECT.value, ReportAction.EXCEL_EFFECT.value, action, value)
    }

    companion object {
        private val supportedTypes = listOf("doc", "docx", "xls", "xlsx", "pdf", "txt", "ppt", "pptx")

        /**
         * Checks the path before starting anything: an empty path or an unsupported extension only
         * shows a toast.
         */
        fun startDocumentViewer(context: Context, filepath: String, fileSource: String? = null) {
            if (TextUtils.isEmpty(filepath)) {
                ToastUtils.show(context, context.getString(R.string.file_path_empty))
            } else if (!isSupportedFile(filepath)) {
                ToastUtils.show(context, context.getString(R.string.file_unsupported))
            } else {
                val intent = Intent(context, DocumentViewerActivity::class.java)
                intent.putExtra("filepath", filepath)
                intent.putExtra("fileSource", fileSource)
                val vipService = ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
                // A non-null fileSource combined with a non-VIP user redirects the same extras to
                // DocumentViewerSingleTaskActivity; every other launch opens this class.
                if (fileSource != null && !vipService.isVip()) {
                    intent.component =
                        ComponentName(context.packageName, DocumentViewerSingleTaskActivity::class.java.name)
                }
                context.startActivity(intent)
            }
        }

        /**
         * Plain suffix test against the list, case-sensitive and with no dot required:
         * "a/report.xlsx" returns true, "a/report.XLSX" returns false.
         */
        fun isSupportedFile(filepath: String): Boolean {
            for (type in supportedTypes) {
                if (filepath.endsWith(type)) {
                    return true
                }
            }
            return false
        }
    }
}
