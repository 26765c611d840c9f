/*
 * An abstract crop screen that shows each page image in a pager and lets the user move four crop
 * corners per page, switch between detected corners and the full image, or rotate the page. On
 * completion it writes the cropped images back over their own paths. initData builds one CropItem
 * per path, using any corners already saved in the folder's crop data, and starts a background job
 * that copies every page into an "origin" folder; page loading and saving wait for that job before
 * they read. The pager adapter loads bitmaps off the main thread and records corner edits into
 * imageDataList by position, and rotate and autoChange update those same items. onDoneClicked
 * crops and saves every page, merges the corners into the folder's crop data, and then routes by
 * sceneName to OCR, translation, document conversion or the image editor.
 */
package app.core

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import com.google.gson.Gson
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.imageprocessing.activity.ImageEditActivity
import com.ixvafen.scanner.model.FileBean
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.ITranslateService
import com.me.pqpo.smartcropperlib.SmartCropper
import com.me.pqpo.smartcropperlib.view.CropImageView
import com.online.widget.viewpager.FixedSpeedViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

abstract class BaseImageCropActivity : BaseActivity(), View.OnClickListener {

    lateinit var mViewPager: FixedSpeedViewPager
    /**
     * Loading dialog shown by onDoneClicked; each route dismisses it, and the convert route leaves
     * that to DownloadListener.
     */
    var dialog: Dialog? = null
    /**
     * Nothing here assigns it; onStop only ends and clears it.
     */
    var animatorSet: AnimatorSet? = null

    lateinit var mIndicatorView: TextView
    /**
     * Page paths; after initData, index i here always matches imageDataList[i], because empty
     * paths are removed from this list and never added to the other.
     */
    var imageList = ArrayList<String>()
    var imageDataList = ArrayList<CropItem>()
    /**
     * Document folder passed in by the caller; when it is set, pageSource comes from that folder's
     * scene instead of sceneName.
     */
    var presentPath = ""
    var sceneName = ""
    var pageSource = ""
    /**
     * Chooses whether back asks for confirmation and reopens the camera, or just closes.
     */
    protected var fromCamera = true
    /** The background copy of the pages into "origin"; pages are read only once it has ended. */
    private var originCopy: Job? = null

    /**
     * The lookup is lazy, so the router is only queried on the convert route or when a conversion
     * result arrives.
     */
    private val docConvertService: IDocConvertService by lazy {
        ARouter.getInstance().build("/doc_convert/DocConvertService").navigation() as IDocConvertService
    }

    private val ocrService: IOcrService by lazy {
        ARouter.getInstance().build("/ocr/OcrService").navigation() as IOcrService
    }

    val adapter = ImageAdapter()
    private val downloadListener = DownloadListener()

    companion object {
        private const val TAG = "ImageCropActivity"
        private const val GUIDE_DELAYED = 500L
        private const val FRAME_DELAY = 250L
        // The countdown runs TOTAL_FRAME * FRAME_DELAY = 1250 ms and ticks about every 250 ms.
        private const val TOTAL_FRAME = 5
        private const val KEY_HAS_SHOW_GUIDE = "has_show_corp_guide"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        // initData may already have called finish; returning here keeps the lateinit views from
        // being touched.
        if (!initData()) {
            return
        }
        initViews()
        StatusBarUtil.setLightMode(this@BaseImageCropActivity, true)
        showGuideIfNeeded()
    }

    fun initData(): Boolean {
        imageList = intent.getStringArrayListExtra("image_list") ?: imageList
        if (imageList.size == 0) {
            finish()
            return false
        }

        val parentDir = File(imageList[0]).parent
        // Yields null when the folder has no saved crop data; each page then gets an empty array,
        // which later code treats as "detect corners".
        val cropDataJson = FileFactory.readCropData(parentDir)
        val jsonUtil = Gson()
        var index = 0
        val iterator = imageList.iterator()
        while (iterator.hasNext()) {
            val path = iterator.next()
            var points: Array<Point>? = null
            if (cropDataJson != null) {
                // The JSON is parsed again for each path. A path with no entry keeps points as
                // null, which later code treats the same as empty.
                val cropJson = JSONObject(cropDataJson)
                val cropData = cropJson.optString(path)
                if (!TextUtils.isEmpty(cropData)) {
                    points = jsonUtil.fromJson(cropData, Array<Point>::class.java)
                }
            } else {
                points = arrayOf()
            }
            // An empty path shows a toast with its 1-based page number and is removed through the
            // iterator. For example, ["a","","c"] reports page 2 and leaves ["a","c"].
            if (path.isNotEmpty()) {
                path.let {
                    val origin = FileFactory.getImageSource(it)
                    imageDataList.add(
                        CropItem(
                            path,
                            points,
                            sampleSize = computeTargetSize(origin)
                        )
                    )
                }
            } else {
                ToastUtils.show(this@BaseImageCropActivity, getString(R.string.file_invalid, index + 1))
                iterator.remove()
                index++
                continue
            }
            index++
        }
        if (imageList.size == 0) {
            finish()
            return false
        }
        // Keep an untouched copy of every image in an "origin" folder beside it
        originCopy = lifecycleScope.launch(Dispatchers.IO) {
            for (path in imageList) {
                val originDir = File(path).parent + File.separator + "origin"
                val originFile = File(originDir + File.separator + File(path).name)
                if (!originFile.exists()) {
                    FileFactory.copyTo(File(path), originDir)
                }
            }
        }
        if (intent.hasExtra("present_path")) {
            presentPath = intent.getStringExtra("present_path") ?: ""
        }
        if (intent.hasExtra("KEY_FROM_SCENE")) {
            sceneName = intent.getStringExtra("KEY_FROM_SCENE") ?: ""
        }
        // pageSource feeds the analytics calls and getEventSource.
        if (!TextUtils.isEmpty(presentPath)) {
            // getScene may return null, which leaves pageSource empty.
            FileFactory.getScene(presentPath)?.let { pageSource = it }
        } else {
            pageSource = sceneName
        }
        fromCamera = intent.getBooleanExtra("KEY_IS_FROM_CAMERA", true)
        return true
    }

    open fun initViews() {
        mIndicatorView = findViewById(R.id.indicator_view)
        initViewPager()
        // A single page shows no indicator text.
        if (imageList.size <= 1) {
            mIndicatorView.text = ""
        } else {
            mIndicatorView.text = Html.fromHtml(
                getString(
                    R.string.page_indicator,
                    mViewPager.currentItem + 1,
                    imageList.size
                )
            )
        }

        // After 500 ms, a single page shows the hint right away; with several pages the nudge runs
        // first, and its onFinish shows the hint.
        mViewPager.postDelayed({
            if (imageDataList.size <= 1) {
                findViewById<View>(R.id.guide_hint).visibility = View.VISIBLE
            } else {
                autoScrollHint()
            }
        }, GUIDE_DELAYED)
        setClickListeners()
    }

    open fun setClickListeners() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
    }

    fun initViewPager() {
        mViewPager = findViewById(R.id.corp_view_pager)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // updateCropItemView is called with isSetView false, so only the check view's text and
            // checked state follow the page's auto flag; the crop view is not reloaded.
            override fun onPageSelected(position: Int) {
                Logger.d("mCropPoints,", "onPageSelected position:$position")
                mIndicatorView.text = Html.fromHtml(
                    getString(
                        R.string.page_indicator,
                        position + 1,
                        imageList.size
                    )
                )

                val currentItem = if (adapter.getCurrentView() != null) {
                    adapter.getCurrentView() as CropImageView
                } else {
                    null
                }
                if (currentItem != null) {
                    updateCropItemView(currentItem, false, createCheckView(), position)
                }
            }
        })
        mViewPager.adapter = adapter
        // The start index is clamped to the last page, so 5 with 3 pages selects page 2; 0 or a
        // negative value leaves the first page.
        val selectIndex = intent.getIntExtra("KEY_SELECTED_INDEX", 0)
        if (selectIndex > 0) {
            val index = selectIndex.run {
                if (this >= imageList.size) {
                    imageList.size - 1
                } else this
            }
            mViewPager.currentItem = index
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Called on every page selection to get the auto/all toggle that updateCropItemView updates.
     */
    abstract fun createCheckView(): CheckedTextView

    /**
     * Rotates the page a quarter turn and maps the corners with (x, y) -> (height - y, x),
     * shifting the indices so index 0 stays the new top-left. For example, with a 100x200
     * drawable, the old bottom-left (0,200) at index 3 becomes (0,0) at index 0.
     */
    fun rotate(cropView: CropImageView) {
        val imageDrawable = cropView.drawable
        if (imageDrawable != null) {
            val points = cropView.cropPoints
            val pointsNew = arrayOfNulls<Point>(4)
            val width = imageDrawable.intrinsicWidth
            val height = imageDrawable.intrinsicHeight
            pointsNew[0] = Point(height - points[3].y, points[3].x)
            pointsNew[1] = Point(height - points[0].y, points[0].x)
            pointsNew[2] = Point(height - points[1].y, points[1].x)
            pointsNew[3] = Point(height - points[2].y, points[2].x)

            cropView.setImageBitmap(BitmapUtils.rotate(90, cropView.bitmap!!))
            // The corners are applied in a posted runnable, after the rotated bitmap has been set
            // on the view.
            cropView.post { applyCropPoints(cropView, pointsNew) }

            val cropItem = imageDataList[mViewPager.currentItem]
            // Rotation grows in steps of 90 (90, 180, 270, 360, ...). getBitmap and onDoneClicked
            // rotate the loaded source by this value, so the view and the saved file match.
            cropItem.rotation += 90
        }
        Analytics.track("click", "rotate", pageSource)
    }

    /**
     * Flips auto and reloads the view: auto runs corner detection, and the other mode selects the
     * full image. The analytics label reports the new mode.
     */
    fun autoChange(cropView: CropImageView, checkView: CheckedTextView) {
        val cropItem = imageDataList[mViewPager.currentItem]
        cropItem.auto = !cropItem.auto
        updateCropItemView(cropView, true, checkView, mViewPager.currentItem)
        Analytics.track("click", "crop", if (cropItem.auto) "auto" else "all", pageSource)
    }

    /**
     * Runs on the main thread. A page with no stored corners gets detection through
     * setImageToCrop, whose flag is true when the path contains the guide file name. Otherwise the
     * bitmap is shown with its stored corners passed through normalizePoints(points, false).
     */
    fun updateCropView(index: Int, temCropView: CropImageView, bitmap: Bitmap?) {
        lifecycleScope.launch(Dispatchers.Main) {
            bitmap?.let { bm ->
                val cropItem = imageDataList[index]
                val points = cropItem.points
                if (points == null || points.isEmpty()) {
                    val fileName = cropItem.path
                    temCropView.setImageToCrop(bm, fileName.contains(getString(R.string.guide_source_file_name)))
                } else {
                    temCropView.setImageBitmap(bm)
                    temCropView.setCropPointsAndInvalidate(cropItem.normalizePoints(points, false))
                }
            }
        }
    }

    private fun applyCropPoints(temCropView: CropImageView, pointsNew: Array<Point?>) {
        temCropView.setCropPointsAndInvalidate(pointsNew)
    }

    /**
     * getBitmap decodes the page on the calling thread even when isSetView is false. Auto mode
     * shows the auto_crop label unchecked; the other mode shows all_crop checked.
     */
    private fun updateCropItemView(temCropView: CropImageView, isSetView: Boolean, checkText: CheckedTextView, position: Int) {
        val cropItem = imageDataList[position]
        val bitmap = getBitmap(position)
        if (cropItem.auto) {
            checkText.text = getString(R.string.auto_crop)
            checkText.isChecked = false
            if (isSetView) {
                checkText.post { setCropBitmapWithName(temCropView, bitmap, cropItem) }
            }
        } else {
            checkText.text = getString(R.string.all_crop)
            checkText.isChecked = true
            if (isSetView) {
                checkText.post { resetCropView(temCropView) }
            }
        }
    }

    private fun setCropBitmapWithName(temCropView: CropImageView, bitmap: Bitmap?, cropItem: CropItem) {
        val fileName = cropItem.path
        temCropView.setImageToCrop(bitmap, fileName.contains(getString(R.string.guide_source_file_name)))
    }

    private fun resetCropView(temCropView: CropImageView) {
        temCropView.setFullImgCrop()
    }

    override fun getEventSource(): String {
        return pageSource
    }

    override fun getEventName(): String {
        return EventName.PHOTO_CROP_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.PHOTO_CROP.value
    }

    /**
     * Decodes a scaled copy of the page's source and rotates it by the page's accumulated
     * rotation; returns null when decoding fails.
     */
    private fun getBitmap(index: Int): Bitmap? {
        val path = FileFactory.getImageSource(imageList[index])
        val bitmap = loadBitmap(path) ?: return null
        return BitmapUtils.rotate(bitmap, imageDataList[index].rotation)
    }

    /**
     * The folder's saved crop data, read once the origin copy has ended. Done adds these pages to
     * it, so the corners saved for the folder's other pages are kept.
     */
    protected suspend fun savedCropData(): JSONObject {
        originCopy?.join()
        // The folder is taken from the first page's path, and onDoneClicked writes the merged data
        // back to that same folder.
        return JSONObject(FileFactory.readCropData(File(imageList[0]).parent) ?: "{}")
    }

    /**
     * For each page: load the source, rotate it, take the stored corners or scan new ones, record
     * them, crop, and save a JPEG over the page's path. A page whose source fails to load is
     * skipped and keeps its old entry.
     */
    open fun onDoneClicked() {
        Analytics.track("click", "next", pageSource)
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                dialog = LoadingDialog(this@BaseImageCropActivity)
                dialog?.show()
            }
            val cropData = savedCropData()
            for (index in imageList.indices) {
                val path = imageList[index]
                val data = imageDataList[index]

                val origin = BitmapUtils.load(FileFactory.getImageSource(path)) ?: continue
                val tempBit = BitmapUtils.rotate(origin, data.rotation)

                // A page that was never shown or edited has null or empty points, so its corners
                // are detected here on the rotated bitmap.
                val points = data.points?.takeIf {
                    it.isNotEmpty()
                } ?: SmartCropper.scan(
                    tempBit, data.path.contains(getString(R.string.guide_source_file_name))
                )
                cropData.put(path, data.toJson(points))
                // When crop returns null, the rotated but uncropped bitmap is saved instead.
                val crop = SmartCropper.crop(tempBit, points)

                BitmapUtils.saveBitmap(crop ?: tempBit, path, Bitmap.CompressFormat.JPEG)
            }

            val parentDir = File(imageList[0]).parent
            // The crop data is written once, after every page, so a failure partway through writes
            // nothing.
            FileFactory.writeCropData(parentDir, cropData.toString())

            withContext(Dispatchers.Main) {
                // A caller that asked for a result only gets RESULT_OK, and no scene route runs.
                if (intent.getBooleanExtra("START_FOR_RESULT", false)) {
                    dialog?.dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                    return@withContext
                }

                when (sceneName) {
                    getString(R.string.ocr_action) -> {
                        dialog?.dismiss()
                        startOcrProgress()
                    }
                    getString(R.string.translate_action) -> {
                        dialog?.dismiss()
                        startTranslation()
                    }
                    // Only the first page is converted. It is compressed in place first: portrait
                    // to 540x720, landscape or square to 720x540, with a cap of 1048576 bytes. The
                    // loading dialog stays open until DownloadListener dismisses it.
                    getString(R.string.convert_action) -> {
                        withContext(Dispatchers.IO) {
                            BitmapUtils.compressFile(imageList[0]) {
                                val imageSize = BitmapUtils.imageSize(imageList[0])
                                if (imageSize[0] < imageSize[1]) {
                                    setSize(540, 720)
                                } else {
                                    setSize(720, 540)
                                }
                                setMaxSize(1048576L)
                            }
                        }
                        val imageFile = File(imageList[0])
                        val bean = FileBean(
                            imageFile.isDirectory,
                            imageFile.absolutePath,
                            getString(R.string.file_name),
                            imageFile.length(),
                            imageFile.lastModified(),
                            ""
                        )
                        docConvertService.convertFile(bean, "form", downloadListener)
                    }
                    else -> {
                        dialog?.dismiss()
                        ImageEditActivity.start(this@BaseImageCropActivity,
                            imageList,
                            presentPath,
                            sceneName,
                            fromCamera = fromCamera
                        )
                    }
                }
            }
        }
    }

    /**
     * The progress dialog is created on the main thread at 10 percent and handed to the OCR
     * service, which is called from the IO thread.
     */
    fun startOcrProgress() {
        lifecycleScope.launch(Dispatchers.IO) {
            var progressView: LoadingDialog? = null
            withContext(Dispatchers.Main) {
                val progress = LoadingDialog(this@BaseImageCropActivity)
                progressView = progress
                progress.show()
                progress.setProgress(10.0)
            }
            ocrService.recognize(this@BaseImageCropActivity,
                imageList,
                presentPath, progressView, scene = sceneName)
        }
    }

    private fun startTranslation() {
        lifecycleScope.launch(Dispatchers.IO) {
            var progressView: LoadingDialog? = null
            withContext(Dispatchers.Main) {
                val progress = LoadingDialog(this@BaseImageCropActivity)
                progressView = progress
                progress.show()
                progress.setProgress(10.0)
            }
            val service = ARouter.getInstance()
                .build("/translate/TranslateService").navigation() as ITranslateService
            // The page is kept, with its original and its translation, in a translation document.
            val rootPath = presentPath.ifEmpty {
                FileFactory.dirForScene(getString(R.string.common_inter_end_f), getString(R.string.common_inter_end))
            }
            // The first page's source goes into the folder's "origin" subfolder, and the cropped
            // page into the folder itself; translate then gets the copied page's path.
            FileFactory.copyTo(File(FileFactory.getImageSource(imageList[0])), rootPath + File.separator + "origin")
            FileFactory.copyTo(File(imageList[0]), rootPath)
            service.translate(this@BaseImageCropActivity, File(rootPath, File(imageList[0]).name).path, rootPath, TranslateRequest(progress = progressView), scene = sceneName)
        }
    }

    /**
     * The back analytics event is tracked right away, even if the user then cancels the dialog.
     */
    open fun onBackPressedConfirm() {
        if (fromCamera) {
            DialogUtils.showConfirmDialog(
                this@BaseImageCropActivity,
                getString(R.string.exit_title),
                getString(R.string.exit_message),
                getString(android.R.string.ok),
                { dialog, _: Int ->
                    val cameraService = ARouter.getInstance().build("/camera/CameraService")
                        .navigation() as ICameraService
                    // Confirming reopens the camera for the same scene before this screen
                    // finishes.
                    cameraService.startCaptureWithImages(this@BaseImageCropActivity, sceneName, "", null)
                    finish()
                    dialog.dismiss()
                }, getString(R.string.cancel), { dialog, _: Int ->
                    dialog.dismiss()
                })
        } else {
            finish()
        }
        Analytics.track("click", "back", pageSource)
    }

    override fun onBackPressed() {
        onBackPressedConfirm()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SmartCropper resources that scan and crop use.
        SmartCropper.release()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressedConfirm()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (animatorSet != null) {
            animatorSet!!.end()
            animatorSet = null
        }
    }

    /**
     * Decodes with the sample size from computeTargetSize, so the page fits about 1200x1600 when
     * portrait.
     */
    fun loadBitmap(path: String): Bitmap? {
        val size = computeTargetSize(path)
        return BitmapUtils.decodeScaled(path, size)
    }

    /**
     * A portrait or square image is fitted to a 1200x1600 box and a landscape one to 1600x1200.
     * BitmapUtils.sampleSize derives the factor from these.
     */
    private fun computeTargetSize(path: String): Int {
        val imageSize = BitmapUtils.imageSize(path)
        val width = imageSize[0]
        val height = imageSize[1]
        return if (width <= height) {
            BitmapUtils.sampleSize(width, height, 1200, 1600)
        } else {
            BitmapUtils.sampleSize(width, height, 1600, 1200)
        }
    }

    private fun showGuideIfNeeded() {
        // The flag is stored right after the dialog is shown, so the guide appears only once as
        // long as the flag stays saved.
        val hasShowGuide = SpUtils.getBoolean(KEY_HAS_SHOW_GUIDE, false)
        if (!hasShowGuide) {
            val guideDialog = CropGuideDialog(this@BaseImageCropActivity)
            guideDialog.window?.setLayout(DensityUtils.dp2px(280F), ViewGroup.LayoutParams.WRAP_CONTENT)
            guideDialog.show()
            SpUtils.put(KEY_HAS_SHOW_GUIDE, true)
        }
    }

    // Nudges the pager back and forth to hint that the pages can be swiped
    private fun autoScrollHint() {
        val margin = DensityUtils.dp2px(32F)
        var scrollCount = 0
        // The ticks step the pager 32 dp right, back, 16 dp right, and back; later ticks do
        // nothing. onFinish snaps to currentItem * width, which clears any leftover offset, and
        // then shows the hint.
        object : CountDownTimer(TOTAL_FRAME * FRAME_DELAY, FRAME_DELAY) {
            override fun onFinish() {
                findViewById<View>(R.id.guide_hint).visibility = View.VISIBLE
                mViewPager.scrollTo(mViewPager.currentItem * mViewPager.width, 0)
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger.i(TAG, "scrollCount:$scrollCount，$millisUntilFinished")
                when (scrollCount) {
                    0 -> mViewPager.scrollBy(margin, 0)
                    1 -> mViewPager.scrollBy(-margin, 0)
                    2 -> mViewPager.scrollBy(margin / 2, 0)
                    3 -> mViewPager.scrollBy(-margin / 2, 0)
                }
                scrollCount++
            }
        }.start()
    }

    /**
     * Receives the conversion result; start and progress events are ignored.
     */
    private inner class DownloadListener : ConvertCallback {

        override fun onDownloadStart() {

        }

        override fun onDownloadProgress(progress: Int) {

        }

        /**
         * A null file only dismisses the dialog and the screen stays open. A supported file is
         * opened; otherwise the document converter is started in its work directory.
         */
        override fun onDownloadSuccess(file: File?) {
            dialog?.dismiss()
            if (file != null) {
                if (docConvertService.isSupportedDocument(file.path)) {
                    docConvertService.openDocument(this@BaseImageCropActivity, file.path, "tableIdentify")
                } else {
                    docConvertService.startDocConvert(this@BaseImageCropActivity, getPageName(),
                        docConvertService.getWorkDir(), getString(R.string.doc_name))
                }
                Toast.makeText(this@BaseImageCropActivity, "文件解析完成", Toast.LENGTH_LONG)
                    .show()
                val imageFile = File(imageList[0])
                // The first page is copied into the folder of the downloaded file on the IO
                // thread, and only after that does the screen finish.
                lifecycleScope.launch(Dispatchers.IO) {
                    FileFactory.copyTo(
                        imageFile.absoluteFile, file.absolutePath
                            .substring(0, file.absolutePath.lastIndexOf(File.separator))
                    )

                    withContext(Dispatchers.Main) {
                        finish()
                    }
                }
            }
        }

        /**
         * On failure the dialog is closed and the user stays on the crop screen.
         */
        override fun onDownloadFail() {
            dialog?.dismiss()
        }
    }

    /**
     * Creates a new CropImageView for each page and tags it with its position; the page count
     * always follows imageList.
     */
    inner class ImageAdapter : PagerAdapter() {
        private var currentView: View? = null

        override fun getCount(): Int {
            return imageList.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val padding = DensityUtils.dp2px(20F)
            val imageView = LayoutInflater.from(this@BaseImageCropActivity)
                .inflate(R.layout.item_crop_image, null) as CropImageView
            imageView.setPadding(padding, padding, padding, padding)
            imageView.tag = position
            // Only the page currently in view stores corner changes, so neighbours loaded
            // off-screen, whose corners get set on load, cannot overwrite their stored points.
            imageView.setCropPointsChangedListener {
                val tag = imageView.tag as Int
                if (tag == mViewPager.currentItem && it != null) {
                    imageDataList[tag].apply {
                        points = normalizePoints(it)
                    }
                }
            }
            // The bitmap is decoded on the IO thread after the origin copy ends; updateCropView
            // then switches to the main thread to show it.
            lifecycleScope.launch(Dispatchers.IO) {
                originCopy?.join()
                val bitmap = getBitmap(position)
                if (bitmap != null) {
                    Logger.d("instantiateItem", "updateCropView" + position + "},")
                    updateCropView(position, imageView, bitmap)
                } else {
                    withContext(Dispatchers.Main) {
                        ToastUtils.show(this@BaseImageCropActivity, getString(R.string.instantiate_fail), 0)
                    }
                }
            }
            container.addView(imageView)
            return imageView
        }

        fun getCurrentView(): View? {
            return currentView
        }

        /**
         * Records the page the pager treats as primary; onPageSelected reads it through
         * getCurrentView.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            currentView = obj as View
        }
    }
}
