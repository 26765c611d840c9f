/*
 * Shows the outcome of a spreadsheet conversion: the file name and its parent folder, plus actions
 * to open or share the file or to browse earlier results. The file path comes from the launching
 * intent's "file_path" extra and is read in initFileInfo. All actions use that path, even when it
 * is empty. Opening goes through the document-convert service once the word reader has finished
 * initialising, and through FileOpener before that. When the reader is not ready and the device is
 * not on Wi-Fi, a notice dialog appears; both of its buttons only dismiss it. Every analytics
 * event is filed under the EXCEL_SUCCESS event and page names.
 */
package com.ixvafen.scanner.excel.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.viewer.WordReaderHelper
import com.online.widget.SuperButton
import app.core.Analytics
import app.core.BaseActivity
import app.core.ConfirmDialog
import app.core.EventName
import app.core.FileOpener
import app.core.NetworkUtils
import app.core.PageName
import app.core.ShareUtils
import app.core.SpUtils
import com.alibaba.android.arouter.launcher.ARouter
import java.io.File

class TableResultActivity : BaseActivity(), View.OnClickListener {

    override fun getEventName() = EventName.CONVERT_RES_EVENT.value
    override fun getPageName() = PageName.CONVERT_RES.value

    /**
     * Defaults to an empty string and keeps it when the extra is absent.
     */
    private var docName: String = ""
    private var filePath: String = ""
    private lateinit var mDocName: TextView
    private lateinit var filePathView: TextView
    private lateinit var mBtnOpen: SuperButton
    private lateinit var mBtnShare: SuperButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_table_result)
        // Sent before any view is bound, once per onCreate call.
        reportEvent("show", null)

        val backView = findViewById<ImageView>(R.id.iv_back)
        val discernView = findViewById<TextView>(R.id.tv_discern)
        val hintView = findViewById<TextView>(R.id.tv_hint)
        mDocName = findViewById(R.id.tv_doc_name)
        filePathView = findViewById(R.id.tv_file_path)
        mBtnOpen = findViewById(R.id.btn_open)
        mBtnShare = findViewById(R.id.btn_share)

        backView.setOnClickListener(this)
        discernView.setOnClickListener(this)
        mBtnOpen.setOnClickListener(this)
        mBtnShare.setOnClickListener(this)

        // Reuses this header label as the entry to TableIdentityRecordActivity, the record list.
        discernView.visibility = View.VISIBLE
        discernView.setText(R.string.discern_label)
        hintView.setText(R.string.hint_label)

        // Must run after mDocName and filePathView are assigned above, or their lateinit access
        // would throw.
        initFileInfo()

        // Shown on each creation while both conditions hold. Nothing is stored to suppress it
        // later.
        if (!WordReaderHelper.initFinish() && !NetworkUtils.isWifi(this)) {
            val messageDialog = ConfirmDialog(this)
            messageDialog.setTitle("提示")
            messageDialog.setMessage("文件预览功能第一次启动需要在wifi下初始化，推荐连接wifi获取更佳体验")
            messageDialog.setNegativeButton("暂不需要", DismissClickListener())
            messageDialog.setPositiveButton("知道了", DialogInterface.OnClickListener { di, _ -> di?.dismiss() })
            messageDialog.show()
        }
        // Writes the flag only on the first pass; later launches read true and skip the write.
        if (!SpUtils.getBoolean("form_guide", false)) {
            SpUtils.putBoolean("form_guide", true)
        }
    }

    fun initFileInfo() {
        filePath = intent.getStringExtra("file_path") ?: ""
        // With no path, the name view keeps its layout visibility and the path label keeps its
        // layout text.
        if (!TextUtils.isEmpty(filePath)) {
            mDocName.visibility = View.VISIBLE
            val file = File(filePath)
            mDocName.setText(file.name)
            // Only the immediate folder name is shown. For example, ".../out/report.xlsx" displays
            // "out", and a path with no parent yields an empty name.
            filePathView.text = getString(R.string.file_path_format, file.parentFile?.name ?: "")
        }
    }

    /**
     * Fixed to the EXCEL_SUCCESS names rather than this activity's getEventName and getPageName
     * values. The value names the clicked target.
     */
    fun reportEvent(action: String, value: String?) {
        Analytics.reportEvent(
                EventName.EXCEL_SUCCESS.value,
                PageName.EXCEL_SUCCESS.value,
                action,
                value,
                null
        )
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (view?.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_discern -> {
                reportEvent("click", "discern")
                TableIdentityRecordActivity.start(this)
            }
            R.id.btn_open -> {
                reportEvent("click", "CTP")
                // Uses the doc-convert service once the reader is initialised, otherwise falls
                // back to FileOpener.
                if (WordReaderHelper.initFinish()) {
                    // Looked up anew on every open click; this activity keeps no cached instance.
                    val docService = ARouter.getInstance().build("/doc_convert/DocConvertService").navigation() as IDocConvertService
                    docService.openDocument(this, filePath)
                } else {
                    FileOpener.open(filePath, this)
                }
            }
            R.id.btn_share -> {
                reportEvent("click", "share")
                // Shares the single path, with a MIME type derived from that path.
                ShareUtils.shareToMore(this, arrayOf(filePath), ShareUtils.mimeTypeOf(filePath))
            }
        }
    }

    /**
     * Behaves the same as the positive button's lambda: it dismisses the dialog without any other
     * effect.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object
}
