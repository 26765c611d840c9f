/*
 * Runs the page-editing screen for a set of image paths taken from the launching intent. On first
 * sight each page is backed up into an "origin" folder and auto-cropped, then shown in a pager
 * with filter, rotate, crop, OCR and adjust tools. Each page keeps its filter and adjustment
 * values in an ImageData entry of imageDataList, which the pager, the filter strip and the save
 * steps all read by page index. Rendering runs on background coroutines and results are set on
 * views on the main thread. Page files are rewritten in place, then moved into a document folder
 * when Done is tapped.
 */
package com.ixvafen.scanner.imageprocessing.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.ixvafen.scanner.imageprocessing.R
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import com.ixvafen.scanner.imageprocessing.view.AdjustPicView
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.ui.FilterItemView
import com.ixvafen.scanner.ui.FilterRecyclerView
import com.ixvafen.scanner.ui.VipTabItemView
import com.google.gson.Gson
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.widget.NoScrollViewPager
import com.online.widget.PinchImageView
import com.online.widget.SuperButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors
import app.core.BaseActivity
import app.core.BitmapUtils
import app.core.DensityUtils
import app.core.DialogUtils
import app.core.EventName
import app.core.FileFactory
import app.core.FilterItem
import app.core.ImageData
import app.core.ImageItemView
import app.core.ImageQualityChangeListener
import app.core.LoadingDialog
import app.core.PageName
import app.core.SpUtils
import app.core.StatusBarUtil
import app.core.TabBean
import app.core.Tracker
import app.core.hide
import app.core.invisible
import app.core.show

/**
 * The route lets other modules open this screen through ARouter; start() below builds the same
 * screen with an explicit intent.
 */
@Route(path = "/image_processing/ImageEditActivity")
open class ImageEditActivity : BaseActivity(), View.OnClickListener, VipTabItemView.VipTabClickListener {
    private lateinit var mIvBack: ImageView
    private lateinit var container: View
    private lateinit var mIndicatorView: TextView
    private lateinit var mViewPager: NoScrollViewPager
    private lateinit var mAdjustPicView: AdjustPicView
    private lateinit var mBtnDone: SuperButton
    /**
     * Only decides whether the add button is shown.
     */
    private var multiMode: Boolean = false
    /**
     * The pulsing guide on the Done button; null whenever it is not running, so doneClick and
     * onStop can tell whether to end it.
     */
    private var editGuideAnimator: AnimatorSet? = null
    /**
     * When true, back asks for confirmation and reopens capture, pages show their actions, and
     * rotation also turns the origin backup.
     */
    private var fromCamera = true

    companion object {
        private const val MAX_THREAD_COUNT = 3

        /**
         * Extras are read back in initData under the same keys; selectedFilter is stored only when
         * not -1, so a missing extra and -1 both mean no preset filter.
         */
        fun start(
            context: Context, imageList: ArrayList<String>, presentPath: String, scene: String,
            multiMode: Boolean = false, fromCamera: Boolean = true, selectedFilter: Int = -1
        ) {
            val intent = Intent(context, ImageEditActivity::class.java)
            intent.putStringArrayListExtra("image_list", imageList)
            intent.putExtra("present_path", presentPath)
            intent.putExtra("KEY_FROM_SCENE", scene)
            intent.putExtra("KEY_MULTI_MODE", multiMode)
            intent.putExtra("KEY_IS_FROM_CAMERA", fromCamera)
            if (selectedFilter != -1) {
                intent.putExtra("KEY_SELECT_FILER", selectedFilter)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Folder of an existing document being edited; empty means Done picks a new destination.
     */
    private var presentPath = ""
    private var sceneName = ""
    /**
     * Tag sent with every Tracker event and handed to AdjustPicView; set in initData.
     */
    private var sourcePath = ""

    /**
     * One ImageData per page in page order; the pager, filter strip and save steps index it by
     * pager position, so a removal must be followed by notifyDataSetChanged.
     */
    private val imageDataList: ArrayList<ImageData> = ArrayList()
    /**
     * Created on first use; initData and doneClick share this single dialog.
     */
    private val progressDialog: Dialog by lazy { LoadingDialog(this) }

    /**
     * Each service is looked up through ARouter on first use and then reused for the life of the
     * activity.
     */
    private val cameraService: ICameraService by lazy {
        ARouter.getInstance().navigation(ICameraService::class.java)
    }

    private val ocrService: IOcrService by lazy {
        ARouter.getInstance().navigation(IOcrService::class.java)
    }

    private val homeService: IHomeService by lazy {
        ARouter.getInstance().navigation(IHomeService::class.java)
    }


    /**
     * A fixed pool of MAX_THREAD_COUNT threads used only by qualityChange, so at most three
     * adjustment renders run at once.
     */
    val editDispatcher = Executors.newFixedThreadPool(MAX_THREAD_COUNT).asCoroutineDispatcher()


    // 图片处理相关

    // imageAction: 0 亮度对比度，1 锐化，3 仅滤镜，其他为全部
    private suspend fun getFilterAndEditBitmap(imgData: ImageData, bitmap: Bitmap, imageAction: Int): Bitmap {
        var newBitmap: Bitmap
        // The filter is always applied first, to the unedited input; each branch then works on
        // filterBitmap, with the unfiltered bitmap passed alongside.
        val filterBitmap = FilterItemView.getFilterImagePair(this, imgData.filterId, bitmap).first
        val enhancer = ImageEnhancementNative.getInstance()
        newBitmap = when (imageAction) {
            0 -> {
                enhancer.adjustBrightnessContrast(filterBitmap, bitmap, imgData.brightness, imgData.contrast)
            }
            1 -> {
                // Clarity is divided by 20, so a clarity of 40 gives a sharpen amount of 2.0.
                enhancer.sharpen(filterBitmap, bitmap, imgData.clarity / 20f)
            }
            3 -> {
                filterBitmap
            }
            else -> {
                // Any other action, such as 2 from getCurrentFilterBitmap or 4 when adjusting is
                // closed, applies brightness and contrast and then sharpens that result.
                val adjustBrightnessContrast = enhancer.adjustBrightnessContrast(filterBitmap, bitmap, imgData.brightness, imgData.contrast)
                enhancer.sharpen(adjustBrightnessContrast, bitmap, imgData.clarity / 20f)
            }
        }
        return newBitmap
    }

    /**
     * Handles of launched quality renders, oldest first; qualityChange trims it to three entries,
     * and finished jobs stay in the list until trimmed.
     */
    val qualityJobs: ArrayList<Job> = ArrayList(3)

    private fun initTabs() {
        // The tab id picks the action in onBeanClick, and extra becomes the view id so a tab can
        // be found with findViewById.
        val beans = listOf(

            TabBean(id = 13, iconRes = R.drawable.crop, title = getString(R.string.crop), hasFree = false, extra = R.id.crop_tab),
            TabBean(id = 14, iconRes = R.drawable.rotation, title = getString(R.string.processing_rotation), hasFree = false, freeCount = 0, extra = R.id.rotation_tab),
            TabBean(id = 15, iconRes = R.drawable.filter, title = getString(R.string.filter), hasFree = false, freeCount = 0, extra = R.id.filter_tab),

            TabBean(
                id = 7,
                iconRes = R.drawable.ocr,
                title = getString(R.string.bottom_bar_ocr),
                hasFree = true,
                freeCount = 2,
                nameTag = "doc_ocr",
                type = "ocr",
                extra = R.id.ocr_tab
            )
        )

        // Cleared first so another call does not stack duplicate tabs.
        findViewById<LinearLayout>(R.id.bottom_bar).removeAllViews()
        beans.forEach { bean ->
            val itemView = VipTabItemView(this)
            itemView.id = bean.extra
            itemView.bindBean(bean)
            itemView.setClickListener(this)
            // Width 0 with weight 1 splits the bar evenly among the four tabs.
            val layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.weight = 1f
            findViewById<LinearLayout>(R.id.bottom_bar).addView(itemView, layoutParams)
        }
        // Can only run after the loop, once a view carries R.id.filter_tab through its bean.extra
        // id.
        findViewById<LinearLayout>(R.id.bottom_bar).findViewById<View>(R.id.filter_tab).performClick()


    }

    // 13 裁剪，14 旋转，15 滤镜，7 OCR
    override fun onBeanClick(bean: TabBean?) {
        if (bean == null) return
        when (bean.id) {

            13 -> {
                // The crop screen gets every page path plus the current index so it opens on the
                // page being viewed.
                SimpleImageCropActivity.launch(this, ArrayList(imageDataList.map { imgData -> imgData.path }),
                    sceneName, mViewPager.currentItem)
                Tracker.track("click", "crop", sourcePath)
            }

            7 -> {
                ocrClick()
            }

            14 -> {
                rotateClick()
            }

            15 -> {
                val filterTab = findViewById<View>(bean.extra)
                // isSelected flips on each tap, so the filter strip and apply-all button toggle
                // together; apply-all still needs more than one page.
                filterTab.isSelected = !filterTab.isSelected
                if (filterTab.isSelected) {
                    findViewById<FilterRecyclerView>(R.id.filterContainer).show()
                    showApplyAllButton()
                } else {
                    findViewById<FilterRecyclerView>(R.id.filterContainer).hide()
                    findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages).hide()
                }
            }
        }
    }


    /**
     * Returns false and finishes when the intent carries no images, so onCreate skips the layout.
     * Otherwise each path becomes an ImageData in order, with the preset filter if one was given,
     * and page preparation starts in the background.
     */
    private fun initData(): Boolean {
        val imgList = intent.getStringArrayListExtra("image_list")
        presentPath = intent.getStringExtra("present_path") ?: ""
        if (imgList == null || imgList.size == 0) {
            finish()
            return false
        } else {
            val selectedFilter = intent.getIntExtra("KEY_SELECT_FILER", -1)
            imgList.forEach {
                val imgData = ImageData(path = it)
                if (selectedFilter != -1) imgData.filterId = selectedFilter
                imageDataList.add(imgData)
            }
            // The block waits for the CREATED state, runs prepareImages on IO, then dismisses the
            // dialog and attaches the pager on the main thread; the pager stays empty until then.
            lifecycleScope.launchWhenCreated {
                DialogUtils.safeShow(progressDialog)
                withContext(Dispatchers.IO) {
                    prepareImages(imgList, selectedFilter)
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        initViewPager()
                    }
                }
            }
        }
        if (intent.hasExtra("KEY_FROM_SCENE")) {
            sceneName = intent.getStringExtra("KEY_FROM_SCENE") ?: ""
        }
        // A non-empty presentPath decides sourcePath. The scene is used only when there is no
        // presentPath, and sourcePath stays "" if getScene returns null.
        if (!TextUtils.isEmpty(presentPath)) {
            FileFactory.getScene(presentPath)?.let { sourcePath = it }
        } else {
            sourcePath = sceneName
        }
        // Both are read before onCreate calls initViews, which already uses them through
        // showAddButton and later through updateViewMode.
        multiMode = intent.getBooleanExtra("KEY_MULTI_MODE", false)
        fromCamera = intent.getBooleanExtra("KEY_IS_FROM_CAMERA", true)
        return true
    }

    private fun initFilterList() {
        // The thumbnail is loaded at 72dp from the first page only; if it fails to load, the
        // method returns and the strip gets no items.
        val bitmap = BitmapUtils.loadBitmap(imageDataList[0].path, DensityUtils.dp2px(72f), DensityUtils.dp2px(72f)) ?: return
        // Six entries with ids 0 to 5, matching the filterId values stored on pages; the selected
        // position is used directly as that id.
        val filterList = arrayListOf(
            FilterItem(bitmap, 0),
            FilterItem(bitmap, 1),
            FilterItem(bitmap, 2, true),
            FilterItem(bitmap, 3),
            FilterItem(bitmap, 4),
            FilterItem(bitmap, 5)
        )
        findViewById<FilterRecyclerView>(R.id.filterContainer).setItems(filterList, object : FilterRecyclerView.FilterClickListener {
            override fun onItemSelected(position: Int, view: View, isAdjust: Boolean) {
                // A plain selection applies the filter; the adjust entry hides the tabs, strip,
                // apply-all and add buttons, shows AdjustPicView and locks paging until it reports
                // action 3 or 4.
                if (!isAdjust) {
                    applyFilter(position)
                    showAddButton()
                } else {
                    findViewById<LinearLayout>(R.id.bottom_bar).invisible()
                    findViewById<FilterRecyclerView>(R.id.filterContainer).hide()
                    findViewById<AdjustPicView>(R.id.adjust_pic_view).show()
                    findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages).hide()
                    findViewById<TextView>(R.id.btn_add).hide()
                    // getCurrentView needs the pager to have set a primary page; before that its
                    // lateinit field throws.
                    pagerAdapter.getCurrentView().hideActions()
                    mViewPager.setNoScroll(true)
                    Tracker.track("click", "adjust", sourcePath)
                }
            }
        })
    }

    private fun initListeners() {
        mBtnDone.setOnClickListener(this)
        mIvBack.setOnClickListener(this)
        findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages).setOnClickListener(this)
        // Passes sourcePath along, so initData must have set it first.
        mAdjustPicView.setFileSource(sourcePath)
        findViewById<TextView>(R.id.btn_add).setOnClickListener(this)
        mAdjustPicView.setImageQualityChangeListener(object : ImageQualityChangeListener {
            // action is handed on to qualityChange as the imageAction of getFilterAndEditBitmap: 0
            // and 1 render one adjustment, 3 renders the filter only and 4 falls to the full
            // pipeline.
            override fun onQualityChanged(qualityData: ImageData, action: Int) {
                // 3、4 表示退出调整
                if (action == 3 || action == 4) {
                    findViewById<LinearLayout>(R.id.bottom_bar).show()
                    findViewById<FilterRecyclerView>(R.id.filterContainer).show()
                    updateViewMode(pagerAdapter.getCurrentView())
                    showApplyAllButton()
                    showAddButton()
                    // Undoes the setNoScroll(true) made when the adjust entry was picked.
                    mViewPager.setNoScroll(false)
                }
                lifecycleScope.launch {
                    qualityChange(qualityData, action)
                }
            }
        })
    }

    /**
     * Overridable; must run after setContentView and before anything reads mViewPager,
     * mIndicatorView or the adapter's current page.
     */
    open fun initViews() {
        mIvBack = findViewById(R.id.iv_back)
        mBtnDone = findViewById(R.id.btn_done)
        // The guide shows only for two scenes, only until doneClick clears the edit_guide flag,
        // and only if not already running.
        if ((sceneName == getString(R.string.edit_scene_a) ||
                    sceneName == getString(R.string.edit_scene_b)) &&
            SpUtils.getBoolean("edit_guide", true) &&
            editGuideAnimator == null
        ) {
            // Ten evenly spaced keyframes over 1640 ms: the button holds full size for five of
            // nine intervals, about 911 ms, then shrinks to 0.8 and back twice; repeatCount -1
            // loops the cycle until it is ended.
            val scaleX =
                    ObjectAnimator.ofFloat(
                        mBtnDone,
                        "ScaleX",
                        1f,
                        1f,
                        1f,
                        1f,
                        1f,
                        1f,
                        0.8f,
                        1f,
                        0.8f,
                        1f
                    )
            val scaleY =
                    ObjectAnimator.ofFloat(
                        mBtnDone,
                        "ScaleY",
                        1f,
                        1f,
                        1f,
                        1f,
                        1f,
                        1f,
                        0.8f,
                        1f,
                        0.8f,
                        1f
                    )
            scaleX.repeatCount = -1
            scaleX.duration = 1640
            scaleY.repeatCount = -1
            scaleY.duration = 1640
            editGuideAnimator = AnimatorSet().apply { play(scaleX).with(scaleY); start() }
        }
        mIndicatorView = findViewById(R.id.indicator_view)
        mViewPager = findViewById(R.id.corp_view_pager)
        mIvBack = findViewById(R.id.iv_back)
        container = findViewById(R.id.container)
        mAdjustPicView = findViewById(R.id.adjust_pic_view)
        // Reads mViewPager.currentItem, so it must follow the mViewPager lookup above.
        updateIndicator()
        showAddButton()
        // The strip is filled before initTabs, whose filter tab toggles its visibility.
        initFilterList()
        initTabs()
        // Last, since listeners use sourcePath and the views found above.
        initListeners()
    }

    /**
     * Built with the activity but attached to mViewPager only in initViewPager, after pages are
     * prepared.
     */
    private val pagerAdapter: ImagePagerAdapter = ImagePagerAdapter()

    private fun initViewPager() {
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pagerAdapter.setPagingEnabled(false)
                }
            }

            // Each page change updates the current-of-total indicator and points the filter strip
            // at that page's path and its own filter.
            override fun onPageSelected(position: Int) {
                mIndicatorView.text = Html.fromHtml(getString(R.string.page_indicator, position + 1, imageDataList.size))
                findViewById<FilterRecyclerView>(R.id.filterContainer).updateImageAt(
                    imageDataList[position].path,
                    imageDataList[position].filterId
                )
            }
        })
        pagerAdapter.setPagingEnabled(true)
        // Attaching the adapter only now means pages are drawn from files prepareImages has
        // already cropped.
        mViewPager.adapter = pagerAdapter
        pagerAdapter.notifyDataSetChanged()
    }

    private fun ocrClick() {
        // Only the dialog and the service call run on the main thread; every page file is first
        // overwritten with its rendered version, so OCR reads the edited pages.
        lifecycleScope.launch(Dispatchers.IO) {
            var loadingDialog: LoadingDialog? = null
            withContext(Dispatchers.Main) {
                loadingDialog = showOcrProgress()
            }
            imageDataList.forEachIndexed { index, imgData ->
                saveCurrentImageData(index, imgData)
            }
            withContext(Dispatchers.Main) {
                ocrService.recognize(
                    this@ImageEditActivity,
                    imageDataList.map { it.path },
                    presentPath,
                    loadingDialog,
                    scene = sceneName
                )
            }
        }
        // Tracked at once, before the background save completes.
        Tracker.track("click", "ocr", sourcePath)
    }

    private fun onBackClick() {
        // From the camera, leaving needs confirmation and then reopens capture with this scene and
        // no pages; otherwise the screen simply closes.
        if (fromCamera) {
            DialogUtils.showConfirmDialog(this@ImageEditActivity,
                getString(R.string.confirm_exit_title),
                getString(R.string.confirm_exit_message),
                getString(android.R.string.ok),
                { dialog, _ ->
                    cameraService.startCaptureWithImages(this@ImageEditActivity, sceneName, "", null)
                    finish()
                    dialog.dismiss()
                },
                getString(R.string.cancel),
                { dialog, _ -> dialog.dismiss() }
            )
        } else {
            finish()
        }
        Tracker.track("click", "back", sourcePath)
    }

    /**
     * Base-activity hooks supplying the tracking tag, event name and page name of this screen.
     */
    override fun getEventSource(): String {
        return sourcePath
    }

    override fun getEventName(): String {
        return EventName.PHOTO_PROCESS_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.PHOTO_PROCESS.value
    }

    private fun rotateClick() {

        // Uses the adapter's primary page, so a page must have been shown.
        val imageView = pagerAdapter.getCurrentImageView()
        // The displayed (filtered) bitmap is turned 90 degrees, and the page file itself is turned
        // and written back as JPEG on the calling thread, so saving filters it only once.
        val newBitmap = BitmapUtils.rotate(90, (imageView.drawable as BitmapDrawable).bitmap)
        imageView.setImageBitmap(newBitmap)
        // 保存旋转后的图片
        BitmapUtils.saveBitmap(BitmapUtils.load(imageDataList[mViewPager.currentItem].path)?.let { BitmapUtils.rotate(90, it) }, imageDataList[mViewPager.currentItem].path, Bitmap.CompressFormat.JPEG)

        // In camera sessions the origin backup changes too: with crop data the corners are
        // remapped and the origin is turned inside mapCornerPoints; without crop data the origin
        // is just turned and saved.
        if (fromCamera) {
            lifecycleScope.launch(Dispatchers.IO) {
                val originPath = FileFactory.originPath(imageDataList[mViewPager.currentItem].path)
                val originBitmap = BitmapUtils.load(originPath)
                if (originBitmap != null) {
                    val parentPath = File(imageDataList[0].path).parent
                    // Crop data for every page sits in one JSON string in the folder of the first
                    // page, keyed by page path.
                    val mapping = FileFactory.readCropData(parentPath)
                    if (!TextUtils.isEmpty(mapping)) {
                        val jsonObject = JSONObject(mapping)
                        val index = mViewPager.currentItem
                        val gson = Gson()
                        var points: Array<Point>? = arrayOf()
                        mapping?.let {
                            val pointsData = JSONObject(it).optString(imageDataList[index].path)
                            // An empty entry for this page leaves points null, so neither the crop
                            // data nor the origin file is changed.
                            points = if (!TextUtils.isEmpty(pointsData)) {
                                gson.fromJson(pointsData, Array<Point>::class.java)
                            } else {
                                null
                            }
                        }
                        points?.let {
                            jsonObject.put(
                                imageDataList[mViewPager.currentItem].path,
                                Gson().toJson(mapCornerPoints(originBitmap, originPath, it))
                            )
                            FileFactory.writeCropData(parentPath, jsonObject.toString())
                        }
                    } else {
                        BitmapUtils.saveBitmap(BitmapUtils.rotate(90, originBitmap), originPath, Bitmap.CompressFormat.JPEG)
                    }
                }
            }
        }
        Tracker.track("click", "rotate", sourcePath)
    }

    // 顺时针旋转 90 度后重新映射四个角点，并保存旋转后的原图
    private fun mapCornerPoints(originBitmap: Bitmap?, originPath: String, corners: Array<Point>): Array<Point> {
        // A clockwise quarter turn maps (x, y) to (height - y, x) using the height before turning;
        // with height 1000, corner (100, 200) becomes (800, 100). The list also shifts by one, the
        // new first corner coming from the old fourth.
        if (originBitmap != null) {
            val height = originBitmap.height
            val mappedCorners = arrayOf(
                Point(height - corners[3].y, corners[3].x),
                Point(height - corners[0].y, corners[0].x),
                Point(height - corners[1].y, corners[1].x),
                Point(height - corners[2].y, corners[2].x)
            )
            // Saving the turned origin happens here, so callers must not turn it again.
            BitmapUtils.saveBitmap(BitmapUtils.rotate(90, originBitmap), originPath, Bitmap.CompressFormat.JPEG)
            return mappedCorners
        }
        // With no bitmap the result is empty and nothing is saved.
        return arrayOf()
    }


    /**
     * Renders and saves each page, moves it into outputDir, copies its origin backup into
     * outputDir/origin and sets modification times so the folder sorts in page order; returns
     * false at the first page that can't be moved.
     */
    private suspend fun saveAndMoveImageList(outputDir: String): Boolean {
        File(outputDir).mkdirs()
        // 依次递增修改时间，保持页面顺序
        var fileLastModifiedTime = System.currentTimeMillis() - (imageDataList.size + 1) * 1000
        imageDataList.forEachIndexed { index, imgData ->
            saveCurrentImageData(index, imgData)
            val sourceFile = File(imgData.path)
            // An edited copy replaces the page of the same name and keeps its time, so its place.
            // The method stops only when the move fails and the page is not in outputDir. Pages
            // handled before that stay moved.
            val replaced = File(outputDir, sourceFile.name).takeIf { it != sourceFile && it.exists() }
            // Read before the delete, since the time is gone once the file is.
            val replacedTime = replaced?.lastModified()
            replaced?.delete()
            if (!FileFactory.moveFile(sourceFile, File(outputDir)) &&
                !File(outputDir, sourceFile.name).exists()
            ) {
                return false
            }
            val originDir = "${outputDir}${File.separator}origin"
            // The backup keeps the file name and lands next to the moved pages, under origin.
            FileFactory.copyTo(File(FileFactory.originPath(imgData.path)), originDir)
            fileLastModifiedTime += 1000
            // The counter advances even when a replaced time is used, so later pages keep their
            // slots.
            File(File(outputDir), sourceFile.name).setLastModified(replacedTime ?: fileLastModifiedTime)
        }
        return true
    }

    /**
     * Overwrites the page file as JPEG with its filtered render, or its fully adjusted one once
     * edited; a file that can't be loaded is left unchanged.
     */
    private suspend fun saveCurrentImageData(index: Int, imgData: ImageData) {
        var newBitmap: Bitmap
        val bitmap = BitmapUtils.load(imgData.path)
        Log.d("ImageEditActivity", "index:$index,start,$bitmap")
        bitmap?.let {
            newBitmap = getCurrentFilterBitmap(index, bitmap)
            BitmapUtils.saveBitmap(newBitmap, imgData.path, Bitmap.CompressFormat.JPEG)
        }
        Log.d("ImageEditActivity", "index:$index,end,$bitmap")
    }

    private fun showApplyAllButton() {
        // Apply-all needs two or more pages.
        if (imageDataList.size > 1) {
            findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages).show()
        }
    }

    private fun showAddButton() {
        if (multiMode) {
            findViewById<TextView>(R.id.btn_add).show()
        }
    }


    /**
     * Page actions are shown only in camera sessions.
     */
    private fun updateViewMode(itemView: ImageItemView) {
        if (fromCamera) {
            itemView.showActions()
        } else {
            itemView.hideActions()
        }
    }

    /**
     * One page shows no indicator; otherwise it is 1-based, so index 2 of 5 pages shows 3 and 5.
     */
    private fun updateIndicator() {
        if (imageDataList.size <= 1) {
            mIndicatorView.text = ""
        } else {
            mIndicatorView.text = Html.fromHtml(getString(R.string.page_indicator, mViewPager.currentItem + 1, imageDataList.size))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 200 with RESULT_OK counts; all pages are rebuilt from their files, since
        // the adapter returns POSITION_NONE, and the filter strip is refreshed.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            pagerAdapter.setPagingEnabled(true)
            pagerAdapter.notifyDataSetChanged()
            findViewById<FilterRecyclerView>(R.id.filterContainer).updateImageAt(
                imageDataList[mViewPager.currentItem].path,
                imageDataList[mViewPager.currentItem].filterId
            )
        }
    }


    override fun onBackPressed() {
        onBackClick()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                onBackClick()
            }

            R.id.btn_done -> {
                doneClick()
            }

            R.id.btn_add -> {
                // Opens capture with presentPath and all current pages, so new shots join this
                // set.
                cameraService.startCaptureWithImages(
                    this@ImageEditActivity, sceneName, presentPath, ArrayList(imageDataList.map { imgData -> imgData.path }))
                Tracker.track("click", "add", sourcePath)
            }

            R.id.btn_apply_to_all_pages -> {
                val checkedTextView = findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages)
                // The check flips before applyQualityToAll reads it: turning it on copies the
                // current page's filter to every page, turning it off changes nothing already
                // copied.
                checkedTextView.isChecked = !checkedTextView.isChecked
                val imgData = imageDataList[mViewPager.currentItem]
                applyQualityToAll(imgData.filterId)
                Tracker.track(
                    "click", "apply_all",
                    if (checkedTextView.isChecked) "apply_all_on" else "apply_all_off",
                    sourcePath
                )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData may finish the activity; then no layout is set, and initViews would find no
        // views.
        if (!initData())
            return
        setContentView(R.layout.layout_image_edit)
        initViews()
        StatusBarUtil.setLightMode(this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees SmartCropper, which prepareImages uses for auto-cropping.
        SmartCropper.release()
    }

    override fun onStop() {
        super.onStop()
        // Cleared on stop; initViews, which starts it, runs only from onCreate.
        editGuideAnimator?.end()
        editGuideAnimator = null
    }


    /**
     * Pages are ImageItemView objects built per position; the adapter also keeps the primary page
     * so the activity can reach its view and image.
     */
    inner class ImagePagerAdapter : PagerAdapter() {
        private lateinit var mCurrentView: ImageItemView
        private lateinit var mCurrentImageView: PinchImageView
        private var pagingEnabled = true

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return imageDataList.size
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all attached pages, which is how
         * filter, delete and apply-all changes reach the screen.
         */
        override fun getItemPosition(`object`: Any): Int {
            // 处理 child 的变化
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = ImageItemView(this@ImageEditActivity)
            item.setItemClickListener {
                // Tapping a page reopens capture with that page's path.
                cameraService.startCaptureWithImages(this@ImageEditActivity, sceneName, imageDataList[position].path, null)
            }
            item.setDeleteListener(DeleteDialogListener())
            updateViewMode(item)
            val newPath = imageDataList[position].path
            val size = BitmapUtils.imageSize(newPath)
            // The view gets path and size first; the rendered bitmap replaces its image once
            // produced on IO.
            item.bind(newPath, size)
            lifecycleScope.launch(Dispatchers.IO) {
                // A file that can't be loaded keeps whatever bind showed.
                val bitmap = BitmapUtils.load(newPath) ?: return@launch
                val filterBitmap = getCurrentFilterBitmap(position, bitmap)
                withContext(Dispatchers.Main) {
                    item.findViewById<PinchImageView>(R.id.image_item).setImageBitmap(filterBitmap)
                }
            }
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return item
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Called by the pager for the page in view; until it has run, getCurrentView and
         * getCurrentImageView throw, as both fields are lateinit.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            this.mCurrentView = `object` as ImageItemView
            this.mCurrentImageView = mCurrentView.findViewById(R.id.image_item)
        }

        fun getCurrentImageView(): PinchImageView {
            return mCurrentImageView
        }

        fun getCurrentView(): ImageItemView {
            return mCurrentView
        }

        fun setPagingEnabled(enabled: Boolean) {
            this.pagingEnabled = enabled
        }
    }

    /**
     * Only acts when apply-all is checked: sets filterId on every page and rebuilds all pages.
     */
    private fun applyQualityToAll(filterId: Int) {
        val shouldApplyToAll = findViewById<CheckedTextView>(R.id.btn_apply_to_all_pages).isChecked
        if (shouldApplyToAll) {
            imageDataList.forEach {
                it.filterId = filterId
            }
            pagerAdapter.notifyDataSetChanged()
        }
    }

    private fun doneClick() {
        // Tapping Done ends the guide and clears edit_guide, so initViews won't start it again.
        editGuideAnimator?.let {
            it.end()
            editGuideAnimator = null
            SpUtils.putBoolean("edit_guide", false)
        }
        Tracker.track("click", "complete", sourcePath)
        // If the root directory can't be made, the method returns with no feedback.
        if (!FileFactory.ensureDir(FileFactory.getRootPath())) return
        lifecycleScope.launch(Dispatchers.IO) {
            var dialog: Dialog? = null
            withContext(Dispatchers.Main) {
                dialog = progressDialog
                progressDialog.show()
            }
            // With a presentPath, pages are saved into that directory and its document screen is
            // brought back (the screens above it close) and reloads. Otherwise a new destination
            // is chosen below.
            if (!TextUtils.isEmpty(presentPath)) {
                // On a failed move the dialog closes and the screen stays open.
                if (!saveAndMoveImageList(presentPath)) {
                    dialog?.dismiss()
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    startActivity(homeService.getDocumentIntent(presentPath, this@ImageEditActivity, PageName.PHOTO_PROCESS.value).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                }
                return@launch
            }
            // A single guide sample page gets a new doc folder with a fixed name, four listed
            // scenes get a new doc folder, and any other scene gets its scene folder.
            val destDir = when {
                imageDataList.size == 1 &&
                        imageDataList[0].path.contains(getString(R.string.guide_source_file_name)) ->
                    FileFactory.createDocDir("\u6a21\u62df\u626b\u63cf\u6587\u6863")

                sceneName == getString(R.string.edit_scene_a) ||
                        sceneName == getString(R.string.edit_scene_b) ||
                        sceneName == getString(R.string.edit_scene_c) ||
                        sceneName == getString(R.string.edit_scene_d) -> FileFactory.createDocDir()

                else -> FileFactory.dirForScene(sceneName)
            }
            val res = saveAndMoveImageList(destDir)
            if (!res) {
                dialog?.dismiss()
                return@launch
            }
            // The scene is recorded with the folder only after every page has moved.
            FileFactory.saveScene(destDir, sceneName)
            withContext(Dispatchers.Main) {
                // dialog was set on the main thread before saving began, so it is not null here.
                navigateToResult(dialog!!, destDir)
                finish()
            }
        }
    }

    private fun applyFilter(position: Int) {
        // Runs first so that, with apply-all checked, every page takes this filter; the current
        // page is then set either way.
        applyQualityToAll(position)
        imageDataList[mViewPager.currentItem].filterId = position
        // Taken now, so the render lands on the page that was current at the tap even if the user
        // pages away.
        val imageView = pagerAdapter.getCurrentImageView()
        val path = imageDataList[mViewPager.currentItem].path
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = BitmapUtils.load(path) ?: return@launch
            val filterBitmap = FilterItemView.getFilterImagePair(this@ImageEditActivity, position, bitmap).first
            withContext(Dispatchers.Main) {
                imageView.setImageBitmap(filterBitmap)
            }
        }
        // Filter numbers are tracked 1-based.
        Tracker.track("click", "filter", (position + 1).toString(), sourcePath)
    }

    /**
     * Unedited pages get the filter alone; edited ones take the full pipeline, since action 2
     * falls to the else branch.
     */
    suspend fun getCurrentFilterBitmap(position: Int, bitmap: Bitmap): Bitmap {
        val imgData = imageDataList[position]
        return if (!imgData.isEdited) {
            FilterItemView.getFilterImagePair(this, imgData.filterId, bitmap).first
        } else {
            getFilterAndEditBitmap(imgData, bitmap, 2)
        }
    }

    /**
     * Paths must line up one-to-one with imageDataList, since index advances once per path.
     */
    private suspend fun prepareImages(list: ArrayList<String>, selectedFilter: Int) {
        var index = 0
        list.forEach { baseImagePath ->
            val originDir = File(baseImagePath).parent + File.separator + "origin"
            var baseImage = BitmapUtils.load(baseImagePath)
            // Back up the untouched image into "origin" and auto-crop it only the first time
            if (baseImage != null && !File(originDir + File.separator + File(baseImagePath).name).exists()) {
                FileFactory.copyTo(File(baseImagePath), originDir)
                // scan finds the page corners and crop cuts to them; the cropped image then
                // overwrites the page file, while the backup keeps the uncropped one.
                baseImage = SmartCropper.crop(baseImage, (SmartCropper.scan(baseImage)))
                BitmapUtils.saveBitmap(baseImage, baseImagePath, Bitmap.CompressFormat.JPEG)
            }
            // Only when selectedFilter is -1 are images not detected as documents switched to filter type 3.
            if (selectedFilter == -1) {
                baseImage?.let {
                    // Checks the cropped image when cropping happened, otherwise the file as
                    // loaded.
                    if (!ImageEnhancementNative.getInstance().isDocImage(it)) {
                        imageDataList[index].filterId = 3
                    }
                }
            }
            index += 1
        }
        // Back on the main thread because it touches views, which initViews must have built.
        withContext(Dispatchers.Main) { refreshFilterView() }
    }

    private fun refreshFilterView() {
        val filterList = findViewById<FilterRecyclerView>(R.id.filterContainer)
        // Points the strip at the current page's path and filter.
        filterList.updateImageAt(imageDataList[mViewPager.currentItem].path, imageDataList[mViewPager.currentItem].filterId)
    }

    private suspend fun qualityChange(quality: ImageData, index: Int) {
        // Keep at most three pending jobs: cancel one before queueing another
        if (qualityJobs.size >= 3) qualityJobs.removeAt(0).cancelAndJoin()
        val job = lifecycleScope.launch(editDispatcher) {
            applyQuality(quality, index)
        }
        qualityJobs.add(job)
    }

    private suspend fun applyQuality(quality: ImageData, index: Int) {
        // Edits go to the page currently shown; index is the AdjustPicView action.
        val sourceItem = imageDataList[mViewPager.currentItem]
        sourceItem.brightness = quality.brightness
        sourceItem.saturation = quality.saturation
        sourceItem.contrast = quality.contrast
        sourceItem.clarity = quality.clarity
        sourceItem.isEdited = quality.isEdited
        // If the page file can't load, nothing is shown.
        val rawSourceBitmap = BitmapUtils.load(sourceItem.path)
        val finalBitmap = rawSourceBitmap?.let {
            getFilterAndEditBitmap(sourceItem, it, index)
        } ?: return
        showBitmap(finalBitmap)
    }

    /**
     * Always switches to the main thread before touching the view.
     */
    private suspend fun showBitmap(bmp: Bitmap) = withContext(Dispatchers.Main) {
        pagerAdapter.getCurrentImageView().setImageBitmap(bmp)
    }

    /**
     * The caller keeps the dialog and hands it on.
     */
    private fun showOcrProgress(): LoadingDialog {
        // A fresh dialog each time, started at progress 10.
        val dialog = LoadingDialog(this)
        DialogUtils.safeShow(dialog)
        dialog.setProgress(10.0)
        return dialog
    }

    // 关闭进度弹窗并跳转
    private fun navigateToResult(dialog: Dialog, path: String) {
        // The dialog is dismissed before opening the result screen for path; the camera's
        // session files are cleaned up last.
        dialog.dismiss()
        homeService.openDocumentList(this, path, PageName.PHOTO_PROCESS.value)
        FileFactory.clearCaptureDir(this)
    }

    /**
     * Confirming calls deleteCurrentImage; cancel only dismisses.
     */
    private inner class DeleteDialogListener : ImageItemView.DeleteListener {
        override fun showDeleteDialog(rootView: ImageItemView) {
            DialogUtils.showConfirmDialog(
                this@ImageEditActivity,
                "",
                getString(R.string.deleteTip),
                getString(R.string.delete),
                { dialogInterface, i ->
                    deleteCurrentImage(dialogInterface, i)
                },
                getString(R.string.cancel),
                { dialogInterface, i -> dialogInterface.dismiss() }
            )
        }
    }

    private fun deleteCurrentImage(dialogInterface: DialogInterface, i: Int) {
        // Only the list entry goes; the page file stays on disk.
        imageDataList.removeAt(mViewPager.currentItem)
        pagerAdapter.notifyDataSetChanged()
        // Deleting the last page reopens capture with presentPath and closes this screen.
        if (imageDataList.isEmpty()) {
            cameraService.startCaptureWithImages(this, sceneName, presentPath, null)
            finish()
        } else {
            // Posted so the pager has settled on its new current item before the indicator and
            // filter strip read it.
            mViewPager.post {
                updateIndicator()
                refreshFilterView()
            }
        }
        Tracker.track("click", "delete", sourcePath)
        dialogInterface.dismiss()
    }
}
