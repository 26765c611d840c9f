/*
 * Shows the .png and .jpg images of one folder as a two-column grid and runs folder actions on
 * them through services fetched by ARouter path. The folder path comes from the intent;
 * initFromIntent lists the folder into imagePaths, wraps each path as an ImageBean in images,
 * sorts that list by file modification time and hands it to DocumentAdapter. The bottom bar is
 * rebuilt from one of two TabBean lists, one for normal mode and one for edit mode, and every tab
 * click returns through onBeanClick into onSelectedItemAction, which dispatches on the tab id. A
 * FileObserver on the folder removes the grid item of any deleted image. When the page is
 * destroyed, a drag-reordered list is written back as file modification times so the order
 * survives the next time-based sort.
 */
package com.ixvafen.scanner.home.document

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.os.FileObserver
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.model.ImageBean
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import com.ixvafen.scanner.router.interfaces.IJointService
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.IPdfService
import com.ixvafen.scanner.router.interfaces.ITranslateService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.VipTabItemView
import com.online.widget.NavEditToolbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import app.core.AppContext
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.TabBean
import app.core.DensityUtils
import app.core.DialogUtils
import app.core.DocItemTouchCallback
import app.core.DocumentAdapter
import app.core.Analytics
import app.core.FileFactory
import app.core.FileUtils
import app.core.LoadingDialog
import app.core.OcrResult
import app.core.PdfBottomView
import app.core.PermissionUtils
import app.core.R
import app.core.EventName
import app.core.PageName
import app.core.SaveImageDialog
import app.core.ZipShareDialog
import app.core.ShareImageItem
import app.core.ToastUtils
import app.core.TranslateRequest

// 文档详情页：展示目录下的图片，支持排序、编辑模式，以及底部栏的预览、分享、OCR、保存、编辑、拼图、删除、翻译等操作。
// 目录中有图片被删除时通过 FileObserver 刷新列表。
@Route(path = "/home_page/DocumentActivity")
open class DocumentActivity : BaseActivity(), View.OnClickListener, VipTabItemView.VipTabClickListener,
    DocumentAdapter.OnItemListener {

    /**
     * Each service is looked up through its provider object near the end of the class on first
     * access, not when the activity is constructed, so a page that never uses a feature never
     * resolves its route.
     */
    private val pdfService: IPdfService by lazy(PdfServiceProvider)
    private val translateService: ITranslateService by lazy(TranslateServiceProvider)
    private val vipService: IVipService by lazy(VipServiceProvider)
    private val ocrService: IOcrService by lazy(OcrServiceProvider)
    private val jointService: IJointService by lazy(JointServiceProvider)
    private val imageProcessingService: IImageProcessingService by lazy(ImageProcessingServiceProvider)
    /**
     * Wraps the adapter for drag reordering; enterEditMode turns dragging on and exitEditMode
     * turns it off, so items can only be moved in edit mode.
     */
    private lateinit var itemTouchCallback: DocItemTouchCallback
    private lateinit var editToolbar: NavEditToolbar
    private lateinit var docRecyclerView: RecyclerView
    /**
     * Holds only PdfBottomView tabs, because setBottomEnabled casts every child to that type;
     * rebuildBottomBar and initEditModeBeans empty it before refilling.
     */
    lateinit var bottomBar: LinearLayout
    private lateinit var editModeBar: View
    private lateinit var noDataView: TextView
    /**
     * Replaced in onNewIntent after the old observer is stopped, and stopped in onDestroy.
     */
    private lateinit var fileObserver: FileObserver
    /**
     * The list backing the adapter: addImages appends to it, sortImages reorders it in place, and
     * refreshAfterDelete removes deleted entries from it.
     */
    private val images = mutableListOf<ImageBean>()
    /**
     * Reassigned on a successful rename and on each new intent; it is the folder passed to the
     * PDF, OCR, translate, crop and camera services.
     */
    private var dirPath = ""//目录地址
    private var prePage = ""
    /**
     * Cleared before every loadFiles call, because loadFiles only appends; onNewIntent uses its
     * size to scroll to the last item.
     */
    private val imagePaths = mutableListOf<String>()//目录图片路径
    private lateinit var bottomEditModeBeans: List<TabBean>
    lateinit var bottomNormalBeans: List<TabBean>
    private lateinit var docAdapter: DocumentAdapter
    /**
     * Also sets the sign of the time step in saveFileTimes, so the rewritten times come back in
     * the same order under the current sort.
     */
    private var sortMode: Int = 1//0：时间降序,1：时间升序
    private lateinit var editModeTitle: TextView
    private lateinit var selectAllBtn: TextView
    private lateinit var takePhoto: ImageView
    /**
     * True when the folder type equals the common_inter_end_f string; such a folder hides the
     * camera button and disables the adapter's add entry.
     */
    private var isSpecialDir = false//是否为识别翻译目录
    /**
     * Starts true and only createImageBean clears it, so onNewIntent sets it back to true before
     * reloading. It selects the OCR tab's label and icon and whether tab 7 runs new recognition or
     * shows stored results.
     */
    private var allImageDiscerned = true//目录下的图片是否都有对应的识别结果(txt文件)
    /**
     * Makes enterEditMode report the edit-page show event only the first time edit mode opens.
     */
    private var firstEditMode = true
    /**
     * Computed once in onCreate from the first folder path; it hides the OCR tab for some sources
     * and is sent as file_source with page and file events.
     */
    private lateinit var fileSource: String
    //是否识别翻译模式
    private var isTrans = false

    /**
     * Swaps the operands to put newer files first. Example: o1 modified at 1000 and o2 at 2000
     * gives compare(2000, 1000) = 1, so o2 sorts first. Both beans are asserted non-null. A file
     * that no longer exists reports time 0 and sorts last.
     */
    private class ModifiedTimeDescComparator : Comparator<ImageBean> {
        override fun compare(o1: ImageBean?, o2: ImageBean?): Int {
            val f1 = File(o2!!.imgPath)
            val f2 = File(o1!!.imgPath)
            return java.lang.Long.compare(f1.lastModified(), f2.lastModified())
        }
    }

    /**
     * Puts older files first: o1 at 1000 and o2 at 2000 gives -1, so o1 stays ahead. Both beans
     * are asserted non-null, and a missing file with time 0 sorts first.
     */
    private class ModifiedTimeAscComparator : Comparator<ImageBean> {
        override fun compare(o1: ImageBean?, o2: ImageBean?): Int {
            val f1 = File(o1!!.imgPath)
            val f2 = File(o2!!.imgPath)
            return java.lang.Long.compare(f1.lastModified(), f2.lastModified())
        }
    }

    /**
     * Always returns RESULT_OK to a caller that started the page for a result, whatever was
     * changed.
     */
    private fun onBackClick(view: View) {
        commonEvent("back")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Flips between ascending and descending order and re-sorts the grid.
     */
    private fun onRankClick(view: View) {
        commonEvent("rank")
        toggleSortMode()
    }

    private fun onChoiceClick(view: View) {
        commonEvent("choice")
        enterEditMode()
    }

    /**
     * Runs the action of a bottom tab. In edit mode the target paths are the adapter's selection;
     * otherwise they are all adapter items in their displayed order. Preview, share and the
     * stored-OCR view use their own lists, as noted in each branch.
     */
    private fun onSelectedItemAction(tab: TabBean?) {
        //读取当前选中的图片路径
        val curSelectList = if (docAdapter.selectMode() == 1) {
            docAdapter.selectedPaths()
        } else {
            docAdapter.dataList().map { it.imgPath } as MutableList<String>//未进入编辑模式的所有的
        }

        // The ids match the TabBean ids given to the bottom bar. A null tab, or an id with no
        // branch, does nothing.
        when (tab?.id) {
            5 -> {//preview
                // Preview always covers every item in adapter order, even in edit mode with only
                // some items selected.
                pdfService.previewPdf(
                    this@DocumentActivity,
                    uriPaths = getUriPaths(),
                    pdfFolderPath = dirPath
                )
                commonEvent("preview")
            }

            6 -> {//share
                // Every image is passed, each with a flag: in edit mode the flag is its current
                // selection, otherwise it is true. The dialog therefore sees the whole folder with
                // the chosen items marked.
                val fileItems = mutableListOf<ShareImageItem>()
                images.forEach {
                    if (docAdapter.selectMode() == 1) {
                        fileItems.add(ShareImageItem(it.imgPath, it.isSelect))
                    } else {
                        fileItems.add(ShareImageItem(it.imgPath, true))
                    }
                }
                val infoDialog = ZipShareDialog(
                    dirPath, fileItems, this@DocumentActivity,
                    "filepage"
                )
                infoDialog.setOnSelectListener { type, pathList ->
                    //type == 0 分享图片
                    if (type == 0) {
                        pdfService.previewPdf(
                            this@DocumentActivity,
                            uriPaths = pathList,
                            pdfFolderPath = infoDialog.rootPath
                        )
                    }
                }
                infoDialog.show()
                commonFileEvent("share")
            }

            7 -> {//ocr
                // The work runs on an IO coroutine that is not tied to the activity lifecycle. If
                // any image lacks a sidecar .txt file, only the current targets are sent for
                // recognition. Otherwise the stored results of every adapter item are shown,
                // whatever is selected.
                CoroutineScope(Dispatchers.IO).launch {
                    if (!allImageDiscerned) {
                        commonEvent("ocr")
                        ocrService.recognize(
                            this@DocumentActivity, curSelectList,
                            dirPath, autoAddOcrMask = true
                        )
                    } else {
                        val imageBeans = mutableListOf<OcrResult>()
                        docAdapter.dataList().forEach {
                            // An item whose text path is unset or whose file is missing
                            // contributes no text, and its result is still added for that image.
                            val jsonString =
                                if (!TextUtils.isEmpty(it.ocrTxtPath)
                                    && File(it.ocrTxtPath).exists()
                                ) {
                                    // The whole sidecar file is read into memory and decoded as
                                    // UTF-8 by Kotlin's String(ByteArray).
                                    String(File(it.ocrTxtPath).readBytes())
                                } else {
                                    ""
                                }
                            imageBeans.add(OcrResult(it.imgPath, null, jsonString))
                        }
                        commonEvent("ocr_res")
                        ocrService.showOcrResult(
                            this@DocumentActivity,
                            ArrayList(imageBeans), dirPath
                        )
                    }
                }
            }

            // Only asks for confirmation here; the show event is reported after the dialog is
            // shown. Grid items are not removed by this branch. PicFileObserver picks up each file
            // deletion and removes the matching item.
            10 -> {//delete
                commonEvent("delete")
                DialogUtils.showConfirmDialog(
                    this@DocumentActivity,
                    getString(R.string.document_delete_confirm),
                    DialogInterface.OnClickListener { di, i ->
                        CoroutineScope(Dispatchers.IO).launch {
                            curSelectList.forEach { originPath ->
                                //删除原图
                                val saveOriginPath =
                                    File(originPath).parent + File.separator + "origin" + File.separator + File(
                                        originPath
                                    ).name
                                if (File(saveOriginPath).exists()) {
                                    FileUtils.deleteFile(saveOriginPath)
                                }
                                // A failed delete reports failure and shows a toast with the path
                                // minus its extension, so /a/doc/1.jpg appears as /a/doc/1. The
                                // loop then goes on with the next path.
                                if (!FileUtils.deleteFile(originPath)) {
                                    var fileName = originPath.substring(
                                        0,
                                        originPath.lastIndexOf(".")
                                    )
                                    Analytics.reportPopupEvent(
                                        EventName.POPWINDOW_EVENT.value,
                                        PageName.FILE_DETAIL.value, "click",
                                        "delete_pop", "ok", "failure"
                                    )
                                    ToastUtils.show(
                                        this@DocumentActivity,
                                        fileName + getString(R.string.document_gallery_delete_toast)
                                    )
                                } else {
                                    Analytics.reportPopupEvent(
                                        EventName.POPWINDOW_EVENT.value,
                                        PageName.FILE_DETAIL.value, "click",
                                        "delete_pop", "ok", "success"
                                    )
                                }
                            }
                            //检查目录下是否都没有了图片,如果没有删除文件夹
                            withContext(Dispatchers.Main) {
                                // The folder itself is deleted once no file name in it ends in png
                                // or jpg. A listing that returns null also counts as empty,
                                // because the safe call makes the whole expression null.
                                if (File(dirPath).exists()) {
                                    val isChild = File(dirPath).listFiles()?.find {
                                        it.name.endsWith("png") || it.name.endsWith(
                                            "jpg"
                                        )
                                    } == null
                                    if (isChild) {
                                        FileUtils.deleteFile(dirPath)
                                    }
                                }
                                // Dismissing the dialog and leaving edit mode happen on the main
                                // thread only after every deletion has been attempted.
                                di.dismiss()
                                exitEditMode()// 退出编辑模式
                            }
                        }

                    },
                    DialogInterface.OnClickListener { di, i ->
                        Analytics.reportPopupEvent(
                            EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value,
                            "click", "delete_pop", "cancel",
                            "success"
                        )
                        di.dismiss()
                    }
                )

                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value, "show",
                    "delete_pop", "pop", ""
                )
            }

            11 -> {//编辑
                commonEvent("edit")
                // Each target is decoded from the path FileFactory.getImageSource gives for it and
                // written as JPEG into the temp folder under the same file name. Batch crop then
                // works on these copies, with dirPath as the folder argument. The copying runs
                // synchronously on the click thread before the crop screen opens.
                val tempPaths = ArrayList<String>()
                curSelectList.forEach {
                    val path = FileFactory.getTempDir(this) + File.separator + File(
                        it
                    ).name
                    BitmapUtils.saveBitmap(
                        BitmapUtils.load(FileFactory.getImageSource(it)),
                        path,
                        Bitmap.CompressFormat.JPEG
                    )
                    tempPaths.add(path)
                }
                imageProcessingService.startBatchCrop(this, tempPaths, dirPath, false)
            }

            12 -> {//joint
                commonEvent("jigsaw")
                // Copied into an ArrayList because startImageJoint takes that type.
                val jointList = ArrayList<String>()
                jointList.addAll(curSelectList)
                jointService.startImageJoint(this, jointList)
            }

            8 -> {//save
                commonEvent("save")
                //SD卡不可用
                val externalStorageDirectory = Environment.getExternalStorageDirectory()
                if (!FileUtils.isStorageAvailable(externalStorageDirectory)) {
                    DialogUtils.showMessageDialog(
                        this, "",
                        AppContext.context.getString(R.string.base_no_sdcard_tips)
                    )
                } else {
                    if (PermissionUtils.hasPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        val popup = SaveImageDialog(
                            this, curSelectList,
                            object :
                                SaveImageDialog.Callback {
                                // The callbacks only report which quality was picked and how the
                                // save ended; a success also shows a toast.
                                override fun onSaveFailure() {
                                    Analytics.reportEvent(
                                        EventName.FILE_DETAIL_EVENT.value,
                                        getPageName(),
                                        "click",
                                        "save_res",
                                        "save_failure"
                                    )
                                }

                                override fun onSaveSuccess() {
                                    Analytics.reportEvent(
                                        EventName.FILE_DETAIL_EVENT.value,
                                        getPageName(),
                                        "click",
                                        "save_res",
                                        "save_success"
                                    )
                                    ToastUtils.show(
                                        this@DocumentActivity,
                                        getString(R.string.common_save_to_album_success),
                                        500
                                    )
                                }

                                override fun onSdClick() {
                                    Analytics.reportEvent(
                                        EventName.IMAGE_QUALITY_POP.value,
                                        getPageName(), "click", "SD", null
                                    )
                                }

                                override fun onHdClick() {
                                    Analytics.reportEvent(
                                        EventName.IMAGE_QUALITY_POP.value,
                                        getPageName(), "click", "HD", null
                                    )
                                }
                            })
                        popup.show()
                        // The quality-popup show event is reported after show() has been called.
                        Analytics.reportEvent(
                            EventName.IMAGE_QUALITY_POP.value, getPageName(),
                            "show", "image_quality_pop", null
                        )
                    } else {
                        PermissionUtils.requestPermission(this, getString(R.string.home_save_tips), getString(R.string.home_save_tips1), 18, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }

            16 -> {//interpret 只能一张一张翻译
                commonEvent("interpret")
                // Only the first target path is used. A stored result for it opens the result page
                // at once; otherwise a new translation runs.
                val tempInfo = translateService.loadResultData(curSelectList[0])
                if (tempInfo != null) {
                    translateService.openTranslateResult(this, tempInfo, dirPath)
                } else {
                    // The job is bound to lifecycleScope, so it is cancelled when the activity is
                    // destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        var bar: LoadingDialog? = null
                        // The dialog is created and shown on the main thread, then handed to
                        // translate, which is called from the IO dispatcher.
                        withContext(Dispatchers.Main) {
                            bar = LoadingDialog(
                                this@DocumentActivity
                            )
                            DialogUtils.safeShow(bar)
                            // The progress starts at 10.0 so the loading dialog shows movement
                            // before translate updates it.
                            bar!!.setProgress(10.0)
                        }
                        translateService.translate(
                            this@DocumentActivity,
                            curSelectList[0], dirPath,
                            TranslateRequest(progress = bar)
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses adapter order, which after a drag can differ from the order of images.
     */
    private fun getUriPaths(): ArrayList<String> {
        val imagePaths = ArrayList<String>()
        docAdapter.dataList().forEach {
            imagePaths.add(it.imgPath)
        }
        return imagePaths
    }

    /**
     * Open so a subclass can supply another normal-mode bar. It is called again after a reload or
     * when edit mode ends, so the OCR tab's label and icon follow the current allImageDiscerned.
     */
    open fun rebuildBottomBar() {
        val ocrTitle = if (allImageDiscerned) {
            getString(R.string.bottom_bar_ocr_result)
        } else {
            getString(R.string.bottom_bar_ocr)
        }
        val ocrIcon = if (allImageDiscerned) R.mipmap.ic_bottom_ocr_result else R.mipmap.ic_bottom_ocr
        bottomNormalBeans = listOf(
            TabBean(5, R.mipmap.ic_pdf_preview, getString(R.string.pdf_preview), false, 0),
            TabBean(6, R.mipmap.ic_share, getString(R.string.share), false, 0),
            TabBean(12, R.mipmap.ic_bottom_joint, getString(R.string.joint_title), false, 0),
            TabBean(7, ocrIcon, ocrTitle, !allImageDiscerned, 2, "doc_ocr", "ocr")
        )
        bottomBar.removeAllViews()
        // Width 0 with weight 1 makes the shown tabs share the bar equally: four tabs take a
        // quarter each, or a third each when the OCR tab is skipped for a source listed by
        // getNoOcrSources.
        for (bean in bottomNormalBeans) {
            //部分来源的文件不显示OCR入口
            if (bean.id == 7 && FileFactory.getNoOcrSources().contains(fileSource)) {
                continue
            }
            val tabView: VipTabItemView = PdfBottomView(this)
            tabView.bindBean(bean)
            // Clicks reach onBeanClick and then onSelectedItemAction.
            tabView.setClickListener(this)
            bottomBar.addView(tabView,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                })
        }
    }

    /**
     * Must run after the adapter is in mode 1, since setBottomEnabled returns early in any other
     * mode; enterEditMode calls changeMode first for this reason.
     */
    private fun initEditModeBeans() {
        bottomEditModeBeans = createEditModeBeans()
        bottomBar.removeAllViews()
        bottomEditModeBeans.forEach {
            val tabView: VipTabItemView = PdfBottomView(this)
            tabView.bindBean(it)
            tabView.setClickListener(this)
            bottomBar.addView(tabView,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                }
            )
        }
        setBottomEnabled(docAdapter.selectedPaths().size > 0)
    }

    /**
     * Looks for a sidecar text file next to the image: /d/1.jpg maps to /d/1.txt. Any image
     * without one clears allImageDiscerned for the whole folder. The bean gets the absolute .txt
     * path only when the file exists. Open so subclasses can build beans another way.
     */
    open fun createImageBean(imgPath: String): ImageBean {
        var jsonFileName =
            imgPath.substring(0, imgPath.lastIndexOf("."))
        val jsonFile = File("$jsonFileName.txt")
        val hasJson = jsonFile.exists()
        if (!hasJson) {
            allImageDiscerned = false
        }
        return ImageBean(
            imgPath, false,
            hasJson, if (hasJson) jsonFile.absolutePath else "", false, null
        )
    }

    private fun initRecyclerView() {
        docAdapter = DocumentAdapter()
        docAdapter.setOnItemListener(this)
        docRecyclerView.visibility = View.VISIBLE
        docRecyclerView.setHasFixedSize(true)
        // Two columns; the decoration below sizes the gaps from the row each item falls in.
        docRecyclerView.layoutManager = GridLayoutManager(
            this, 2
        )
        docRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // topMargin (8.25dp) is applied to the top and bottom of each item, and bottomMargin
            // (8dp) to its left and right.
            val topMargin = DensityUtils.dp2px(8.25f)
            val bottomMargin = DensityUtils.dp2px(8.0f)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.right = bottomMargin
                outRect.left = bottomMargin
                outRect.bottom = topMargin
                outRect.top = topMargin
                val position = parent.getChildAdapterPosition(view)
                val layoutManager = parent.layoutManager
                if (layoutManager is GridLayoutManager) {
                    val spanCount = layoutManager.spanCount
                    // getSpanGroupIndex returns the row of the item, despite the name spanSize.
                    // With two columns and five items, positions 0 and 1 are row 0 and get 4dp
                    // more at the top, and position 4 is row 2, the last row, which gets 34.75dp
                    // more at the bottom. With a single row, the row-0 case wins and no bottom
                    // extra is added.
                    val spanSize = layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
                    if (spanSize == 0) {
                        outRect.top += DensityUtils.dp2px(4f)
                    } else if (spanSize == layoutManager.spanSizeLookup.getSpanGroupIndex(
                            docAdapter.itemCount - 1,
                            spanCount
                        )
                    ) {
                        outRect.bottom += DensityUtils.dp2px(34.75f)
                    }
                }

            }
        })

        itemTouchCallback = DocItemTouchCallback(docAdapter)
        val itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper.attachToRecyclerView(docRecyclerView)
        // The adapter is attached last, after layout manager, decoration and touch helper are in
        // place.
        docRecyclerView.adapter = docAdapter
    }

    private fun initEditToolbar() {
        editToolbar.setTitle(resources.getString(R.string.take_photo_text))
        editToolbar.setBtn1ResId(R.mipmap.ic_d_rank)
        editToolbar.setBtn2ResId(R.mipmap.ic_choice)
        editToolbar.setBackOnClickListener { view -> onBackClick(view) }
        editToolbar.setBtn1OnClickListener { view -> onRankClick(view) }
        editToolbar.setBtn2OnClickListener { view -> onChoiceClick(view) }
        // Renaming only fires analytics until it is confirmed.
        editToolbar.setTitleModifyListener(object : NavEditToolbar.OnTitleModifyListener {
            override fun onModifyClick() {
                commonEvent("rename")
                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value, "show",
                    "rename_pop", "pop", ""
                )
            }

            override fun onModifyCancel() {
                Analytics.reportPopupEvent(
                    EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value, "click",
                    "rename_pop", "cancel", "success"
                )
            }

            override fun onModifyConfirm(name: String) {
                // The new folder keeps the same parent: /s/docs/A renamed to B becomes /s/docs/B.
                // If that name already exists, nothing is renamed.
                val parentPath = dirPath.substring(
                    0,
                    dirPath.lastIndexOf(File.separator) + 1
                )
                val path = parentPath + name
                val dirFile = File(dirPath)
                if (File(path).exists()) {
                    Analytics.reportPopupEvent(
                        EventName.POPWINDOW_EVENT.value,
                        PageName.FILE_DETAIL.value, "click",
                        "rename_pop", "ok", "failure"
                    )
                    ToastUtils.showToast(this@DocumentActivity, R.string.document_name_is_exist)
                    return
                }
                if (dirFile.renameTo(File(path))) {
                    Analytics.reportPopupEvent(
                        EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value, "click",
                        "rename_pop", "ok", "success"
                    )
                    // After a successful rename both lists are cleared and the folder is loaded
                    // again from its new path, because the bean paths point into the old folder.
                    dirPath = path
                    images.clear()
                    imagePaths.clear()
                    loadFiles(dirPath)
                } else {
                    Analytics.reportPopupEvent(
                        EventName.POPWINDOW_EVENT.value, PageName.FILE_DETAIL.value, "click",
                        "rename_pop", "ok", "failure"
                    )
                    ToastUtils.showToast(this@DocumentActivity, R.string.update_fail)
                }
            }
        })
        // Close and select-all route through onClick by view id.
        var closeEditBtn = editModeBar.findViewById<ImageView>(R.id.btn_close_manage)
        selectAllBtn = editModeBar.findViewById<TextView>(R.id.toolbar_btn)
        editModeTitle = editModeBar.findViewById<TextView>(R.id.title)
        closeEditBtn.setImageResource(R.mipmap.ic_close)
        selectAllBtn.setText(R.string.all_select)
        selectAllBtn.visibility = View.VISIBLE
        closeEditBtn.setOnClickListener(this)
        selectAllBtn.setOnClickListener(this)
    }

    /**
     * Must run before anything else touches these lateinit views; onCreate calls it first.
     */
    private fun initViews() {
        editToolbar = findViewById<NavEditToolbar>(R.id.toolbar)
        docRecyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        bottomBar = findViewById<LinearLayout>(R.id.bottom_bar)
        editModeBar = findViewById<View>(R.id.edit_mode_toolbar)
        noDataView = findViewById<TextView>(R.id.no_data)
        takePhoto = findViewById<ImageView>(R.id.take_photo)
        takePhoto.setOnClickListener(this)
    }

    override fun getEventName(): String {
        return getPageEventName()
    }

    /**
     * Gives the edit-page name while the adapter is in mode 1. The isInitialized check returns the
     * normal name if this is asked before initRecyclerView has assigned the adapter.
     */
    override fun getPageName(): String = if (this::docAdapter.isInitialized) {
        if (docAdapter.selectMode() == 1) PageName.FILE_DETAIL_EDIT.value else PageName.FILE_DETAIL.value
    } else {
        PageName.FILE_DETAIL.value
    }

    private fun openCamera() {
        val cameraService =
            ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        val flag = FileUtils.getFolderType(dirPath)
        cameraService.startCaptureWithImages(
            this,
            flag ?: "",
            dirPath, null
        )
    }

    override fun onBeanClick(bean: TabBean?) {
        onSelectedItemAction(bean)
    }

    override fun onItemSelectChanged(bean: ImageBean) {
        updateSelectState()
    }

    /**
     * Appends without clearing images, so callers clear it first; the whole list is sorted and
     * handed to the adapter again.
     */
    private fun addImages(paths: List<String>) {
        paths.forEach {
            images.add(createImageBean(it))
        }
        sortImages(images)
        docAdapter.setData(images)
    }

    /**
     * Shows the selected count and enables the edit tabs only when something is selected (a no-op
     * outside edit mode). With five items, selecting all five switches the button to deselect;
     * dropping to four switches it back. With zero items, 0 equals the item count and the button
     * reads deselect.
     */
    private fun updateSelectState() {
        val selectCount = docAdapter.selectedPaths().size
        editModeTitle.text = getString(R.string.document_gallery_more_select, selectCount)
        setBottomEnabled(selectCount > 0)
        if (TextUtils.equals(selectAllBtn.text, getString(R.string.all_deselect))) {
            if (selectCount < docAdapter.itemCount) {
                selectAllBtn.text = getString(R.string.all_select)
            }
        }
        if (selectCount == docAdapter.itemCount) {
            selectAllBtn.text = getString(R.string.all_deselect)
        }
    }

    private fun onSelectAllClick() {
        val eventType: String
        // The direction is taken from the button's current label, so the label must always match
        // the selection state, which updateSelectState maintains.
        if (TextUtils.equals(selectAllBtn.text, getString(R.string.all_select))) {
            selectAllBtn.text = getString(R.string.all_deselect)
            docAdapter.selectAll(true)
            eventType = "select_all"
        } else {
            selectAllBtn.text = getString(R.string.all_select)
            docAdapter.selectAll(false)
            eventType = "deselect_all"
        }
        updateSelectState()
        commonEvent(eventType)
    }

    /**
     * changeMode(1) must come before initEditModeBeans so that setBottomEnabled applies the
     * selection state. reportPageShow then sends the edit-page name, since the mode is already 1.
     */
    private fun enterEditMode() {
        itemTouchCallback.setDragEnabled(true)
        docAdapter.changeMode(1)
        docAdapter.notifyDataSetChanged()
        editToolbar.visibility = View.INVISIBLE
        editModeBar.visibility = View.VISIBLE
        initEditModeBeans()
        if (firstEditMode) {
            firstEditMode = false
            reportPageShow()
        }
        takePhoto.visibility = View.INVISIBLE
    }

    private fun exitEditMode() {
        itemTouchCallback.setDragEnabled(false)
        docAdapter.changeMode(0)
        // Clears every selection so the next edit session starts empty; updateSelectState then
        // resets the title and button label.
        docAdapter.selectAll(false)
        editToolbar.visibility = View.VISIBLE
        editModeBar.visibility = View.INVISIBLE
        rebuildBottomBar()
        updateSelectState()
        // Restores the camera button only for ordinary folders.
        takePhoto.visibility = if (isSpecialDir) View.INVISIBLE else View.VISIBLE//识别后打开的界面不做新的相机拍摄
    }

    /**
     * Enables or dims every tab, at alpha 0.3 when disabled. Only the edit tab (id 11) has an
     * extra rule: it stays disabled while any selected path contains _splicingA4, even if others
     * are selected.
     */
    private fun setBottomEnabled(enabled: Boolean) {
        if (docAdapter.selectMode() != 1) return
        val count = bottomBar.childCount
        for (i in 0 until count) {
            val view = bottomBar.getChildAt(i)
            var isEnable: Boolean = false
            if (enabled) {
                val bottomBean = (view as PdfBottomView).getBottomBean()
                if (bottomBean != null && bottomBean.id == 11) {//编辑，拼接的A4图片不可编辑
                    val findA4 = docAdapter.selectedPaths().find {
                        it.contains("_splicingA4")
                    }
                    isEnable = TextUtils.isEmpty(findA4)
                } else {
                    isEnable = true
                }
            } else {
                isEnable = false
            }
            view.alpha = if (isEnable) 1f else 0.3f
            view.isEnabled = isEnable
        }
    }

    override fun onItemClick(position: Int) {
        if (docAdapter.selectMode() == 1) {
            // 编辑模式下点击切换选中状态
            val b = docAdapter.dataList()[position]
            val selected = !b.isSelect
            b.isSelect = selected
            docAdapter.setItemSelected(position, selected)
            docAdapter.notifyItemChanged(position, selected)
        } else {
            // Outside edit mode a tap opens the image preview at that position.
            editImage(position)
        }
        commonFileEvent("image")
    }

    /**
     * Once shown, the empty view stays visible until loadFiles finds images again.
     */
    private fun showNoData() {
        noDataView.visibility = View.VISIBLE
        docRecyclerView.visibility = View.GONE
    }

    private fun reportPageShow() {
        Analytics.reportEventWithParams(
            getPageEventName(), getPageName(), "show",
            null, null, mapOf<String, Any?>("file_source" to fileSource)
        )
    }

    /**
     * Mode 0 is newest first and mode 1 oldest first; the icon shows the mode in use.
     */
    private fun toggleSortMode() {
        if (sortMode == 0) {
            sortMode = 1//升序
            editToolbar.setBtn1ResId(R.mipmap.ic_d_rank)
        } else {
            sortMode = 0//降序
            editToolbar.setBtn1ResId(R.mipmap.ic_rank)
        }
        sortImages(images)
        docAdapter.setData(images)
    }

    /**
     * Lists of zero or one item are left as they are.
     */
    private fun sortImages(images: MutableList<ImageBean>) {
        if (sortMode == 0) {
            if (images.size > 1) {
                images.sortWith(
                    ModifiedTimeDescComparator()
                )
            }
        } else {
            if (images.size > 1) {
                images.sortWith(
                    ModifiedTimeAscComparator()
                )
            }
        }
    }

    private fun editImage(position: Int) {
        val curSelectList = mutableListOf<String>()
        docAdapter.dataList().forEach {
            curSelectList.add(it.imgPath)
        }
        // The adapter's own list is cast to ArrayList and passed along, so the preview opens on
        // the displayed order at the tapped position.
        imageProcessingService.openImagePreview(
            this@DocumentActivity, docAdapter.dataList() as ArrayList<ImageBean>,
            position, PageName.FILE_DETAIL.value, fileSource, isTrans
        )
    }

    /**
     * The order matters. dirPath is read before fileSource is derived from it. The views exist
     * before the toolbar and adapter are set up. The adapter exists before initFromIntent loads
     * data into it. The bottom bar is built after loading, so it sees the OCR state computed by
     * createImageBean. The VIP observer is bound to this activity's lifecycle.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_document)
        dirPath = intent.getStringExtra("KEY_DIR_PATH") ?: ""
        fileSource = FileFactory.getFileSource(dirPath)
        initViews()
        initEditToolbar()
        initRecyclerView()
        initFromIntent(intent)
        rebuildBottomBar()
        initFileObserver(dirPath)
        fileObserver.startWatching()
        updateSelectState()
        reportPageShow()
        vipService.observeVipStatus().observe(this, Observer {
            onVipStateChanged(it)
        })
        BaseActivity.register(this)
    }

    /**
     * Runs only when the adapter reports a changed order. Example with three items and base time
     * T: ascending mode writes T, T+1000 and T+2000, while descending mode writes T, T-1000 and
     * T-2000. Either way the next time sort in the same mode rebuilds the dragged order.
     */
    private fun saveFileTimes() {
        //按当前列表顺序重写文件修改时间，保存排序结果
        if (docAdapter.isSortChanged()) {
            val baseTime = System.currentTimeMillis()
            val stepMillis = if (sortMode == 0) -1000 else 1000
            docAdapter.sortedList().forEachIndexed { index, imageBean ->
                File(imageBean.imgPath).setLastModified(baseTime + index * stepMillis)
            }
        }
    }

    /**
     * Acts only when VIP becomes true; each tab with a bean refreshes its VIP display. A change to
     * false leaves the tabs unchanged.
     */
    private fun onVipStateChanged(isVip: Boolean) {
        if (isVip) {
            for (view in bottomBar.children) {
                if (view is PdfBottomView && view.getBottomBean() != null) {
                    view.refreshVipState()
                }
            }
        }
    }

    override fun onDestroy() {
        // Watching stops before the drag order is written out as modification times.
        fileObserver.stopWatching()
        saveFileTimes()
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first leaves edit mode; only in normal mode does it finish with RESULT_OK. The key
        // is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            commonEvent("back")
            if (docAdapter.selectMode() == 1) {
                exitEditMode()// 退出选择模式
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reset before the reload, because createImageBean can only clear this flag.
        allImageDiscerned = true
        initFromIntent(intent)
        // The new folder is the one watched from now on.
        fileObserver.stopWatching()
        initFileObserver(dirPath)
        fileObserver.startWatching()
        // Leaving edit mode rebuilds the normal bottom bar, so the OCR tab follows the new
        // folder's state.
        exitEditMode()
        if (imagePaths.size > 0) {
            // Scrolls to the last index, for example position 5 for six images.
            docRecyclerView.smoothScrollToPosition(imagePaths.size - 1)
        }
    }

    private fun initFromIntent(intent: Intent) {
        dirPath = intent.getStringExtra("KEY_DIR_PATH") ?: ""
        // prePage and isTrans are read again for each new intent.
        prePage = intent.getStringExtra(DocumentActivity.KEY_PRE_PAGE) ?: ""
        isTrans = intent.getBooleanExtra("KEY_IS_TRANS", false)
        images.clear()
        imagePaths.clear()
        loadFiles(dirPath)
        //图片处理识别翻译的子模式不与其他模式发生交互
        isSpecialDir = FileUtils.getFolderType(dirPath) == getString(R.string.common_inter_end_f)
        docAdapter.setAddEnabled(!isSpecialDir)
        if (isSpecialDir) takePhoto.visibility = View.INVISIBLE
    }

    companion object {
        private val KEY_PRE_PAGE: String = "KEY_PRE_PAGE"

        fun createIntent(dirPath: String, context: Context, prePage: String): Intent {
            // A folder whose name starts with the common_inter_end string opens
            // XmbTransDocumentActivity with KEY_IS_TRANS set; any other folder opens this class.
            // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context.
            val intent = if (File(dirPath).name.startsWith(context.getString(R.string.common_inter_end))) {
                Intent(context, XmbTransDocumentActivity::class.java).putExtra("KEY_IS_TRANS", true)
            } else {
                Intent(context, DocumentActivity::class.java)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("KEY_DIR_PATH", dirPath)
            intent.putExtra(KEY_PRE_PAGE, prePage)
            return intent
        }

        fun start(context: Context, folderName: String, fromPage: String) {
            context.startActivity(createIntent(folderName, context, fromPage))
        }

        fun startForResult(
            context: Activity,
            folderName: String,
            fromPage: String,
            requestCode: Int
        ) {
            context.startActivityForResult(createIntent(folderName, context, fromPage), requestCode)
        }
    }

    /**
     * Marks the item before entering edit mode, so initEditModeBeans finds one selected path and
     * enables the tabs.
     */
    override fun onItemLongClick(position: Int) {
        //长按选中当前图片并进入编辑模式
        docAdapter.dataList()[position].isSelect = true
        docAdapter.setItemSelected(position, true)
        enterEditMode()
    }

    /**
     * true opens the image joint screen with the selection in edit mode, or with every item
     * otherwise; false opens the camera for this folder.
     */
    override fun onAddClick(result: Boolean) {
        if (result) {//拼图手动添加
            val paths =
                if (docAdapter.selectMode() == 1) {
                    docAdapter.selectedPaths()
                } else {
                    docAdapter.dataList().map { it.imgPath } as MutableList<String>
                }
            val service = ARouter.getInstance()
                .build("/joint/JointService").navigation() as IJointService
            service.startImageJoint(
                this,
                paths as ArrayList<String>
            )
        } else {//拍照
            openCamera()
        }
    }

    /**
     * Open so a subclass can change the edit-mode tabs; the order here is share, save, edit,
     * joint, delete.
     */
    open fun createEditModeBeans(): List<TabBean> {
        val beans = mutableListOf<TabBean>()
        beans.add(TabBean(6, R.mipmap.ic_share, getString(R.string.share), false, 0))
        beans.add(TabBean(8, R.mipmap.ic_save, getString(R.string.save_album), false, 0))
        beans.add(TabBean(11, R.mipmap.ic_bottom_edit, getString(R.string.edit), false, 0))
        beans.add(
            TabBean(
                12,
                R.mipmap.ic_bottom_joint,
                getString(R.string.joint_title),
                false,
                0
            )
        )
        beans.add(TabBean(10, R.mipmap.ic_delete, getString(R.string.delete), false, 0))

        return beans
    }

    private fun getPageEventName() = if (this::docAdapter.isInitialized) {
        if (docAdapter.selectMode() == 1) EventName.FILE_DETAIL_EDIT_EVENT.value else EventName.FILE_DETAIL_EVENT
            .value
    } else {
        EventName.FILE_DETAIL_EVENT.value
    }

    /**
     * The toolbar title becomes the folder name. A folder that cannot be listed or is empty shows
     * the empty view, and so does one with files but none ending in .png or .jpg; the suffix check
     * is case-sensitive.
     */
    private fun loadFiles(folderNames: String) {
        val file = File(folderNames)
        editToolbar.setTitle(file.name)
        val listFiles = file.listFiles()
        if (null == listFiles || listFiles.isEmpty()) {
            showNoData()
        } else {
            for (listFile in listFiles) {
                if (listFile.name.endsWith(".png") || listFile.name.endsWith(".jpg")) {
                    imagePaths.add(listFile.path)
                }
            }
            if (imagePaths.isNotEmpty()) {
                noDataView.visibility = View.GONE
                docRecyclerView.visibility = View.VISIBLE
                addImages(imagePaths)
            } else showNoData()
        }
    }

    private fun initFileObserver(path: String) {
        fileObserver = PicFileObserver(path)
    }

    private fun reportEvent(type: String, value: String) {
        // Analytics takes the value before the type, so the arguments are swapped here.
        Analytics.reportCommonEvent(getPageEventName(), getPageName(),
            value, type)
    }

    private fun commonEvent(
        type: String,
        value: String = "click"
    ) {
        reportEvent(type, value)
    }

    /**
     * Like commonEvent, but also sends file_source.
     */
    private fun commonFileEvent(
        type: String,
        value: String = "click"
    ) {
        reportFileEvent(type, value)

    }

    private fun reportFileEvent(type: String, value: String) {
        Analytics.reportCommonEventWithParams(getPageEventName(), getPageName(),
            value, type, mapOf<String, Any?>("file_source" to fileSource))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_close_manage -> {//退出编辑
                commonEvent("close")
                exitEditMode()
            }

            R.id.toolbar_btn -> {//全选
                onSelectAllClick()
            }

            R.id.take_photo -> {//拍照
                commonEvent("take")
                openCamera()
            }
        }
    }

    /**
     * Each provider is the initializer of one lazy service field, resolving the route and casting
     * the result to the interface.
     */
    private object VipServiceProvider : () -> IVipService {
        override fun invoke(): IVipService {
            return ARouter.getInstance().build(
                "/vip/VipServiceImpl"
            ).navigation() as IVipService
        }
    }

    private object TranslateServiceProvider : () -> ITranslateService {
        override fun invoke(): ITranslateService {
            return ARouter.getInstance().build(
                "/translate/TranslateService"
            ).navigation() as ITranslateService
        }
    }

    private object PdfServiceProvider : () -> IPdfService {
        override fun invoke(): IPdfService {
            return ARouter.getInstance().build(
                "/pdf/PdfService"
            ).navigation() as IPdfService
        }

    }

    private object OcrServiceProvider : () -> IOcrService {
        override fun invoke(): IOcrService {
            return ARouter.getInstance()
                .build("/ocr/OcrService").navigation() as IOcrService
        }
    }

    private object JointServiceProvider : () -> IJointService {
        override fun invoke(): IJointService {
            return ARouter.getInstance()
                .build("/joint/JointService").navigation() as IJointService
        }
    }

    private object ImageProcessingServiceProvider : () -> IImageProcessingService {
        override fun invoke(): IImageProcessingService {
            return ARouter.getInstance()
                .build("/image_processing/ImageProcessingService").navigation() as
                    IImageProcessingService
        }
    }

    /**
     * Watches only DELETE events inside the folder. Events arrive on the observer's own thread, so
     * the UI work is moved to a Main coroutine. path is the file name relative to the folder.
     */
    private inner class PicFileObserver(folderName: String) : FileObserver(folderName, DELETE) {
        /**
         * 事件类型
         * @param event 事件类型 ： ALL_EVENTS、CREATE、DELETE等等
         * @param path 事件发生的文件
         */
        override fun onEvent(event: Int, path: String?) {
            when (event) {
                FileObserver.DELETE -> {
                    if (!TextUtils.isEmpty(path)) {
                        CoroutineScope(Dispatchers.Main).launch {
                            refreshAfterDelete(path!!)
                        }
                    }
                }
            }

        }

        /**
         * Waits 300 ms, then removes the first bean whose file name matches the deleted name and
         * whose file is really gone. It is removed from the adapter at its adapter index and from
         * images. When the adapter has no items left, the page finishes, so deleting the last
         * image closes it.
         */
        private suspend fun refreshAfterDelete(path: String) {
            //延迟一下再刷新adapter
            delay(300)
            for (imageBean in images) {
                if (TextUtils.equals(File(imageBean.imgPath).name, path) && !File(imageBean.imgPath).exists()) {
                    val index = docAdapter.dataList().indexOf(imageBean)
                    docAdapter.removeItem(index)
                    images.remove(imageBean)
                    break
                }
            }
            if (docAdapter.dataList().size < 1) finish()
        }
    }
}
