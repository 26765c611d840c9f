/*
 * Runs a document import behind a full-screen loading fragment, then moves on to the import result
 * screen. onCreate paints the window white, adds the fragment over the content area and passes the
 * "select_file_list" extra to DocImportViewModel.startImport. It observes the returned progress
 * with this activity as both the lifecycle owner and the observer. Each value goes to the
 * fragment; at 100 or more, the result screen is opened with the view model's first image path and
 * failed count, and this activity finishes. Back from the fragment or the system asks for
 * confirmation, then cancels the import.
 */
package com.ixvafen.scanner.docconvert

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.core.Analytics
import app.core.BaseActivity
import app.core.DialogUtils
import app.core.DocImportViewModel
import app.core.EventName
import app.core.FileFactory
import app.core.LoadingFragment
import app.core.PageName
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 文档导入页面：展示 Loading 并监听导入进度，
 * 导入完成后跳转到导入结果页（ImportResultActivity）。
 */
class DocImportActivity : BaseActivity(), Observer<Int?>{

    /**
     * Read-only from outside; it is empty when the intent lacks "KEY_FROM_SCENE", and it is passed
     * unchanged to the result screen.
     */
    var fromScene: String = ""
        private set

    /**
     * There is one instance for the activity's life, so the progress updates in onChanged reach
     * the same fragment that showLoadingFragment added.
     */
    private val loadingFragment by lazy {
        LoadingFragment.newInstance(getString(R.string.import_progress_title))
    }

    /** The activity-scoped import, so cancelImport, firstImagePath and failedCount all see the running one. */
    private val viewModel by lazy {
        ViewModelProvider(this, SavedStateViewModelFactory(application, this)).get(DocImportViewModel::class.java)
    }

    override fun getEventName(): String = EventName.DOC_IMPORT_EVENT.value

    override fun getPageName(): String = PageName.DOC_IMPORT.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowBackground()
        showLoadingFragment()
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not just the first, with no position.
        reportEvent("show")
    }

    private fun reportEvent(action: String = "click", position: String? = null) {
        Analytics.instance.trackPageEvent(
            event = EventName.DOC_IMPORT_EVENT.value,
            page = getPageName(),
            scene = sceneName(),
            action = action,
            position = position
        )
    }

    override fun onBackPressed() {
        reportEvent(
            position = "back"
        )
        DialogUtils.showOneButtonDialog(this,
            message = getString(R.string.exit_import_message),
            onPositive = { dialog, which ->
                onExitDialogConfirmed(dialog, which)
            },
            null
        )
    }

    private fun setWindowBackground() {
        // 将窗口背景设为白色
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    private fun showLoadingFragment() {
        // Back from the fragment goes through the same confirmation dialog as system back.
        loadingFragment.setOnBackListener { onBackPressed() }
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, loadingFragment)
            .commit()
    }

    private fun handleIntent(intent: Intent) {
        fromScene = intent.getStringExtra("KEY_FROM_SCENE").orEmpty()
        val fileList =
            intent.getParcelableArrayListExtra<FileBean>("select_file_list")
        // Without a file list no import starts, and the loading screen stays up until the user
        // backs out.
        if (fileList != null) {
            viewModel.startImport(fileList).observe(this, this)
        }
    }

    /**
     * 用户确认退出导入：取消导入并关闭当前 Activity。
     */
    private fun onExitDialogConfirmed(dialog: DialogInterface, which: Int) {
        viewModel.cancelImport()
        // Calls the base back handling and skips this class's override, so the dialog is not shown
        // again.
        super.onBackPressed()
    }

    override fun onChanged(progress: Int?) {
        if (progress != null) {
            loadingFragment.setProgress(progress)
            if (progress >= 100) {
                // lifecycleScope is cancelled on destroy, so if the activity ends within the
                // delay, the result screen is not opened.
                lifecycleScope.launch {
                    // 延迟 50ms 后跳转到导入结果页
                    delay(50)
                    ImportResultActivity.companion.start(
                        this@DocImportActivity,
                        FileFactory.getImportDir(),
                        viewModel.firstImagePath,
                        fromScene,
                        viewModel.failedCount
                    )
                    // 跳转后关闭自身
                    finish()
                }
            }
        }
    }

    companion object Launcher
}
