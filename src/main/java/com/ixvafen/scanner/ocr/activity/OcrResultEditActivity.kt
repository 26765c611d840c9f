/*
 * Shows a list of OCR results as a swipeable image pager above one editable text field, and lets
 * the user copy, export, save or translate the text, mostly behind VIP checks. The results arrive
 * as an intent extra, and the edit field always shows the result of the pager's current item. The
 * textWatcherEnabled flag separates text the user types from text the code loads. Each user edit
 * is written back into that page's OcrResult, which is the data that copy, export, save and
 * translation then read. Saving writes images and text files under rootPath, then opens the
 * document list and closes every registered activity.
 */
package com.ixvafen.scanner.ocr.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.ocr.R
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.ITranslateService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.VipTabItemView
import com.ixvafen.scanner.ui.VipTagView
import com.online.widget.PinchImageView
import com.online.widget.ResizeView
import com.online.widget.SuperButton
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.Analytics
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.ClipboardUtils
import app.core.DialogUtils
import app.core.EventName
import app.core.ExportBottomDialog
import app.core.FileFactory
import app.core.FileUtils
import app.core.LoadingDialog
import app.core.OcrResult
import app.core.PageName
import app.core.PermissionUtils
import app.core.StatusBarUtil
import app.core.ToastUtils
import app.core.TranslateRequest
import app.core.VipProtectManager

/**
 * One click handler serves every button, and the pager position is the only pointer to which
 * OcrResult is being edited.
 */
class OcrResultEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Replaced by the intent extra in readIntentExtras. Its order defines the pager pages, the
     * indicator numbers and the save order.
     */
    private var ocrResultList = ArrayList<OcrResult>()
    /**
     * False while the code itself calls setText, so the next onTextChanged does not count as a
     * user edit. onTextChanged sets it back to true each time.
     */
    private var textWatcherEnabled: Boolean = true
    private lateinit var ocrResultEdit: EditText
    private lateinit var indicatorView: TextView
    private lateinit var tvOcrTypesetting: VipTabItemView
    private lateinit var tvOcrCopy: TextView
    private lateinit var tvOcrExport: TextView
    private lateinit var tvOcrFullScreen: TextView
    private lateinit var ivBack: ImageView
    private lateinit var mTitle: TextView
    private lateinit var groupProofMode: androidx.constraintlayout.widget.Group
    /**
     * Folder that save writes to. It can be replaced by the export dialog's result, and save fills
     * it with the export dir when it is empty.
     */
    private var rootPath = ""
    /**
     * Scene reported with every analytics event and returned by getSource. It is empty unless the
     * intent or the saved folder supplies one.
     */
    private var sceneId = ""
    private var fromScene = ""
    /**
     * Switched only by toggleFullScreen. Both back paths check it first, so back leaves full
     * screen before it closes the screen.
     */
    private var isFullScreen = false
    private var hasRootPath = false
    /**
     * Built on first use and then reused, so options fixed at construction keep their first
     * values.
     */
    private var exportDialog: ExportBottomDialog? = null
    private lateinit var ocrResultViewPager: ViewPager
    private val imageAdapter = ImageAdapter()
    private lateinit var btnTranslation: SuperButton
    private lateinit var transVipTag: VipTagView
    private lateinit var ocrResultTip: TextView
    private lateinit var divider: View

    companion object Launcher {
        /**
         * Puts the list, folder and scene into extras under the keys that readIntentExtras reads
         * back. The list goes in as a Serializable ArrayList.
         */
        fun start(context: Context, ocrResultList: ArrayList<OcrResult>, rootPath: String, scene: String) {
            val intent = Intent(context, OcrResultEditActivity::class.java)
                .putExtra("ocr_result", ocrResultList)
                .putExtra("root_path", rootPath)
                .putExtra("KEY_FROM_SCENE", scene)
            context.startActivity(intent)
        }
    }

    /**
     * Looked up through ARouter by path on first access and cast to the interface. A failed lookup
     * surfaces here as a cast failure.
     */
    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }
    private val translateService: ITranslateService by lazy {
        ARouter.getInstance().build("/translate/TranslateService").navigation() as ITranslateService
    }

    // 图片适配器
    private inner class ImageAdapter : PagerAdapter() {
        /**
         * Set in setPrimaryItem to the first ocrImage view that findViewById meets in the
         * container.
         */
        var currentView: View? = null

        /**
         * Inflates a page and starts decoding its image on the IO dispatcher, passing 2048 to
         * BitmapUtils.load. The bitmap is set back on the main thread, so the page shows empty
         * until decoding finishes. The coroutine runs in the activity's lifecycleScope and is
         * cancelled with the activity, not when the page is destroyed.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(this@OcrResultEditActivity)
                .inflate(R.layout.item_ocr_image, null)
            val imageView = view.findViewById<PinchImageView>(R.id.ocrImage)
            val path = ocrResultList[position].imagePath
            val scope = this@OcrResultEditActivity.lifecycleScope
            scope.launch(Dispatchers.IO) {
                val bitmap = BitmapUtils.load(path, 2048)
                withContext(Dispatchers.Main) {
                    imageView.setImageBitmap(bitmap)
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The page object returned by instantiateItem is the view itself, so identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * One page per OCR result, so an empty list gives an empty pager.
         */
        override fun getCount(): Int {
            return ocrResultList.size
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            currentView = container.findViewById(R.id.ocrImage)
        }
    }

    /**
     * sceneId doubles as the analytics source.
     */
    override fun getSource(): String {
        return sceneId
    }

    override fun getEventName(): String {
        return EventName.OCR_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.OCR.value
    }

    /**
     * Used by the toolbar back icon. Outside full screen it calls finish directly instead of
     * super.onBackPressed.
     */
    private fun onBackOrExit() {
        if (isFullScreen) {
            toggleFullScreen()
        } else {
            finish()
        }
    }

    /**
     * Needs ocrResultList already read, because the adapter and the first indicator both use its
     * size.
     */
    private fun bindViews() {
        ocrResultEdit = findViewById(R.id.ocr_result_edit)
        indicatorView = findViewById(R.id.indicator_view)
        tvOcrTypesetting = findViewById(R.id.ic_ocr_typesetting)
        tvOcrCopy = findViewById(R.id.tv_ocr_copy)
        tvOcrExport = findViewById(R.id.tv_ocr_export)
        tvOcrFullScreen = findViewById(R.id.tv_ocr_full_screen)
        mTitle = findViewById(R.id.title)
        ocrResultTip = findViewById(R.id.ocr_result_tip)
        divider = findViewById(R.id.divider)
        ocrResultViewPager = findViewById(R.id.ocr_result_view_pager)
        groupProofMode = findViewById(R.id.group_proof_mode)
        ivBack = findViewById(R.id.iv_back)
        ocrResultViewPager.setAdapter(imageAdapter)
        imageAdapter.notifyDataSetChanged()
        // Starts the indicator at page 1: with three results, indicator_index is formatted with 1
        // and 3 and parsed as HTML.
        indicatorView.setText(
            Html.fromHtml(
                getString(
                    R.string.indicator_index,
                    1,
                    ocrResultList.size
                )
            )
        )
        btnTranslation = findViewById(R.id.btn_translation)
        transVipTag = findViewById(R.id.iv_vip)
        // Observed with this activity as lifecycle owner, so the VIP tag updates only while the
        // screen is active.
        vipService.observeVipStatus().observe(this) { isVip -> onVipStateChanged(isVip) }
    }

    
    /**
     * System back follows the same rule as the toolbar icon: it first leaves full screen.
     */
    override fun onBackPressed() {
        if (isFullScreen) {
            toggleFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The nested checks dispatch on the clicked view's id. Save, copy and export run only through
     * the VIP dialog's callback. Typesetting, full screen and back act at once, and translation
     * checks protect credits first.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if (id == null || id != R.id.btnSave) {
            if (id == null || id != R.id.tv_ocr_copy) {
                if (id == null || id != R.id.tv_ocr_export) {
                    if (id == null || id != R.id.ic_ocr_typesetting) {
                        if (id == null || id != R.id.tv_ocr_full_screen) {
                            if (id == null || id != R.id.iv_back) {
                                // Each translation click logs an event and refreshes the VIP tag
                                // with the current protect count before deciding.
                                if (id != null && id == R.id.btn_translation) {
                                    Analytics.track("click", "interpret", sceneId)
                                    val protect = VipProtectManager.getProtectCount()
                                    val translateProtect =
                                        VipProtectManager.isProtected("trans")
                                    transVipTag.updateVipState(protect, translateProtect)
                                    // A remaining protect count or an active "trans" protection
                                    // uses one protection and translates at once. Otherwise
                                    // translation waits for the VIP dialog's callback.
                                    if (protect > 0 || translateProtect) {
                                        VipProtectManager.useProtect("trans")
                                        translate()
                                    } else {
                                        vipService.showFunctionVipDialog(this, "interpret") {
                                            val scope = this@OcrResultEditActivity.lifecycleScope
                                            // The callback starts translate in lifecycleScope, so
                                            // the work is dropped if the activity is already
                                            // destroyed.
                                            scope.launch { translate() }
                                        }
                                    }
                                }
                            } else {
                                onBackOrExit()
                            }
                        } else {
                            toggleFullScreen()
                        }
                    } else {
                        toggleTypesetting()
                    }
                } else {
                    Analytics.track("click", "export", sceneId)
                    vipService.showFunctionVipDialog(this, "ocr_export") { showExportDialog() }
                }
            } else {
                Analytics.track("click", "copy", sceneId)
                vipService.showFunctionVipDialog(this, "ocr_copy") { copyText() }
            }
        } else {
            Analytics.track("click", "save", sceneId)
            vipService.showFunctionVipDialog(this, "ocr_save") { save() }
        }
    }

    /**
     * Order matters: the extras must be read before bindViews uses the list, and the views must be
     * bound before bindListeners touches the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_result_edit)
        readIntentExtras()
        bindViews()
        bindListeners()
        // Index 0 exists only when the list is non-empty. Otherwise the field keeps its layout
        // default.
        if (!ocrResultList.isEmpty()) {
            showOcrResult(0)
        }
        BaseActivity.register(this)
        StatusBarUtil.setLightMode(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun toggleFullScreen() {
        isFullScreen = !isFullScreen
        // Logs "full" when entering full screen and "check" when leaving it.
        Analytics.track(
            "click",
            if (isFullScreen) "full" else "check",
            sceneId
        )
        updateFullScreenUi()
    }
    // 翻译
    private fun translate() {
        // Reads the text of the current page's raw result, not its typeset text.
        val text = ocrResultList[ocrResultViewPager.getCurrentItem()].text
        // Empty text stops here with a toast and never reaches the translate service.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(this, getString(R.string.input_some_text_to_translate), 0)
            return
        }
        val scope = lifecycleScope
        // The service call runs on the IO dispatcher with the image path, the folder and the
        // scene. What it shows afterwards is up to the service.
        scope.launch(Dispatchers.IO) {
            translateService.translate(
                this@OcrResultEditActivity,
                ocrResultList[ocrResultViewPager.getCurrentItem()].imagePath,
                rootPath,
                TranslateRequest(content = text, fromOcr = true),
                scene = fromScene
            )
        }
    }

    /**
     * Called on toggle and on each page change while in full screen, so the title keeps the
     * current page number.
     */
    private fun updateFullScreenUi() {
        if (isFullScreen) {
            tvOcrFullScreen.setText(R.string.action_exit_full_screen)
            tvOcrFullScreen.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.icon_light_close_fullscreen,
                0,
                0
            )
            // 8 is View.GONE. This hides the proof-mode group, leaving room for the image.
            groupProofMode.setVisibility(8)
            val string = getString(R.string.ocr)
            val indicator = indicatorView.getText()
            // The title becomes the OCR label followed by the current indicator text in
            // parentheses.
            mTitle.setText(String.format("%s(%s)", string, indicator))
        } else {
            tvOcrFullScreen.setText(R.string.action_full_screen)
            tvOcrFullScreen.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.icon_light_open_fullscreen,
                0,
                0
            )
            // 0 is View.VISIBLE. This restores the proof-mode group and the plain title.
            groupProofMode.setVisibility(0)
            mTitle.setText(getString(R.string.ocr))
        }
    }

    // 复制文本
    private fun copyText() {
        // Copies whatever the field currently shows, typeset or raw, including unsaved edits.
        ClipboardUtils.copy(this, ocrResultEdit.getText().toString())
        val string = getString(R.string.copy_succeed)
        ToastUtils.show(this, string, 0)
    }

    /**
     * With no results a toast is shown and no dialog is built.
     */
    private fun showExportDialog() {
        if (ocrResultList.isEmpty()) {
            ToastUtils.show(this, getString(R.string.noText), 0)
        } else {
            if (exportDialog == null) {
                // Read only when the dialog is first built. Later typesetting toggles do not reach
                // an existing dialog.
                val hasFormulaFix = tvOcrTypesetting.isChecked()
                exportDialog =
                    ExportBottomDialog(
                        this,
                        ocrResultList,
                        hasFormulaFix,
                        fromScene
                    ).apply {
                        setListener(object : ExportBottomDialog.ResultListener {
                            // Writes the folder the dialog reports back into rootPath, which later
                            // exports and save then use.
                            override fun onResult(root: String) {
                                rootPath = root
                            }
                        })
                    }
            }
            // Passes the latest rootPath on each show, because the dialog instance is reused.
            exportDialog?.setRootPath(rootPath)
            exportDialog?.show()
        }
    }

    private fun readIntentExtras() {
        val intent = getIntent()
        // The cast assumes the extra was put by start as an ArrayList of OcrResult.
        val resultList =
            intent.getSerializableExtra("ocr_result") as ArrayList<OcrResult>
        ocrResultList = resultList
        rootPath =
            getIntent().getStringExtra("root_path") ?: ""
        hasRootPath = !TextUtils.isEmpty(rootPath)
        fromScene =
            getIntent().getStringExtra("KEY_FROM_SCENE") ?: ""
        // An explicit scene from the intent wins. Otherwise the scene comes from
        // FileFactory.getScene for the folder, and sceneId stays empty when that is null.
        if (TextUtils.isEmpty(fromScene)) {
            val sceneId = FileFactory.getScene(rootPath)
            if (sceneId != null) {
                this.sceneId = sceneId
            }
        } else {
            sceneId = fromScene
        }
    }

    // 添加监听器
    private fun bindListeners() {
        // Every clickable control shares this activity's onClick.
        findViewById<SuperButton>(R.id.btnSave).setOnClickListener(this)
        tvOcrCopy.setOnClickListener(this)
        tvOcrExport.setOnClickListener(this)
        tvOcrTypesetting.setOnClickListener(this)
        tvOcrFullScreen.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        btnTranslation.setOnClickListener(this)
        ocrResultViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Updates the 1-based indicator, refreshes the full-screen title, then loads the new
            // page's text into the field.
            override fun onPageSelected(position: Int) {
                indicatorView.setText(
                    Html.fromHtml(
                        getString(
                            R.string.indicator_index,
                            position + 1,
                            ocrResultList.size
                        )
                    )
                )
                if (isFullScreen) updateFullScreenUi()
                showOcrResult(position)
            }
        })
        // Only onTextChanged acts. Each user keystroke updates and marks the current page's result
        // and logs an edit event.
        ocrResultEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Skips writing when the change came from showOcrResult or toggleTypesetting.
                // Otherwise loaded text would be stored as a user edit.
                if (textWatcherEnabled) {
                    ocrResultList[ocrResultViewPager.getCurrentItem()].updateText(s.toString())
                    ocrResultList[ocrResultViewPager.getCurrentItem()].markEdited()
                    Analytics.track("click", "edit", sceneId)
                }
                // Re-arms the flag after each change, so only the one change right after a
                // programmatic setText is skipped.
                textWatcherEnabled = true
            }
        })
        // Hides the bottom group while the keyboard is open and shows it again when the keyboard
        // closes.
        findViewById<ResizeView>(R.id.root_container).setOnKeyboardListener(
            object : ResizeView.OnKeyboardListener {
                override fun onKeyboardHidden() {
                    setGroupVisibilityDelayed(View.VISIBLE)
                }

                override fun onKeyboardShown() {
                    setGroupVisibilityDelayed(View.GONE)
                }
            })
    }

    // 保存文件
    private fun save() {
        // The whole save runs only when write-storage permission is already granted.
        if (PermissionUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val scope = lifecycleScope
            scope.launch(Dispatchers.IO) {
                // The dialog is created lazily on first access inside the coroutine, and it is
                // always shown on the main thread.
                val progressDialog = lazy {
                    LoadingDialog(this@OcrResultEditActivity, getString(R.string.save_ocr_progress))
                }
                withContext(Dispatchers.Main) { DialogUtils.safeShow(progressDialog.value) }
                if (TextUtils.isEmpty(rootPath)) {
                    // Falls back to the export directory for OCR when no folder was supplied or
                    // chosen.
                    rootPath = FileFactory.getExportDir(getString(R.string.ocr))
                }
                val allPaths = mutableListOf<String>()
                File(rootPath).mkdirs()
                // Timestamps run from the oldest to the newest in list order, all in the past.
                // With three results, starting from now minus 4000 ms, the images get now-3000,
                // now-2000 and now-1000.
                var lastModified = System.currentTimeMillis() - (ocrResultList.size + 1) * 1000
                ocrResultList.forEach { ocrResult ->
                    withContext(Dispatchers.Main) {
                        // Adds 100 divided by the count, using integer division: three results
                        // give 33 each and end at 99. The dialog is cancelled right after the loop
                        // in any case.
                        progressDialog.value.setProgress(progressDialog.value.progress + (100 / ocrResultList.size))
                    }
                    val path = File(ocrResult.imagePath)
                    // The text file shares the image's base name: for img1.jpg it is img1.txt in
                    // rootPath, beside the copied img1.jpg.
                    val txtPath = rootPath + File.separator + path.nameWithoutExtension + ".txt"
                    FileFactory.copyTo(path, File(rootPath))
                    allPaths.add(rootPath + File.separator + path.name)
                    FileUtils.writeText(
                        File(txtPath),
                        if (ocrResult.isTypeset) ocrResult.typesetText else ocrResult.text
                    )

                    // Records the OCR scene for the folder only if it has none, so an existing
                    // scene is kept.
                    if (TextUtils.isEmpty(FileFactory.getScene(rootPath))) {
                        FileFactory.saveScene(rootPath, getString(R.string.ocr))
                    }

                    // The image returned by FileFactory.originPath is copied into an "origin"
                    // subfolder of rootPath.
                    FileUtils.copyFile(
                        File(FileFactory.originPath(ocrResult.imagePath)),
                        rootPath + File.separator + "origin"
                    )
                    lastModified += 1000L
                    File(File(rootPath), path.name).setLastModified(lastModified)
                }
                // Passes every copied image path at once, after the loop ends.
                FileUtils.refresh(this@OcrResultEditActivity, *allPaths.toTypedArray())
                // UI and navigation happen on the main thread. This activity finishes, the
                // document list opens on the saved folder, then every registered activity is
                // closed.
                withContext(Dispatchers.Main) {
                    progressDialog.value.cancel()
                    finish()
                    val service = ARouter.getInstance().build("/home_page/HomeService").navigation() as IHomeService
                    service.openDocumentList(
                        this@OcrResultEditActivity,
                        rootPath,
                        PageName.OCR.value
                    )
                    BaseActivity.finishAll()
                }
            }
        }
    }

    /**
     * Posting through a view defers the change to a later main-thread message, outside the
     * keyboard callback.
     */
    private fun setGroupVisibilityDelayed(visibility: Int) {
        tvOcrTypesetting.post {
            findViewById<Group>(R.id.bottomGroup)
                .setVisibility(visibility)
        }
    }

    // 显示指定页的识别结果
    private fun showOcrResult(position: Int) {
        // The position must be valid. onCreate calls this only for a non-empty list.
        val result = ocrResultList[position]
        // The stored isTypeset flag decides which version the field shows, and the typesetting
        // toggle is set to match.
        val text = if (result.isTypeset) result.typesetText else result.text
        tvOcrTypesetting.setChecked(result.isTypeset)
        // Stops the setText below from being recorded as a user edit.
        textWatcherEnabled = false
        if (TextUtils.isEmpty(text)) {
            ocrResultEdit.setHint(getString(R.string.noText))
            ocrResultEdit.setText("")
        } else {
            ocrResultEdit.setText(text)
            // Puts the cursor at the end of the loaded text.
            ocrResultEdit.setSelection(text!!.length)
        }
    }

    // 切换与恢复排版
    private fun toggleTypesetting() {
        // Flips the toggle, saves the new mode into the current result, and shows the matching
        // text with the watcher suppressed, so switching views does not overwrite either version.
        Analytics.track("click", "auto_nest", sceneId)
        tvOcrTypesetting.setChecked(!tvOcrTypesetting.isChecked())
        val result = ocrResultList[ocrResultViewPager.getCurrentItem()]
        textWatcherEnabled = false
        result.isTypeset = tvOcrTypesetting.isChecked()
        if (tvOcrTypesetting.isChecked()) {
            ocrResultEdit.setText(result.typesetText)
        } else {
            ocrResultEdit.setText(result.text)
        }
    }

    /**
     * VIP users get an invisible tag that still takes up space. Other users see it with the
     * current protect count and translation protection.
     */
    private fun onVipStateChanged(isVip: Boolean) {
        if (isVip) {
            transVipTag.setVisibility(View.INVISIBLE)
        } else {
            transVipTag.setVisibility(View.VISIBLE)
            val fomulaProtect = VipProtectManager.getProtectCount()
            val translateProtect = VipProtectManager.isProtected("trans")
            transVipTag.updateVipState(fomulaProtect, translateProtect)
        }

    }
}
