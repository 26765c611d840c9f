/*
 * Shows the outcome of an OCR export and lets the user open or share the exported file. onCreate
 * reads the file path, format, optional preview image path and source scene from the launching
 * intent, then derives the file name and parent folder. These fields must be set before initViews
 * runs, because initViews reads imagePath, docName and dirPath. Clicks on open pick a handler by
 * whether the document-convert service accepts the path, and share picks a MIME type from the
 * format. Back, both the key and the icon, leaves through exitToHome instead of returning to the
 * previous screen.
 */
package com.ixvafen.scanner.ocr.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.Analytics
import app.core.BaseActivity
import app.core.DensityUtils
import app.core.EventName
import app.core.FileFactory
import app.core.FileOpener
import app.core.ImageLoader
import app.core.PageName
import app.core.ShareUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.online.widget.SuperButton
import java.io.File

/**
 * 导出结果页
 */
open class ExportResultActivity : BaseActivity(), View.OnClickListener {

    private lateinit var ivBack: ImageView
    private lateinit var ivDoc: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvDocName: TextView
    lateinit var tvFilePath: TextView
    lateinit var btnOpen: SuperButton
    lateinit var btnShare: SuperButton

    private var format: Int = 0
    private var filePath: String = ""
    private var docName: String = ""
    private var dirPath: String = ""
    private var imagePath: String? = ""
    private var sceneText: String = ""
    private var sceneKey: String = ""

    override fun getEventName(): String {
        return EventName.OCR_EXPORT_SUCCESS_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.OCR_EXPORT_SUCCESS.value
    }

    /**
     * Lazy, so the router lookup by path happens on the first open click rather than when the page
     * is created.
     */
    private val docConvertService: IDocConvertService by lazy {
        ARouter.getInstance().build("/doc_convert/DocConvertService").navigation() as IDocConvertService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_result)

        imagePath = intent.getStringExtra("imagePath")
        filePath = intent.getStringExtra("filePath") ?: ""
        format = intent.getIntExtra("format", 0)
        // For "/a/b/doc.txt" this gives docName "doc.txt" and dirPath "/a/b"; a missing path
        // becomes "", whose parent is null, so dirPath falls back to "".
        docName = File(filePath).name
        dirPath = File(filePath).parent ?: ""
        // 读取来源场景
        sceneKey = intent.getStringExtra("KEY_FROM_SCENE").orEmpty()
        // An explicit scene key from the intent wins; otherwise the scene is looked up from the
        // parent folder, and null becomes "".
        sceneText = if (TextUtils.isEmpty(sceneKey)) {
            FileFactory.getScene(dirPath) ?: ""
        } else {
            sceneKey
        }

        initViews()
        bindListeners()
    }

    open fun initViews() {
        ivBack = findViewById(R.id.iv_back)
        ivDoc = findViewById(R.id.iv_doc)
        tvTitle = findViewById(R.id.title)
        tvDocName = findViewById(R.id.tv_doc_name)
        tvFilePath = findViewById(R.id.tv_file_path)
        btnOpen = findViewById(R.id.btn_open)
        btnShare = findViewById(R.id.btn_share)

        // The preview is loaded into a 240dp by 240dp box, with every size converted from dp to
        // pixels first; imagePath may be null here.
        ImageLoader.load(ivDoc, this, imagePath,
            DensityUtils.dp2px(240f), DensityUtils.dp2px(240f), DensityUtils.dp2px(2f))

        tvDocName.text = docName
        // Only the last folder name is shown, so dirPath "/a/b" is displayed as "b".
        tvFilePath.text = this.getString(R.string.file_path_format, File(dirPath).name)
    }

    private fun bindListeners() {
        ivBack.setOnClickListener(this)
        btnOpen.setOnClickListener(this)
        btnShare.setOnClickListener(this)
    }

    /**
     * Tracks the close click, finishes this page and calls finishAll before routing to the home
     * page.
     */
    private fun exitToHome() {
        Analytics.track("click", "close")
        finish()
        BaseActivity.finishAll()
        ARouter.getInstance().build("/home_page/HomeActivity").navigation()
    }

    override fun onBackPressed() {
        exitToHome()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> exitToHome()
            R.id.btn_open -> {
                Analytics.track("click", "open")
                // Paths the convert service accepts open inside it; anything else goes to the
                // generic FileOpener.
                if (docConvertService.isSupportedDocument(filePath)) {
                    docConvertService.openDocument(this, filePath, null)
                } else {
                    FileOpener.open(filePath, this)
                }
            }

            R.id.btn_share -> {
                Analytics.track("click", "share")
                if (format == 0) {
                    ShareUtils.shareToMore(this, arrayOf(filePath), "text/*")
                } else {
                    ShareUtils.shareToMore(this, arrayOf(filePath), "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                }
            }
        }
    }

    companion object {

    }
}
