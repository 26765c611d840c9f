/*
 * Shows the outcome of a document conversion, opened through start with the path, a success flag,
 * a failed-item count and an optional type carried as intent extras. onCreate binds the views and
 * listeners, then calls bindResult. bindResult reads those extras into filePath and
 * convertSuccess, switches the page between its failure and success layouts, and reports a show
 * event. onClick later reuses the same two fields to decide whether the main button previews the
 * result or closes the page, and to share the file.
 */
package com.ixvafen.scanner.docconvert

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixvafen.viewer.WordReaderHelper
import com.online.widget.SuperButton
import java.io.File
import app.core.Analytics
import app.core.BaseActivity
import app.core.CommonDialog
import app.core.DialogUtils
import app.core.DensityUtils
import app.core.EventName
import app.core.FileOpener
import app.core.FileTypes
import app.core.FileUtils
import app.core.NetworkUtils
import app.core.PageName
import app.core.R
import app.core.ShareUtils

/**
 * Acts as its own click listener, so all four buttons go through one onClick that dispatches by
 * view id.
 */
class ConvertResultActivity : BaseActivity(), View.OnClickListener {
    override fun getPageId(): String {
        return EventName.CONVERT_RES_EVENT.value
    }

    private lateinit var image: ImageView
    private lateinit var convertResult: TextView
    private lateinit var docName: TextView
    private lateinit var docPath: TextView
    private lateinit var btnOpen: SuperButton
    private lateinit var btnShare: SuperButton
    private var filePath: String = ""
    /**
     * Set from the intent in bindResult; onClick reads it to choose between preview and back.
     */
    private var convertSuccess: Boolean = false

    companion object {
        /**
         * 开启转化结果预览
         */
        fun start(context: Context, filePath: String, convertResult: Boolean, fileType: String? = null, failedNumber: Int = 0) {
            // The extra keys must match those bindResult reads. file_type is only added when
            // given, so bindResult then gets null for it.
            Intent(context, ConvertResultActivity::class.java).putExtra("file_path", filePath).putExtra("convert_result", convertResult).putExtra("failed_num", failedNumber).also {
                if (fileType != null) {
                    it.putExtra("file_type", fileType)
                }
                context.startActivity(it)
            }
        }
    }

    override fun getFileShowPageId(): String {
        return PageName.CONVERT_RES.value
    }

    /**
     * The layout supplies its own back button, iv_back, which onClick handles.
     */
    override fun isTitleBarEnabled(): Boolean {
        return false
    }

    /**
     * Same report as trackEvent, except that the caller sets the event type and the convert_res
     * custom field carries the success or failure label.
     */
    fun trackConvertResult(
        action: String,
        eventName: String,
        result: String,
    ) {
        Analytics.report(
            eventName = EventName.CONVERT_RES_EVENT.value,
            pageName = PageName.CONVERT_RES.value,
            sourcePageId = PageName.CONVERTING.value,
            action = action,
            eventType = eventName,
            customData = mapOf("convert_res" to result),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_result)
        val back = findViewById<ImageView>(R.id.iv_back)
        val record = findViewById<TextView>(R.id.tv_record)
        image = findViewById(R.id.image)
        convertResult = findViewById(R.id.convert_result)
        docName = findViewById(R.id.tv_doc_name)
        docPath = findViewById(R.id.tv_file_path)
        btnOpen = findViewById(R.id.btn_open)
        btnShare = findViewById(R.id.btn_share)
        back.setOnClickListener(this)
        record.setOnClickListener(this)
        btnOpen.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        record.visibility = View.VISIBLE
        record.setText(R.string.convert_record)
        // Must run after every view above is assigned, since bindResult writes to all of the
        // lateinit fields.
        bindResult()
    }

    fun showFailedNotice(failedNum: Int) {
        // A count of 0, the default when the extra is missing, shows nothing.
        if (failedNum > 0) {
            DialogUtils.showNotice(this, getString(R.string.convert_failed_notice_title), getString(R.string.convert_failed_notice_message, failedNum))
        }
    }

    fun showWifiInitDialog() {
        // No dialog appears once the document viewer has finished initialising or while Wi-Fi is
        // connected. Otherwise, either button only dismisses it.
        if (WordReaderHelper.initFinish() || NetworkUtils.isWifiConnected(this)) return
        val uc = CommonDialog(this)
        uc.setTitle("提示")
        uc.setMessage("文件预览功能第一次启动需要在wifi下初始化，推荐连接wifi获取更佳体验")
        uc.setNegativeButton("暂不需要", NotNowClickListener())
        uc.setPositiveButton("知道了", AcknowledgeClickListener())
        uc.show()
    }

    /**
     * 埋点事件
     */
    fun trackEvent(eventType: String, action: String = "click") {
        Analytics.report(
            eventName = EventName.CONVERT_RES_EVENT.value,
            pageName = PageName.CONVERT_RES.value,
            sourcePageId = PageName.CONVERTING.value,
            action = action,
            eventType = eventType
        )
    }

    /**
     * Both listener classes only dismiss; a null dialog is skipped.
     */
    class NotNowClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    class AcknowledgeClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Reads the extras and puts the page into one of two states. An empty path counts as a failure
     * even when convert_result is true.
     */
    fun bindResult() {
        filePath = intent.getStringExtra("file_path") ?: ""
        convertSuccess = intent.getBooleanExtra("convert_result", false)
        val fileType = intent.getStringExtra("file_type")
        if (TextUtils.isEmpty(filePath) || !convertSuccess) {
            docName.visibility = View.GONE
            btnShare.visibility = View.GONE
            image.setImageResource(R.drawable.ic_convert_failure)
            convertResult.text = getString(R.string.convert_failure)
            docPath.text = getString(R.string.convert_failure_tip)
            btnOpen.text = getString(R.string.back)
            (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(135f)
            trackConvertResult("show", "convert_res", "convert_failure")
        } else {
            docName.visibility = View.VISIBLE
            val result = File(filePath)
            // A path that isn't a regular file (a directory, or nothing there) hides sharing. The
            // failed_num notice appears whenever it is above zero.
            if (result.isFile) {
                val fileName = result.name
                docName.text = fileName
                showWifiInitDialog()
            } else {
                btnShare.visibility = View.GONE
            }
            showFailedNotice(intent.getIntExtra("failed_num", 0))
            convertResult.text = getString(R.string.convert_success)
            docPath.text = getString(R.string.convert_success_tip)
            btnOpen.text = getString(R.string.preview)
            // The extension comes from the file name, while fileType comes from the intent, and
            // either can pick the icon.
            val extension = FileUtils.getExtension(result)
            // Branches are tried in order, so an extension match beats a later fileType. For
            // example, a .docx with fileType pptx shows the Word icon, and a .docx with fileType
            // pdf shows the PDF icon. Anything unmatched falls back to the PDF icon.
            val res = if (FileTypes.extensionsOf("pdf").contains(extension) || fileType == "pdf") {
                (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(52f)
                R.drawable.ic_file_pdf
            } else if (listOf("doc", "docx").contains(extension) || fileType == "docx") {
                (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(52f)
                R.drawable.ic_file_word
            } else if (fileType == "pptx") {
                (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(52f)
                R.drawable.ic_file_ppt
            } else if (fileType == "image") {
                (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(52f)
                R.drawable.ic_file_image
            } else {
                (image.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DensityUtils.dp2px(52f)
                R.drawable.ic_file_pdf
            }
            image.setImageResource(res)
            // The success show event is reported even when the path is not a regular file.
            trackConvertResult("show", "convert_res", "convert_success")
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.iv_back -> {
                trackEvent("back")
                finish()
            }

            R.id.tv_record -> {
                trackEvent("record")
                DocConvertActivity.launch(this, PageName.CONVERT_RES.value)
            }

            // 预览或返回
            R.id.btn_open -> {
                if (convertSuccess) {
                    // A directory result opens the conversion list with this page as the source,
                    // instead of a viewer.
                    if (File(filePath).isDirectory) {
                        DocConvertActivity.launch(this, PageName.CONVERT_RES.value)
                    } else {
                        // Formats the in-app viewer supports open there; anything else is handed
                        // to FileOpener.
                        if (DocumentViewerActivity.isSupportedFile(filePath)) {
                            DocumentViewerActivity.startDocumentViewer(this, filePath)
                        } else {
                            FileOpener.openFile(filePath, this)
                        }
                    }
                    trackEvent("preview")
                } else {
                    // On failure, bindResult labelled this button as back, and it behaves like
                    // iv_back.
                    trackEvent("back")
                    finish()
                }
            }

            R.id.btn_share -> {
                // Shares the single stored path. bindResult hides this button when the result
                // failed or the path is not a regular file.
                ShareUtils.shareFiles(this, arrayOf(filePath), ShareUtils.mimeTypeOf(filePath))
                trackEvent("share")
            }
        }
    }
}
