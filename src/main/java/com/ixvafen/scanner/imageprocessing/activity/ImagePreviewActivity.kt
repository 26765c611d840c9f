/*
 * Shows a scanned document's pages one at a time in a swipe pager, with a bottom bar of actions
 * that apply to the page on screen. The launcher packs the page list, start index and context into
 * intent extras, and onCreate reads them before building the bar and the pager. The bar records
 * where its OCR and edit tabs sit, so each page change can restyle those two tabs. Every action
 * reads the shared currentPosition, which updatePage keeps in step with the pager. Deleting
 * removes the page from both the list and the adapter, and closes the screen when no pages remain.
 */
package com.ixvafen.scanner.imageprocessing.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.ImageBean
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.IPdfService
import com.ixvafen.scanner.router.interfaces.ITranslateService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.VipTabItemView
import com.online.widget.NoScrollViewPager
import app.core.Analytics
import app.core.AppContext
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.TabBean
import app.core.DialogStyle
import app.core.DialogUtils
import app.core.EventName
import app.core.FileFactory
import app.core.FileUtils
import app.core.ImagePreviewAdapter
import app.core.OcrResult
import app.core.PageName
import app.core.PermissionUtils
import app.core.SpUtils
import app.core.SaveImageDialog
import app.core.ShareImageItem
import app.core.ToastUtils
import app.core.WatermarkPolicy
import app.core.WatermarkTipDialog
import app.core.ZipShareDialog
import org.json.JSONObject
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both the tab-click callback of VipTabItemView and the plain view click listener.
 * Bottom tabs arrive through onBeanClick, while the back and translate buttons arrive through
 * onClick.
 */
class ImagePreviewActivity : BaseActivity(), VipTabItemView.VipTabClickListener, View.OnClickListener {

    /**
     * Holds the same list object that initBottomBar later appends the OCR tab to, so that tab is
     * included when the loop walks this list.
     */
    private lateinit var bottomBeans: List<TabBean>
    /**
     * Child index of the OCR tab in bottomBar. It stays -1 when the tab is never added, either
     * because isTrans is set or because the source is in the no-OCR set, and refreshBottomBar then
     * skips the OCR restyle.
     */
    private var ocrIndex = -1
    /**
     * Child index of the edit tab. Edit is added first, so this is 0 in every case.
     */
    private var editIndex = 0

    private lateinit var pagerAdapter: ImagePreviewAdapter
    private lateinit var titleView: TextView
    private lateinit var backButton: ImageView
    private lateinit var bottomBar: LinearLayout
    private lateinit var viewPager: NoScrollViewPager
    /**
     * Index into imageList of the page on screen. updatePage sets it, and the bottom-bar actions
     * and the translate button read it.
     */
    private var currentPosition = 0
    private var imageList: MutableList<ImageBean> = mutableListOf()
    private var prePage: String = ""
    /**
     * Stays null when the launcher was given no source. It feeds getEventSource and is checked
     * against FileFactory's no-OCR sources both when the bar is built and on save.
     */
    private var fileSource: String? = null
    private var isTrans: Boolean = false

    override fun getEventSource(): String? = fileSource
    override fun getEventName(): String = EventName.IMAGE_DETAIL_EVENT.value
    override fun getPageName(): String = PageName.IMAGE_DETAIL.value
    /**
     * Each service is looked up through ARouter by its path and cast on first access only. The
     * getters below go through these lazies, so screens that never use a service never resolve it.
     */
    private val pdfServiceLazy: Lazy<IPdfService> = lazy { ARouter.getInstance().build("/pdf/PdfService").navigation() as IPdfService }
    private val vipServiceLazy: Lazy<IVipService> = lazy { ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService }
    private val ocrServiceLazy: Lazy<IOcrService> = lazy { ARouter.getInstance().build("/ocr/OcrService").navigation() as IOcrService }
    private val translateServiceLazy = lazy { ARouter.getInstance().build("/translate/TranslateService").navigation() as ITranslateService }
    private val translateService: ITranslateService get() = translateServiceLazy.value
    private val vipService: IVipService get() = vipServiceLazy.value
    private val pdfService: IPdfService get() = pdfServiceLazy.value
    private val ocrService: IOcrService get() = ocrServiceLazy.value

    companion object {
        fun start(
            context: Context,
            imageList: ArrayList<ImageBean>,
            currentPosition: Int,
            prePage: String,
            source: String?,
            isTrans: Boolean
        ) {
            // The extras keys here must match the ones readIntentExtras reads.
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putParcelableArrayListExtra("image_list", imageList)
            intent.putExtra("select_position", currentPosition)
            intent.putExtra("KEY_PRE_PAGE", prePage)
            // The source extra is only written when non-null, so the receiving side reads null for
            // it otherwise.
            source?.let {
                intent.putExtra("file_source", it)
            }
            intent.putExtra("isTrans", isTrans)
            context.startActivity(intent)
        }
    }

    /**
     * action defaults to "click". label names the tapped control.
     */
    private fun trackClick(label: String, action: String = "click") {
        // Sends the event name, page name and previous page together with the action and label.
        Analytics.trackClick(getEventName(), getPageName(), prePage, action, label)
    }

    // Bottom item types: 11 edit, 10 delete, 6 share, 8 save to album, 7 OCR
    private fun initBottomBar() {
        // Tab ids: 11 edit, 10 delete, 6 share, 8 save to album, 7 OCR. onBeanClick switches on
        // these ids.
        val list = mutableListOf<TabBean>()
        list.add(TabBean(11, R.drawable.ic_edit, getString(R.string.edit)))
        list.add(TabBean(10, R.drawable.ic_delete, getString(R.string.delete)))
        list.add(TabBean(6, R.drawable.ic_share, getString(R.string.share)))
        list.add(TabBean(8, R.drawable.ic_save_album, getString(R.string.save_album)))
        bottomBeans = list
        // The OCR tab is appended last and only outside translate mode. Its extra arguments only
        // go to TabBean and are not read in this screen.
        if (!isTrans) {
            list.add(
                TabBean(7, R.drawable.ocr, getString(R.string.bottom_bar_ocr), true,2,"image_pre_ocr","ocr")
            )
        }
        // i counts every bean, including a skipped OCR bean, so ocrIndex and editIndex match child
        // positions only because OCR is last and edit is first.
        for ((i, item) in bottomBeans.withIndex()) {
            if (item.id == 7 && FileFactory.getNoOcrSources().contains(fileSource)) continue
            val tabItemView = VipTabItemView(this, null)
            tabItemView.bindBean(item)
            tabItemView.setClickListener(this)
            if (item.id == 7) {
                ocrIndex = i
            }
            if (item.id == 11) {
                editIndex = i
            }
            // Zero width with weight 1 spreads the added tabs evenly across the bar. For example,
            // five tabs each get a fifth of the width.
            val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1f
            bottomBar.addView(tabItemView, layoutParams)
        }
    }

    /**
     * Every branch works on the page at currentPosition. file is that image's parent folder, which
     * is also the document folder passed on to share, OCR and PDF preview.
     */
    override fun onBeanClick(bottomBean: TabBean?) {
        val bean = imageList[currentPosition]
        val filePath = bean.imgPath
        val file = File(filePath).parentFile
        when (bottomBean?.id) {
            // Delete asks for confirmation first. The popup's show event is reported as the dialog
            // opens, a cancel is reported from the negative button, and only the positive button
            // goes on to deletePic.
            10 -> {
                DialogUtils.showConfirmDialog(this, getString(R.string.delete_confirm_message),
                    { dialog, _ ->
                        deletePic(filePath)
                        dialog.dismiss()
                    },
                    { dialog, _ ->
                        Analytics.reportPopupEvent(
                            EventName.POPWINDOW_EVENT.value,
                            PageName.IMAGE_DETAIL.value,
                            "click",
                            "delete_pop",
                            "cancel",
                            "success"
                        )
                        dialog.dismiss()
                    })
                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value,
                    PageName.IMAGE_DETAIL.value,
                    "show",
                    "delete_pop",
                    "pop",
                    ""
                )
                trackClick("delete")
            }
            6 -> {
                // Share offers just this one image. Picking the first option in the dialog opens
                // the PDF preview for the chosen paths, rooted at the dialog's root folder.
                val rootPath = file.absolutePath
                val shareImages = listOf(ShareImageItem(filePath, true))

                val zipShareDialog = ZipShareDialog(rootPath, shareImages, this, "filepage")
                zipShareDialog.setOnSelectListener { position, selectedPaths ->
                    if (position == 0) {
                        pdfService.previewPdf(
                            this@ImagePreviewActivity,
                            selectedPaths,
                            zipShareDialog.rootPath
                        )
                    }
                }
                zipShareDialog.show()
                trackClick("share")
            }
            8 -> saveImage(filePath)
            11 -> {
                trackClick("edit")

                // The image is re-encoded as JPEG into the picture folder, so the crop screen gets
                // a copy. The original's folder is passed alongside. The name's earlier origin copy
                // and corners there go, so the crop starts from the page as it is now.
                val filePath = imageList[viewPager.currentItem].imgPath
                val destPath = FileFactory.getImageDir(this) + File.separator + File(filePath).name
                val bitmap = BitmapUtils.load(filePath)
                BitmapUtils.saveBitmap(bitmap, destPath, Bitmap.CompressFormat.JPEG)
                File(FileFactory.originPath(destPath)).delete()
                // The crop data read from the folder is treated as a JSON object keyed by image
                // path. Only the entry for destPath is removed before the data is written back.
                FileFactory.readCropData(File(destPath).parent)?.let {
                    FileFactory.writeCropData(File(destPath).parent, JSONObject(it).apply { remove(destPath) }.toString())
                }
                ImageCropActivity.LAUNCHER.startWithScene(
                    this,
                    arrayListOf(destPath),
                    File(filePath).parent,
                    false
                )
            }
            // The work starts on an IO coroutine because the stored OCR text may be read from
            // disk. The OCR service is then called on the main thread.
            7 -> {
                CoroutineScope(Dispatchers.IO).launch {
                    // A page already marked as recognized opens its saved result. A missing or
                    // empty text path, or a file that is not there, gives an empty text rather
                    // than a new recognition.
                    if (bean.isShowOcrTag) {
                        var ocrText = ""
                        val ocrTxtPath = bean.ocrTxtPath
                        if (!TextUtils.isEmpty(ocrTxtPath)) {
                            val txtFile = File(ocrTxtPath)
                            if (txtFile.exists()) {
                                ocrText = String(txtFile.readBytes(), Charsets.UTF_8)
                            }
                        }
                        withContext(Dispatchers.Main) {
                            trackClick("ocr_res")

                            ocrService.showOcrResult(
                                this@ImagePreviewActivity, arrayListOf(
                                    OcrResult(bean.imgPath, null, ocrText)
                                ),
                                file.absolutePath
                            )
                        }
                    } else {
                        trackClick("ocr")
                        withContext(Dispatchers.Main) {
                            // The document folder is passed on only when it exists. Otherwise
                            // recognize gets just the image path.
                            if (file != null && file.exists()) {
                                ocrService.recognize(
                                    this@ImagePreviewActivity,
                                    arrayListOf(filePath), file.absolutePath
                                )
                            } else {
                                ocrService.recognize(
                                    this@ImagePreviewActivity,
                                    arrayListOf(filePath)
                                )
                            }
                        }

                    }
                }
            }
        }
    }

    private fun deletePic(filePath: String) {
        // The parent folder is captured before anything is deleted. It is null when the image is
        // already missing, so a missing image never leads to its folder being removed below.
        val finalFile = if (File(filePath).exists()) {
            File(filePath).parentFile
        } else {
            null
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The page's original copy is expected at <folder>/origin/<name>, and it is removed
            // before the page itself.
            val originPath = File(filePath).parent + File.separator + "origin" + File.separator + File(filePath).name
            if (File(originPath).exists()) {
                FileUtils.deleteFile(originPath)
            }
            val deleteFile = FileUtils.deleteFile(filePath)
            if (!deleteFile) {
                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value,
                    PageName.IMAGE_DETAIL.value,
                    "click",
                    "delete_pop",
                    "ok",
                    "failure"
                )
                ToastUtils.showToast(this@ImagePreviewActivity, R.string.delete_failed)
            } else {
                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value,
                    PageName.IMAGE_DETAIL.value,
                    "click",
                    "delete_pop",
                    "ok",
                    "success"
                )
            }
            // The list, the adapter and the pager are only touched on the main thread, after the
            // file work is done.
            withContext(Dispatchers.Main) {
                //这里计算当前删除之后的position
                var nextCurrent: Int
                // Picks the index to show once the page is removed. With 5 pages: deleting index 0
                // stays on 0, which now holds the old second page. Deleting index 4 gives 5 - 1 -
                // 1 = 3, and deleting index 2 gives 1. When one page is left, index 0 is kept, the
                // list becomes empty, and the else branch below runs.
                nextCurrent = if (currentPosition == 0) {
                    0
                } else if (currentPosition == imageList.size - 1) {
                    val i = imageList.size - 1
                    i - 1
                } else {
                    currentPosition - 1
                }
                // The removal must come after nextCurrent is worked out, since the last-page case
                // reads the size before removal.
                imageList.removeAt(currentPosition)

                pagerAdapter.setData(imageList)
                pagerAdapter.notifyDataChanged()
                if (imageList.size > 0) {

                    viewPager.setCurrentItem(nextCurrent, true)
                    updatePage(nextCurrent)
                } else {
                    // With no pages left, the document's folder is deleted as well before the
                    // screen closes.
                    if (finalFile != null && finalFile.exists()) {
                        FileUtils.deleteFile(finalFile.absolutePath)
                    }
                    finish()
                }
            }
        }
    }


    private fun readIntentExtras() {
        // A missing or empty image list leaves imageList as its empty default. A missing position
        // defaults to the first page.
        currentPosition = intent.getIntExtra("select_position", 0)
        prePage = intent.getStringExtra("KEY_PRE_PAGE") ?: ""
        val list = intent.getParcelableArrayListExtra<ImageBean>("image_list")
        if (list != null && !list.isEmpty()) {
            imageList = list
        }
        fileSource = intent.getStringExtra("file_source")
        isTrans = intent.getBooleanExtra("isTrans", false)
    }

    /**
     * A page-selected event drives updatePage, so swipes keep currentPosition, the title and the
     * bar in step.
     */
    private fun initViewPager() {
        pagerAdapter = ImagePreviewAdapter()
        pagerAdapter.setData(imageList)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updatePage(position)
            }
        })
        pagerAdapter.notifyDataChanged()
        // updatePage is also called directly, so the title and the bar are set for the start page
        // even if selecting it fires no page change.
        viewPager.setCurrentItem(currentPosition, true)
        updatePage(currentPosition)
    }

    /**
     * Renders the 1-based counter, for example position 0 of 3 pages gives the arguments 1 and 3.
     * Html.fromHtml lets the string resource carry markup.
     */
    private fun updatePage(position: Int) {
        val title = getString(R.string.page_indicator, position + 1, imageList.size)
        titleView.text = Html.fromHtml(title)
        currentPosition = position
        refreshBottomBar()
    }

    /**
     * Must run after initBottomBar, since it looks up children by the stored indices.
     */
    private fun refreshBottomBar() {
        if (ocrIndex == -1) return
        val tabItemView = bottomBar.getChildAt(ocrIndex)
        if (tabItemView is VipTabItemView) {
            val body = tabItemView.mBottomBean
            if (body != null) {
                val imageBean = imageList[currentPosition]
                // The OCR tab is a copy of its bean with swapped text and icon. A recognized page
                // shows the result label with hasFree false, and any other page shows the
                // recognize label with hasFree true.
                val shown = if (imageBean.isShowOcrTag) {
                    body.copy(title = getString(R.string.bottom_bar_ocr_result),
                    iconRes = R.drawable.ocr_result,
                    hasFree = false)
                } else {
                    body.copy(iconRes = R.drawable.ocr,
                    title = getString(R.string.bottom_bar_ocr),
                    hasFree = true)
                }
                tabItemView.bindBean(shown)

            }
        }

        val editTabItemView = bottomBar.getChildAt(editIndex)
        if (editTabItemView is VipTabItemView) {
            val editBody = editTabItemView.mBottomBean
            if (editBody != null) {
                val imageBean = imageList[currentPosition]
                val filePath = imageBean.imgPath
                // Editing is dimmed and disabled for any page whose path contains "_splicingA4".
                // Other pages get full opacity and clicks back.
                if (filePath.contains("_splicingA4")) {
                    editTabItemView.alpha = 0.3f
                    editTabItemView.isEnabled = false
                } else {
                    editTabItemView.alpha = 1f
                    editTabItemView.isEnabled = true
                }
            }
        }
    }

    /**
     * Reports under the image-quality popup event. A null value is sent as an empty string.
     */
    private fun trackQualityPop(action: String, label: String, value: String?) {
        Analytics.reportEventWithValue(
            EventName.IMAGE_QUALITY_POP.value,
            getPageName(),
            prePage, action, label, value ?: ""
        )
    }

    private fun saveImage(filePath: String) {
        trackClick("save")
        // The watermark tip needs three things at once: the policy must allow it given the stored
        // time of the last tip, the user must not be VIP, and the source must be one of the no-OCR
        // sources.
        val lastLong = SpUtils.getLong("last_save_watermark_tip_time", 0L)
        if (WatermarkPolicy.shouldShow(lastLong) && !vipService.isVip()) {
            if (FileFactory.getNoOcrSources().contains(fileSource)) {
                val watermarkDialog = WatermarkTipDialog(this)
                watermarkDialog.setTitle("")
                watermarkDialog.setMessage(getString(R.string.watermark_tip_message))
                // Confirming saves anyway, while the other button opens the VIP purchase with the
                // file_save entry and does not save.
                watermarkDialog.setOkButton(R.string.watermark_tip_ok) { dialog, _ ->
                    dialog?.dismiss()
                    saveToAlbum(filePath)
                }
                watermarkDialog.setStyle(DialogStyle.DEFAULT)
                watermarkDialog.setSaveButton(
                    R.string.watermark_tip_save,
                    DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                        vipService.openVipPurchase(this, "file_save")
                        dialog?.dismiss()
                    })
                watermarkDialog.show()
                // The time is stored when the tip is shown, not when it is answered. Returning
                // here means the save only happens through the dialog's OK button.
                SpUtils.putLong("last_save_watermark_tip_time", System.currentTimeMillis())
                return
            }
        }
        saveToAlbum(filePath)
    }


    private fun saveToAlbum(filePath: String) {
        // Quality picks and save results are only reported here. The success toast is shown with a
        // duration argument of 500.
        val callback = object : SaveImageDialog.Callback {
            override fun onSdClick() {
                trackQualityPop("click", "SD", null)
            }

            override fun onHdClick() {
                trackQualityPop("click", "HD", null)
            }

            override fun onSaveSuccess() {
                trackDetailEvent(
                    "show",
                    "save_res",
                    "save_success"
                )

                val dialogContent = getString(R.string.save_success)
                ToastUtils.show(this@ImagePreviewActivity, dialogContent, 500)

            }

            override fun onSaveFailure() {
                trackDetailEvent(
                    "show",
                    "save_res",
                    "save_failure"
                )

            }
        }
        // From API 33 the check is for READ_MEDIA_IMAGES. Below that, external storage must be
        // writable and WRITE_EXTERNAL_STORAGE granted. Both branches ask with request code 18.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                SaveImageDialog(this, mutableListOf(filePath), callback).show()
                trackQualityPop("show", "image_quality_pop", null)
            } else {
                PermissionUtils.requestPermission(
                    this, getString(R.string.storage_permission_title),
                    getString(R.string.storage_permission_message),
                    18, Manifest.permission.READ_MEDIA_IMAGES
                )
            }
        } else {
            // Before Android 13, the save is stopped with a message if external storage is not
            // usable, before permission is checked at all.
            val external = Environment.getExternalStorageDirectory()
            if (!FileUtils.isStorageAvailable(external)) {
                DialogUtils.showMessageDialog(this, "", AppContext.get().getString(R.string.storage_unavailable))
                return
            }
            if (PermissionUtils.hasPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                SaveImageDialog(this, mutableListOf(filePath), callback).show()
                trackQualityPop("show", "image_quality_pop", null)
            } else {
                PermissionUtils.requestPermission(
                    this, getString(R.string.storage_permission_title),
                    getString(R.string.storage_permission_message),
                    18, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }

    /**
     * Same as trackQualityPop, except it uses this screen's own event name.
     */
    private fun trackDetailEvent(action: String, label: String, value: String?) {
        Analytics.reportEventWithValue(
            getEventName(),
            getPageName(),
            prePage,
            action,
            label,
            value ?: ""
        )
    }

    /**
     * Ids other than back and translate are ignored.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.back) {
            trackClick("back")

            finish()
        }else if (view?.id == R.id.translate_button){
            trackClick("interpret")
            val filePath = imageList[currentPosition].imgPath
            val file = File(filePath).parentFile

            // The translate screen opens only when the service returns saved result data for this
            // image. Otherwise the tap does nothing beyond the click event.
            val unit = translateService.loadResultData(filePath)
            if (unit != null) {
                translateService.openTranslateResult(
                    this, unit,file.absolutePath)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        // The extras must be read before the bar is built, since isTrans and fileSource decide
        // whether the OCR tab exists. The views must be found before initBottomBar and
        // initViewPager use bottomBar and viewPager.
        readIntentExtras()
        titleView = findViewById(R.id.title)
        backButton = findViewById(R.id.back)
        bottomBar = findViewById(R.id.bottom_bar)
        viewPager = findViewById(R.id.corp_view_pager)
        backButton.setOnClickListener(this)

        val translateEntry = findViewById<View>(R.id.translate_entry)
        // The translate entry is shown only in translate mode, while its button listener is set in
        // every mode.
        translateEntry.visibility = if (isTrans) View.VISIBLE else View.GONE
        findViewById<View>(R.id.translate_button).setOnClickListener(this)
        // The bar is built before the pager, because initViewPager ends in updatePage, which
        // restyles tabs that must already exist.
        initBottomBar()
        initViewPager()
    }
}
