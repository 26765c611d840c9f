/*
 * Runs a camera screen that captures document pages one scene at a time and hands the collected
 * files to a preview, crop or PDF service. Launch extras set the scene, the present path and any
 * earlier pages; each scene name maps to one BaseCameraFragment from fragmentMap, and that
 * fragment shapes each captured bitmap and decides page limits. A capture is decoded and saved on
 * the IO dispatcher, appended to imagePaths, and then shown as a shrinking thumbnail on the main
 * thread. While the file-scan fragment is active, optional live edge detection passes preview
 * frames through one reused buffer to SmartCropper and draws the detected quadrilateral.
 * imagePaths, selectedScene, mCurrentFragment and isCapturing are shared by all of these paths,
 * and onCreate must run readIntentExtras before initContent.
 */
package com.ixvafen.scanner.camera.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixvafen.scanner.camera.R
import com.ixvafen.scanner.camera.ui.view.CameraEdgeView
import com.ixvafen.scanner.camera.ui.view.CameraPreview
import com.ixvafen.scanner.camera.ui.view.ScenesSelectRecyclerView
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import com.ixvafen.scanner.router.interfaces.IPdfService
import com.ixvafen.scanner.router.interfaces.IPopupService
import com.ixvafen.scanner.router.interfaces.IScenePreviewService
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.image.glide.widget.RoundedImageView
import app.core.ActivityCameraCaptureBinding
import app.core.AlbumConfig
import app.core.AlbumPicker
import app.core.AnimatorHelper
import app.core.AppSettings
import app.core.BaseActivity
import app.core.BaseCameraFragment
import androidx.databinding.DataBindingUtil
import app.core.BitmapUtils
import app.core.BookFragment
import app.core.CameraHolder
import app.core.CardFragment
import app.core.CardRepository
import app.core.ClickUtils
import app.core.DialogUtils
import app.core.Analytics
import app.core.FileFactory
import app.core.FileScanFragment
import app.core.IdCardFragment
import app.core.Logger
import app.core.MemoryUtils
import app.core.MenuPopupWindow
import app.core.OcrFragment
import app.core.EventName
import app.core.PageName
import app.core.CardType
import app.core.PapersAdapter
import app.core.PermissionDialog
import pub.devrel.easypermissions.EasyPermissions
import app.core.PhotoFragment
import app.core.ResidentsBookletFragment
import com.alibaba.android.arouter.launcher.ARouter
import app.core.ScanFragment
import app.core.ScenesAdapter
import app.core.DensityUtils
import app.core.SpUtils
import app.core.TableFragment
import app.core.ToastUtils
import app.core.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList

/**
 * 拍照页面
 */
@Route(path = "/camera/CameraCaptureActivity")
open class CameraCaptureActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, View.OnClickListener,
    BaseCameraFragment.Callback {
    /**
     * Assigned in attachCurrentFragment during onCreate, before onResume first reads it, and
     * reassigned by switchToScene. It always comes from fragmentMap, so each scene has one
     * instance, and goToPreview and updateRealTimeClipControls rely on comparing against those
     * exact instances.
     */
    lateinit var mCurrentFragment: BaseCameraFragment

    /**
     * Set by onPermissionsGranted, or set directly below Android 6. onResume opens the preview
     * only while it is true, and onStop releases the preview only while it is true.
     */
    private var hasCameraPermissionGranted = false

    // 标记当前是否处于拍照状态
    private var isCapturing = false
    /**
     * Read from the "requestCode" extra, or 0 when that extra is absent. onActivityResult treats a
     * RESULT_OK with this code as the final result, passes it back and finishes. It is also
     * forwarded to startTablePdf.
     */
    private var requestCode = 0

    /** 当前选中的场景。 **/
    private var selectedScene = ""

    /**
     * Starts as an empty string. onSceneSelected replaces it with the scene_ids entry for the
     * picked scene, and it is sent as eType in the analytics events.
     */
    private var sceneId: String? = ""

    /**
     * Taken from the "present_path" extra. When it is non-empty, documentName is derived from it,
     * and it is passed unchanged to every preview, crop and PDF service.
     */
    private var presentPath: String = ""

    /**
     * Derived in readIntentExtras from presentPath or from the scene. onSceneSelected compares it
     * with fixed ids to decide which scene a file-scan pick really selects, and analytics reports
     * it.
     */
    private var documentName: String = ""

    /**** 存储图片路径的列表，该列表用于记录图片的文件路径。 */
    val imagePaths: ArrayList<String> = ArrayList()

    /**
     * Built on the first thumbnail animation and reused after that. onStop cancels it and sets it
     * to null, so the next capture rebuilds it from fresh measurements.
     */
    private var clipAnimator: AnimatorSet? = null

    //启动器
    companion object CameraLauncher {
        /**
         * 此方法用于启动 CameraCaptureActivity，并将指定的场景名称、图片路径列表和展示路径传递给该活动
         * @param context 用于启动活动的上下文对象。
         * @param selectedScene 指定拍摄的场景名称。
         * @param imagePaths  包含图片路径的列表。
         * @param presentPath 用于展示图片的路径。
         */
        fun launch(context: Context, selectedScene: String, presentPath: String, imagePaths: ArrayList<String>?) {
            // launch takes presentPath before imagePaths, but createIntent takes them in the
            // opposite order. This call passes them by position, so keep both orders in mind when
            // editing either signature.
            context.startActivity(createIntent(context, selectedScene, imagePaths, presentPath))
        }

        /**
         * Starts in single-scene mode: initContent hides the scene selector when "single_scene" is
         * true. No page list is passed. The context must be an Activity because of the cast below,
         * and the result comes back to it under requestCode.
         */
        fun launchForResult(context: Context, selectedScene: String, presentPath: String, requestCode: Int) {
            val intent = Intent(context, CameraCaptureActivity::class.java).apply {
                putExtra("select_scene_index", selectedScene)
                putExtra("present_path", presentPath)
                putExtra("single_scene", true)
                putExtra("requestCode", requestCode)
            }
            (context as Activity).startActivityForResult(intent, requestCode)
            // Runs after startActivityForResult has returned. The started activity also clears the
            // capture directory in onCreate when it receives no pages.
            FileFactory.clearCaptureDir(
                context

            )
        }

        fun createIntent(
            context: Context,
            selectedScene: String,
            imagePaths: ArrayList<String>?,
            presentPath: String
        ): Intent = Intent(
            context, CameraCaptureActivity::class.java
        ).apply {
            // An empty scene is replaced by the file_scan label, so readIntentExtras always
            // receives a scene name when the intent comes from here.
            if (TextUtils.isEmpty(selectedScene)) {
                putExtra("select_scene_index", context.getString(R.string.file_scan))
            } else {
                putExtra("select_scene_index", selectedScene)
            }

            // Pages that are passed in may already sit in the capture directory, so the directory
            // is cleared only when no pages are given.
            if (imagePaths?.isNotEmpty() == true) {
                putStringArrayListExtra("image_list", imagePaths)
            } else {
                FileFactory.clearCaptureDir(context)
            }
            putExtra("present_path", presentPath)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as an application context or a service.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * Page-count threshold used by computeSampleSize. Book captures with at least this many pages
     * are downscaled, and any other fragment with at most this many pages is saved at sample size
     * 1.
     */
    private val skipCount = 2

    /**
     * findCardByScene returns non-null when a scene name is a card type, and several methods use
     * that result to choose between the papers list and the plain scene list.
     */
    private val viewModel: CardRepository by lazy { ViewModelProvider(this).get(CardRepository::class.java) }

    private lateinit var databinding: ActivityCameraCaptureBinding
    /**
     * Built lazily, so its labels come from the picture sizes the camera reports when the popup is
     * first shown. Index 1 is pre-checked to match applyPictureSize(1) in onSurfaceReady. A pick
     * applies that index of getPictureSizes and closes the popup.
     */
    private val qualityPopup by lazy {
        val resolutions = finalSize()
        val popupWidth = DensityUtils.dp2px(280F)
        val popupHeight = DensityUtils.dp2px(339F)
        MenuPopupWindow.create(
            this,
            popupWidth,
            popupHeight,
            resolutions
        ).apply {
            setPopupWidth(popupWidth)
            setPopupHeight(popupHeight)

            setTitle(getString(R.string.camera_quality))
            setCheckedIndex(1)
            setListener { position ->
                applyPictureSize(position)
                dismiss()
            }
        }
    }
    /**
     * Created lazily. The isShowing check in onDestroy creates it even if it was never shown.
     */
    private val progressDialog by lazy { DialogUtils.createLoadingDialog(this, "") }

    /**
     * Keys are localized string resources, so lookups must use those exact strings. Each fragment
     * instance lives as long as the activity and is reused every time its scene is selected again.
     */
    val fragmentMap: Map<String, BaseCameraFragment> by lazy {
        mapOf(
            getString(R.string.file_scan) to FileScanFragment(),
            getString(R.string.card) to CardFragment(),
            getString(R.string.ocr) to OcrFragment(),
            getString(R.string.book) to BookFragment(),
            getString(R.string.scan) to ScanFragment(),
            getString(R.string.photo) to PhotoFragment(),
            getString(R.string.table) to TableFragment(),
            getString(R.string.id) to IdCardFragment(),
            getString(R.string.resident) to ResidentsBookletFragment()
        )
    }

    /**
     * Kept as one Runnable instance so that a new touch can cancel a pending hide through
     * removeCallbacks before scheduling another.
     */
    private val hideFocusIcon = Runnable { ViewUtils.invisible(findViewById<ImageView>(R.id.iv_focus_motion)) }

    // 实时边缘检测使用的预览帧缓冲区
    private val previewBuffer by lazy { ByteArray(1920 * 1440 * 3 / 2) }


    //相机可支持的最大像素数16MP
    private fun getPictureSizes(): List<Camera.Size>? {
        // Keeps only sizes whose float width/height equals 4/3F and whose area is at most
        // 16,000,000 pixels, then reduces the list to at most five entries spread over the
        // camera's order.
        val camera = findViewById<CameraPreview>(R.id.mCameraPreview)
        camera.supportPictureSize?.let {
            val l = it.filter { size ->
                size.width.toFloat() / size.height == 4 / 3F && (size.width * size.height <= 16_000_000)

            }.toMutableList()
            // With five or fewer matches the list is returned as it is, so the popup may offer
            // fewer than five options.
            if (l.size <= 5) {
                return l.subList(0, l.size)
            }
            // When more than five sizes match, the step is at least 1 and there are at least six
            // chunks, so taking five chunk heads never runs out. For example, 14 sizes give step 2
            // and seven chunks, and the heads at indices 0, 2, 4, 6 and 8 are kept.
            val step = l.size / 6
            return l.chunked(step).map {
                it[0]
            }.subList(0, 5)
        } ?: run {
            // Returns null when the preview reports no picture sizes. finalSize then returns no
            // labels, and applyPictureSize does nothing.
            return null
        }
    }

    /**
     * Uses the same sampling as getPictureSizes, capped at 1920 × 1440, the frame the callback
     * buffer holds. Comparing width / height
     * with 4 / 3F as floats matches 4:3 sizes exactly, because both sides are the correctly
     * rounded quotient of 4/3.
     */
    private fun getPreviewSizes(): List<Camera.Size>? {
        // Returns null when the camera gives no preview size list, and applyPreviewSize then
        // leaves the preview size unchanged.
        val previewSize = findViewById<CameraPreview>(R.id.mCameraPreview).supportPreviewSize ?: return null
        var availablePreviewSizes = previewSize.filter { size ->
            size.width.toFloat() / size.height == 4 / 3F && size.width * size.height <= 1920 * 1440
        }.toMutableList()

        // Return directly if the list is already short enough
        if (availablePreviewSizes.size <= 5) {
            return availablePreviewSizes.subList(0, availablePreviewSizes.size)
        }

        // Sample the list to ensure only 5 sizes are returned
        val step = availablePreviewSizes.size / 6
        return availablePreviewSizes.chunked(step).map {
            it[0]
        }.subList(0, 5)
    }

    //分辨率尺寸
    private fun finalSize(): Array<String> {
        // Produces one label per sampled size, limited by the number of R.array.hd entries. With
        // five sizes and four labels, only four options appear. Popup position i selects
        // getPictureSizes()[i], so labels and sizes must stay in the same order.
        return getPictureSizes()?.let { pictureSizes ->


            mutableListOf<String>().also { resolutions ->
                val units = resources.getStringArray(R.array.hd)
                repeat(pictureSizes.size.coerceAtMost(units.size)) { i ->
                    resolutions.add(getString(R.string.resolution, units[i]))
                }
            }.toTypedArray()
        } ?: emptyArray()
    }

    /**
     * For example, value 100 with scaleFactor 1.5 and offset 0 gives 150.0.
     */
    fun scaleCoordinate(value: Int, scaleFactor: Float, offset: Float): Float {
        return (value * scaleFactor) + offset
    }

    //边缘检测关闭
    private fun stopRealTimeClip() {
        // Detaches the frame callback so that no further frames reach onRealTimeFrame. Any
        // Throwable from the camera is swallowed, so the edge view is hidden even when the camera
        // calls fail.
        val camera1 = CameraHolder.getCamera()
        try {
            camera1?.addCallbackBuffer(null)
            camera1?.setPreviewCallbackWithBuffer(null)
        } catch (e: Throwable) {
            // ignore
        }
        ViewUtils.gone(findViewById<CameraEdgeView>(R.id.edgeView))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        // These header buttons are routed through onClick by view id.
        findViewById<ImageView>(R.id.iv_flash).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clip).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_album).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clip).setOnClickListener(this)

        // Sizes can be applied only once the surface exists. Index 1 of the sampled picture sizes
        // matches the popup's pre-checked entry, and index 0 of the sampled preview sizes is used
        // for the preview.
        findViewById<CameraPreview>(R.id.mCameraPreview).setSurfaceCallback(object : CameraPreview.SurfaceCallback {
            override fun onSurfaceReady(holder: SurfaceHolder) {
                applyPictureSize(1)
                applyPreviewSize(0)
                // The selection state of iv_clip is checked 500 ms later rather than now, so edge
                // detection starts only if the toggle is still on when the delay ends.
                findViewById<CameraPreview>(R.id.mCameraPreview).postDelayed(
                    { restartRealTimeClipIfSelected(this@CameraCaptureActivity) },
                    500
                )
            }


            // Starts edge detection only when iv_clip is selected. The delayed post in
            // onSurfaceReady calls it, so the check uses the toggle state at that later moment.
            private fun restartRealTimeClipIfSelected(activity: CameraCaptureActivity) {
                if (activity.findViewById<ImageView>(R.id.iv_clip).isSelected) {
                    activity.startRealTimeClip()
                }
            }

        })
        // On ACTION_DOWN, the focus icon is centred on the touch point. The preview's own x and y
        // are added because the icon is placed in the parent's coordinates, while focusAt receives
        // coordinates relative to the preview. ACTION_UP hides the icon 3 s later.
        findViewById<CameraPreview>(R.id.mCameraPreview).setOnTouchListener(View.OnTouchListener { view, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    val x = event.x
                    val y = event.y
                    val focusImageView =
                        findViewById<ImageView>(R.id.iv_focus_motion)
                    focusImageView.x = x - focusImageView.measuredWidth / 2 + findViewById<CameraPreview>(
                        R.id.mCameraPreview
                    ).x
                    focusImageView.y = y - focusImageView.measuredHeight / 2 + findViewById<CameraPreview>(
                        R.id.mCameraPreview
                    ).y
                    ViewUtils.visible(findViewById<ImageView>(R.id.iv_focus_motion))
                    findViewById<CameraPreview>(R.id.mCameraPreview).focusAt(
                        x.toInt(),
                        y.toInt()
                    )
                    // Cancels a hide left over from an earlier tap, so the icon does not vanish
                    // while this new focus is shown.
                    findViewById<CameraPreview>(R.id.mCameraPreview).removeCallbacks(
                        hideFocusIcon
                    )
                }

                MotionEvent.ACTION_UP -> {
                    findViewById<ImageView>(R.id.iv_focus_motion).postDelayed(
                        hideFocusIcon,
                        3000
                    )
                }
            }

            // The listener returns true for every event, which consumes the gesture so that
            // ACTION_UP is delivered to this listener.
            return@OnTouchListener true
        })


    }

    /**
     * Single-page scenes that are not in batch mode skip the animation and run the callback at
     * once. Otherwise the bitmap is shown in the thumbnail view, and the animation starts after a
     * post so the view has been measured.
     */
    private fun showCapturedThumbnail(bitmap: Bitmap, onAnimationEnd: () -> Unit) {
        var number: Int = mCurrentFragment.maxImageCount()
        if (number <= 1 && !mCurrentFragment.isBatchMode()) {
            onAnimationEnd()
        } else {

            findViewById<RoundedImageView>(R.id.iv_thumbnail).visibility = View.VISIBLE
            findViewById<RoundedImageView>(R.id.iv_thumbnail).setImageBitmap(bitmap)
            findViewById<RoundedImageView>(R.id.iv_thumbnail).post {
                animateToThumbnail(onAnimationEnd)
            } // Run animation on UI thread
        }

    }

    /**
     * The first call measures the thumbnail and builds the animator. Later calls only restart the
     * cached animator, whose listener keeps the onFinished from the first call. The current
     * closure still works because it reads isCapturing, mCurrentFragment and imagePaths when it
     * runs.
     */
    private fun animateToThumbnail(onFinished: () -> Unit) {
        val animator = clipAnimator
        if (animator == null) {
            val thumbnail = findViewById<RoundedImageView>(R.id.iv_thumbnail)
            val measuredWidth = thumbnail.measuredWidth
            val measuredHeight = thumbnail.measuredHeight
            // The scale takes the view down to 56dp square. For example, if dp2px(56F) is 168 and
            // the thumbnail is 1080 px wide, scaleX is 168 / 1080, or about 0.156.
            val targetSize = DensityUtils.dp2px(56F) * 1.0F
            val scaledSize = targetSize * 1.0F
            val width = measuredWidth.toFloat()
            val scaleX = scaledSize / width
            val height = measuredHeight.toFloat()
            val scaleY = scaledSize / height
            // These offsets move the shrunken image towards the lower corner. With a width of
            // 1080, a height of 1440, a target of 168, 44dp as 132 and 28dp as 84, translationX is
            // 540 − 84 − 132 = 324 and translationY is 720 + 168 − 84 = 804.
            val translationX = width / 2.0F - targetSize / 2.0F - DensityUtils.dp2px(44F)
            val translationY = height / 2.0F + targetSize - DensityUtils.dp2px(28F)
            clipAnimator = AnimatorHelper.getInstance()
                .play(ObjectAnimator.ofFloat(databinding.ivThumbnail, "ScaleX", 1.0F, scaleX))
                .setDuration(600)
                .with(ObjectAnimator.ofFloat(thumbnail, "ScaleY", 1.0F, scaleY))
                .with(ObjectAnimator.ofFloat(thumbnail, "TranslationX", 1.0F, translationX))
                .with(ObjectAnimator.ofFloat(thumbnail, "TranslationY", 1.0F, translationY))
                .addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RoundedImageView>(R.id.iv_thumbnail).visibility = View.GONE
                        onFinished.invoke()
                    }
                })
                .start()
        } else {
            animator.start()
        }
    }

    /**
     * BitmapUtils.save calls this through sampleSizeProvider. The when branches are checked in
     * order, so a book capture with at least two pages gets the first branch before the
     * page-count, preview-width and memory branches are reached.
     */
    private fun computeSampleSize(bitmap: Bitmap): Int {
        val stat = MemoryUtils.getTotalMemory()
        val previewSize = findViewById<CameraPreview>(R.id.mCameraPreview).currentPreviewSize
        return when {
            mCurrentFragment is BookFragment && mCurrentFragment.maxImageCount() >= skipCount -> {
                // A portrait book page targets 1560 × 2080, since 2080 × 0.75 is 1560. A landscape
                // page swaps these to 2080 × 1560.
                if (bitmap.width <= bitmap.height) { // 拍照方向为竖向
                    //4:3
                    BitmapUtils.calculateInSampleSize(
                        bitmap,
                        (2080 * 0.75).toInt(),
                        2080
                    )

                } else {
                    BitmapUtils.calculateInSampleSize(
                        bitmap,
                        2080,
                        (2080 * 0.75).toInt()
                    )
                }

            }
            // A scene of at most two pages is saved at full size. This includes a BookFragment
            // whose maxImageCount is below skipCount, which falls through to this branch.
            mCurrentFragment.maxImageCount() <= skipCount -> {
                1
            }

            (previewSize?.width ?: 0) <= 960 -> {
                1
            }
            stat >= 2048L * 1024 * 1024 -> {
                1
            }
            stat < 1024L * 1024 * 1024 -> {
                4
            }
            else -> {
                2
            }
        }
    }

    /**
     * Must run before initContent, because attachCurrentFragment and initScenesSelector read
     * selectedScene and documentName.
     */
    private fun readIntentExtras() {
        val extraImagePaths = intent.getStringArrayListExtra("image_list")
        imagePaths.clear()
        if (extraImagePaths?.isNotEmpty() == true) {
            imagePaths.addAll(extraImagePaths)
        }
        // When the extra is missing, selectedScene stays empty, and getFragmentForScene then falls
        // back to the file-scan fragment.
        if (intent.hasExtra("select_scene_index")) {
            selectedScene = intent.getStringExtra("select_scene_index") ?: ""
        }
        presentPath = intent.getStringExtra("present_path") ?: ""
        requestCode = intent.getIntExtra("requestCode", 0)
        // A null result from getDirIdByPath leaves documentName unchanged. Without a present path,
        // the id is derived from the scene instead.
        if (!TextUtils.isEmpty(presentPath)) {
            documentName = FileFactory.getDirIdByPath(presentPath) ?: documentName
        } else {
            documentName = FileFactory.getDirIdByScene(selectedScene)
        }
    }

    /**
     * The callback is set before the commit so that the fragment can reach this activity as soon
     * as its own lifecycle starts.
     */
    private fun attachCurrentFragment() {
        mCurrentFragment = getFragmentForScene(selectedScene)
        mCurrentFragment.setCallback(this)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, mCurrentFragment).commit()

    }

    private fun initPapersList() {

        // Gives the layout's bindings a lifecycle owner, so the LiveData it observes from the view
        // model updates the views.
        databinding.lifecycleOwner = this

        databinding.setViewModel(viewModel)

        val adapter = PapersAdapter(object : PapersAdapter.OnPaperSelectedListener {

            // Choosing a paper makes its name the current scene and switches to the fragment
            // mapped to that name, falling back to file scan when the name has no entry.
            override fun onPaperSelected(papersBean: CardType) {
                selectedScene = papersBean.name
                Analytics.track(
                    "click",
                    "model",
                    "card",
                    papersBean.id,
                    documentName
                )
                switchToScene(papersBean.name)
            }
        }, this)
        databinding.setAdapter(adapter)
        // Pads the first and last items so that either end can scroll to the centre of the list.
        findViewById<RecyclerView>(R.id.rv_papers).addItemDecoration(PapersItemDecoration(adapter))
    }

    private fun initScenesSelector() {
        initPapersList()

        val cardPapersList = findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView)
        val adapter = ScenesAdapter(this, cardPapersList, object : ScenesAdapter.OnSceneSelectedListener {
            override fun onSceneSelected(position: Int, name: String?) {
                // The camera_take entry opens the papers list and reselects the paper matching the
                // current scene after layout, through the post. It does not switch fragments,
                // because the paper pick does that.
                var hidePapers = false
                // 检查是否选中了卷宗项
                if (name == getString(R.string.camera_take)) {
                    databinding.setShowPapers(true)
                    hidePapers = true
                    val curPaper = viewModel.findCardByScene(selectedScene)
                    findViewById<RecyclerView>(R.id.rv_papers).post {
                        val papersAdapter = databinding.getAdapter()
                        papersAdapter?.select(curPaper)
                    }
                } else {
                    databinding.setShowPapers(false)
                }
                // A file-scan pick is turned into a different scene for three specific
                // documentName values. Any other pick uses the entry's own name.
                name?.let {
                    if (documentName == "22"
                        && name == getString(R.string.file_scan)
                    ) {
                        selectedScene = getString(R.string.take_photo)
                    } else if (documentName == "18"
                        && name == getString(R.string.file_scan)
                    ) {
                        selectedScene = getString(R.string.others)
                    } else if (documentName == "27"
                        && name == getString(R.string.file_scan)
                    ) {
                        selectedScene = getString(R.string.novice_guide)
                    } else {
                        selectedScene = it
                    }
                }


                // The adapter position is shifted back by childViewHalfCount before it indexes
                // scene_ids, so scene_ids must stay aligned with the list of scenes after that
                // shift.
                sceneId = resources.getStringArray(R.array.scene_ids)
                    .get(position - findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView).childViewHalfCount)

                Analytics.track(
                    action = "click",
                    aType = "model",
                    eType = sceneId,
                    documentName = documentName
                )

                // Stores this scene id through the popup service as the last function used.
                sceneId?.let {
                    (ARouter.getInstance().build("/pop_up/PopupService").navigation() as IPopupService).saveLastUseFunction(
                        it
                    )
                }
                // Skipped for the papers entry, whose fragment switch happens later in
                // onPaperSelected.
                if (!hidePapers) switchToScene(name ?: "")
            }
        })

        findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView).setAdapter(adapter)

        // Works out which scene entry starts selected. take_photo, quick_scan and novice_guide are
        // all shown as file scan.
        var sceneName: String = selectedScene
        if (sceneName == getString(R.string.take_photo) ||
            sceneName == getString(R.string.quick_scan) ||
            sceneName == getString(R.string.novice_guide)
        ) {
            sceneName = getString(R.string.file_scan)
        }
        // Names longer than four characters are cut to their first two characters, so "abcdef"
        // becomes "ab" before the lookup.
        if (sceneName.length > 4) sceneName = sceneName.substring(0, 2)
        var selectIndex: Int = -1
        // s and index are used only in the log line below.
        val s: String = resources.getStringArray(sceneResource()).toString()
        val strings: Array<String> = resources.getStringArray(R.array.scenes)
        val index: Int = strings.indexOf(selectedScene) // 获得当前选中的场景索引
        Logger.d("CameraCaptureActivity", "selectedScene:$sceneName ,StringArray:$s,index :$index")
        val scenes = resources.getStringArray(sceneResource())
        val scenesList = scenes.toList().toMutableList()
        // When a scene is neither a list entry nor a card, it takes the place of the file_scan
        // entry so it can still appear selected.
        if (!scenes.contains(sceneName) && viewModel.findCardByScene(sceneName) == null) {
            for (i in scenesList.indices) {
                if (scenesList[i] == getString(R.string.file_scan)) {
                    scenesList[i] = sceneName
                }
            }
        }
        selectIndex = scenesList.indexOf(sceneName)
        // Card scenes select the camera_take entry instead. If no entry matches, selectIndex stays
        // −1.
        if (viewModel.findCardByScene(sceneName) != null) {
            selectIndex = scenesList.indexOf(getString(R.string.camera_take))
        }
        findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView).setupAdapter(adapter, selectIndex, scenesList)
    }

    /**
     * Clears the pages captured so far, so pages from one scene are never carried into another.
     */
    private fun switchToScene(key: String) {
        imagePaths.clear()
        mCurrentFragment = getFragmentForScene(key)
        updateRealTimeClipControls()
        mCurrentFragment.setCallback(this)

        // getFragmentForScene returns the same map instance that was just assigned to
        // mCurrentFragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, getFragmentForScene(key)).commit()

    }

    /**
     * Only the file-scan fragment shows the edge toggle, and its stored setting defaults to on.
     * With force set, only visibility and selection change, which initContent needs because the
     * camera is not ready yet and onSurfaceReady starts detection later.
     */
    private fun updateRealTimeClipControls(force: Boolean = false) {
        if (mCurrentFragment == fragmentMap[getString(R.string.file_scan)]) {
            // 默认实时边缘检测
            findViewById<ImageView>(R.id.iv_clip).isSelected = SpUtils.getBoolean("RealTimeClip", true)
            ViewUtils.visible(findViewById<ImageView>(R.id.iv_clip))
            if (findViewById<ImageView>(R.id.iv_clip).isSelected && !force) startRealTimeClip()
        } else {
            ViewUtils.gone(findViewById<ImageView>(R.id.iv_clip))
            findViewById<ImageView>(R.id.iv_clip).isSelected = false
            if (!force) stopRealTimeClip()
        }

    }

    /**
     * eType is "card" for card scenes, the matching scene_ids entry when the scene is in the list,
     * and "file_scan" otherwise. The last value sent is the number of the page being taken,
     * imagePaths.size + 1.
     */
    private fun reportTakePhoto() {
        val scenes = resources.getStringArray(sceneResource())
        var sceneName = selectedScene
        if (sceneName == getString(R.string.take_photo) || sceneName == getString(R.string.quick_scan)) {
            sceneName = getString(R.string.file_scan)
        }
        val index = scenes.indexOf(sceneName)
        val scenesIds = resources.getStringArray(sceneIdResource())
        val eType = if (viewModel.findCardByScene(sceneName) != null) {
            "card"
        } else if (index != -1) {
            scenesIds[index]
        } else {
            "file_scan"
        }
        // The paper id is looked up with the raw selectedScene, not the normalised sceneName, and
        // is empty when no card matches.
        val paperId = viewModel.findCardByScene(selectedScene)?.id ?: ""
        Analytics.track(
            "click",
            "camera",
            eType,
            paperId,
            documentName,
            (imagePaths.size + 1).toString()
        )
    }

    /** 当新的 Intent 被传递到此 Activity 时调用此方法。 */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the page list comes from the new intent. The scene, present path and request code
        // keep their launch values, and getIntent() still returns the first intent because
        // setIntent is not called here.
        val extraImagePaths = intent?.getStringArrayListExtra("image_list")
        imagePaths.clear()
        if (extraImagePaths?.isNotEmpty() == true) imagePaths.addAll(extraImagePaths)
    }

    override fun hidePapers() {
        // Hides the papers list. The fragment calls this through BaseCameraFragment.Callback.
        databinding.setShowPapers(false)
    }

    override fun showExitDialog() {
        // Shown by exitCamera whenever pages have been captured. Confirming finishes the activity,
        // and cancelling keeps the camera open.
        DialogUtils.showConfirmDialog(
            this,
            "",
            getString(R.string.tip),
            getString(R.string.exit),
            { dialog, _ ->
                finish()
                dialog.dismiss()
            },
            getString(R.string.cancel),
            { dialog, _ ->
                dialog.dismiss()
            },
        )
    }


    /**
     * If any denied permission can no longer show a rationale, meaning it was permanently denied,
     * a dialog offers the settings screen, and both of its buttons finish the activity. Otherwise
     * the activity finishes at once.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            perms.forEach {
                if (!shouldShowRequestPermissionRationale(it)) {
                    val builder = PermissionDialog(this)
                    builder.setTitle(getString(R.string.permission_title))
                    builder.setMessage(getString(R.string.permission_message))
                    builder.setNegativeButton(R.string.cancel) { dialog, which ->
                        dialog?.dismiss()
                        finish()
                    }
                    builder.setPositiveButton(R.string.settings) { dialog, which ->
                        AppSettings.open(this)
                        dialog?.dismiss()
                        finish()
                    }
                    builder.show()
                    return
                }
            }
        }
        // finish() does not return early, so the flag and the log below still run.
        finish()
        hasCameraPermissionGranted = false
        Logger.d("CameraCaptureActivity", "onPermissionsDenied")

    }

    /**
     * Records the grant in SpUtils under "privacy_list_camera" in addition to setting the flag.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        hasCameraPermissionGranted = true
        Logger.d("CameraCaptureActivity", "onPermissionsGranted")
        SpUtils.putInt("privacy_list_camera", 1)
    }

    /**
     * Without the camera permission, a dialog lets the user request it again using code 18, the
     * same code onCreate uses, and the capture stops there.
     */
    override fun takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.CAMERA)
            } else {
                arrayOf(Manifest.permission.CAMERA)
            }
            if (!EasyPermissions.hasPermissions(this, *cameraArray)) {
                val builder = PermissionDialog(this)
                builder.setTitle(getString(R.string.permission_title))
                builder.setMessage(getString(R.string.permission_message))
                builder.setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog?.dismiss()
                }
                builder.setPositiveButton(R.string.settings) { dialog, which ->
                    EasyPermissions.requestPermissions(
                        this, getString(R.string.permission_message),
                        18, *cameraArray
                    )
                    dialog?.dismiss()
                }
                builder.setCloseVisibility(View.GONE)
                builder.show()
                return
            }
        }
        // Reporting happens before the fast-click and isCapturing checks, so taps that start no
        // capture are still reported.
        reportTakePhoto()
        // A second capture is refused while one is in flight. isCapturing stays true until the
        // thumbnail callback or a failure path clears it.
        if (!ClickUtils.isFastClick() && !isCapturing) {
            DialogUtils.safeShow(progressDialog)
            // Frame callbacks are detached so that live edge detection does not run alongside the
            // capture.
            stopRealTimeClip()
            isCapturing = true
            try {
                val startTime = System.currentTimeMillis()
                findViewById<CameraPreview>(R.id.mCameraPreview).setParameterRotation(90)
                // If no camera is held, the !! throws, and the catch closes the dialog and clears
                // isCapturing so that the next tap can try again.
                CameraHolder.getCamera()!!.takePicture(null, null) { data, camera ->
                    onPictureTaken(startTime, data, camera)
                }
            } catch (e: Throwable) {
                progressDialog.dismiss()
                isCapturing = false
            }
        }
    }

    /**
     * Runs on the IO dispatcher. The saved file must exist before the fragment processes the
     * bitmap, and the path is added to imagePaths only after the save, so a failed file creation
     * leaves the list unchanged. The file name is the current millisecond time plus ".jpg".
     */
    private fun onPictureTaken(startTime: Long, data: ByteArray, camera: Camera) {
        lifecycleScope.launch(Dispatchers.IO) {
            Logger.d("takePicture", (System.currentTimeMillis() - startTime).toString())
            val pictureSize = camera.parameters.pictureSize
            camera.stopPreview()
            // Decodes a copy of the camera's array rather than the array itself.
            var bitmap = BitmapUtils.decodeByteArray(data.clone())
            Logger.d("takePicture————0", "${System.currentTimeMillis() - startTime},size:$pictureSize")
            bitmap = BitmapUtils.rotateToPortrait(bitmap)
            Logger.d(
                "takePicture————1",
                "${System.currentTimeMillis() - startTime},bitmap:${bitmap.width},bitmap:${bitmap.height}"
            )
            val path = StringBuffer().append(FileFactory.getCaptureDir(this@CameraCaptureActivity))
                .append(File.separator)
                .append(System.currentTimeMillis()).append(".jpg").toString()
            // When the file cannot be created, the dialog closes, the busy flag is cleared and the
            // preview restarts. Nothing is saved.
            if (!FileFactory.createNewFile(File(path))) {
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    isCapturing = false
                    findViewById<CameraPreview>(R.id.mCameraPreview).restartPreview()
                }
                return@launch
            }
            Logger.d("takePicture————2", (System.currentTimeMillis() - startTime).toString())
            bitmap = mCurrentFragment.processBitmap(bitmap)
            Logger.d("takePicture————3", (System.currentTimeMillis() - startTime).toString())
            BitmapUtils.save(bitmap, path, sampleSizeProvider = { computeSampleSize(bitmap) })
            Logger.d("takePicture4", (System.currentTimeMillis() - startTime).toString())
            imagePaths.add(path)
            // isCapturing is cleared only after the thumbnail animation ends, so a new capture
            // cannot begin while the previous thumbnail is still flying.
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                findViewById<CameraPreview>(R.id.mCameraPreview).restartPreview()
                showCapturedThumbnail(bitmap) {
                    isCapturing = false
                    mCurrentFragment.updateThumbnail(imagePaths.last(), imagePaths.size)
                }
            }
            Logger.d("takePicture5", (System.currentTimeMillis() - startTime).toString())
        }
    }

    override fun openAlbum() {
        // The album allows up to as many images as the current fragment accepts. Request code 205
        // is the code onActivityResult handles.
        val allowMax: Int = mCurrentFragment.maxImageCount()
        val albumConfig: AlbumConfig = AlbumConfig.Builder()
            // 是否多选, 默认true
            .setMultiSelect(true)
            .setShowCamera(false)
            .setShowGif(false)
            .setMaxCount(allowMax)
            .setSelectType(mCurrentFragment.selectType())
            .build()
        AlbumPicker.getInstance()
            .open(this, albumConfig, 205, getPageName())
        Analytics.track(
            action = "click",
            aType = "album_import",
            eType = sceneId,
            documentName = documentName
        )
    }

    /**
     * Returns the number of pages captured or imported so far in the current scene.
     */
    fun getImageCount(): Int = imagePaths.size

    override fun onModeChanged() {

    }

    override fun getPageDocumentName(): String {
        return documentName
    }

    override fun getEventPage(): String {
        return EventName.PHOTO_GRAPH_EVENT.value
    }

    override fun getPageName(): String {
        return PageName.PHOTO_GRAPH.value
    }

    /**
     * Reports the click, then opens the table recognition records screen.
     */
    override fun openTableRecords() {
        Analytics.report("click", "discern")
        ARouter.getInstance().build("/excel/TableIdentityRecordActivity").navigation()
    }

    /**
     * Returns the single preview buffer, 1920 × 1440 × 3 / 2 = 4,147,200 bytes, which is one NV21
     * frame at 1920 × 1440. This is why preview sizes above that area are excluded.
     */
    fun getCallbackBuffer(): ByteArray = previewBuffer

    /**
     * Queues the one buffer. With setPreviewCallbackWithBuffer, the camera delivers a frame only
     * when a queued buffer is free, so frames are handled one at a time until onRealTimeFrame
     * queues the buffer again.
     */
    private fun startRealTimeClip() {
        val camera1 = CameraHolder.getCamera()
        try {
            camera1?.run {
                addCallbackBuffer(getCallbackBuffer())
                ViewUtils.visible(findViewById<CameraEdgeView>(R.id.edgeView))
                setPreviewCallbackWithBuffer { data, camera ->
                    this@CameraCaptureActivity.onRealTimeFrame(this, data)
                }
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Converts the NV21 frame to a bitmap, finds the document corners and draws them on the main
     * thread. The buffer is requeued only while iv_clip is selected, so switching the toggle off
     * ends the loop.
     */
    private fun onRealTimeFrame(camera: Camera, data: ByteArray) {
        lifecycleScope.launch(Dispatchers.IO) {
            val previewSize = camera.parameters.previewSize
            val startTime = System.currentTimeMillis()
            val bitmap = BitmapUtils.nv21ToBitmap(data, previewSize.width, previewSize.height)
            // A frame that cannot be converted is skipped, but the buffer is still returned so
            // that the next frame can arrive.
            if (bitmap == null) {
                if (findViewById<ImageView>(R.id.iv_clip).isSelected) {
                    camera.addCallbackBuffer(data)
                }
                return@launch
            }
            // The landscape frame is turned upright first, as buildClipPath maps a portrait frame.
            val points = SmartCropper.scan(BitmapUtils.rotate(90, bitmap))
            withContext(Dispatchers.Main) {
                // The frame's preview size is passed along, because buildClipPath scales the
                // corners by the frame's size.
                findViewById<CameraEdgeView>(R.id.edgeView).setPath(buildClipPath(points, previewSize))
            }
            Logger.d("RealTimeClip", (System.currentTimeMillis() - startTime).toString())
            if (findViewById<ImageView>(R.id.iv_clip).isSelected) {
                camera.addCallbackBuffer(data)
            }
        }
    }

    /**
     * The height is screen width × 4/3, e.g. 1080 gives 1440. When that leaves less than 200dp of
     * screen, the view's top is tied to the parent's; otherwise its bottom to bottom_layout's top.
     */
    open fun resetViewWithProportion(view: View) {
        (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            val screenHeight = DensityUtils.getScreenWidth(this@CameraCaptureActivity) * 4 / 3

            if (screenHeight > DensityUtils.getScreenHeight(this@CameraCaptureActivity) - DensityUtils.dp2px(200F)) topToTop = 0
            else bottomToTop = findViewById<View>(R.id.bottom_layout).id

            height = screenHeight
        }
    }

    open fun resetPreviewProportion() {
        // Sizes the preview with the same 4:3 rule as the edge view, so the overlay lines up with
        // the picture.
        this.resetViewWithProportion(findViewById(R.id.mCameraPreview))

    }

    /**
     * points must hold at least four corners, in the order top-left, top-right, bottom-right and
     * bottom-left. They come from the rotated frame, so x spans pictureSize.height and y spans
     * pictureSize.width.
     */
    private fun buildClipPath(points: Array<Point>, pictureSize: Camera.Size): Path {
        val clipPath = Path()
        val topLeftPoint: Point = points[0]
        val topRightPoint: Point = points[1]
        val bottomRightPoint: Point = points[2]
        val bottomLeftPoint: Point = points[3]
        val previewWidth = findViewById<CameraPreview>(R.id.mCameraPreview).width
        val previewHeight = findViewById<CameraPreview>(R.id.mCameraPreview).height

        // For example, a 1440 × 1080 frame shown in a 720 × 960 view gives a widthScale of 720 /
        // 1080 and a heightScale of 960 / 1440, both about 0.667.
        val widthScale = previewWidth.toFloat() / pictureSize.height
        val heightScale =
            previewHeight.toFloat() / pictureSize.width

        clipPath.moveTo(
            scaleCoordinate(topLeftPoint.x, widthScale, 0F),
            scaleCoordinate(topLeftPoint.y, heightScale, 0F)
        )
        clipPath.lineTo(
            scaleCoordinate(topRightPoint.x, widthScale, 0F),
            scaleCoordinate(topRightPoint.y, heightScale, 0F)
        )
        clipPath.lineTo(
            scaleCoordinate(bottomRightPoint.x, widthScale, 0F),
            scaleCoordinate(bottomRightPoint.y, heightScale, 0F)
        )
        clipPath.lineTo(
            scaleCoordinate(bottomLeftPoint.x, widthScale, 0F),
            scaleCoordinate(bottomLeftPoint.y, heightScale, 0F)
        )
        // Closing the path joins bottom-left back to top-left, forming the outline that the edge
        // view draws.
        clipPath.close()
        return clipPath
    }


    /**
     * A position outside the sampled list, or no list at all, leaves the current picture size
     * unchanged.
     */
    private fun applyPictureSize(pos: Int) {
        val pictureSizes = getPictureSizes()
        if (pictureSizes != null && pictureSizes.size > pos) {
            findViewById<CameraPreview>(R.id.mCameraPreview).setPicParameter(pictureSizes.get(pos))
        }
    }

    /**
     * Works like applyPictureSize but for preview sizes. onSurfaceReady uses index 0, the first
     * sampled size.
     */
    private fun applyPreviewSize(pos: Int) {
        val previewSizes = getPreviewSizes()
        if (previewSizes != null && previewSizes.size > pos) {
            findViewById<CameraPreview>(R.id.mCameraPreview).setPreviewParameter(previewSizes.get(pos))
        }
    }

    open fun releasePreview() {
        // Called from onStop, and only when the permission flag is set.
        findViewById<CameraPreview>(R.id.mCameraPreview).pauseCamera()
    }

    private fun toggleFlash() {
        // Without a flash, only a toast is shown. Otherwise the icon follows the state that
        // toggleFlash returns, and that state is reported.
        if (CameraHolder.hasFlash(this)) {
            val isOn = findViewById<CameraPreview>(R.id.mCameraPreview).toggleFlash()
            findViewById<ImageView>(R.id.iv_flash).setImageResource(if (isOn) R.drawable.flash_on else R.drawable.flash_off)
            Analytics.track(
                aType = "flash",
                eType = sceneId,
                state = if (isOn) "flash_on" else "flash_off",
                documentName = documentName
            )
        } else {
            Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Flips the toggle and saves the new state under "RealTimeClip", which
     * updateRealTimeClipControls reads back when a file scan is shown again.
     */
    private fun toggleEdgeDetection() {
        findViewById<ImageView>(R.id.iv_clip).isSelected = !findViewById<ImageView>(R.id.iv_clip).isSelected
        SpUtils.putBoolean("RealTimeClip", findViewById<ImageView>(R.id.iv_clip).isSelected)

        if (findViewById<ImageView>(R.id.iv_clip).isSelected) {
            startRealTimeClip()
            Analytics.track(
                aType = "edge_detection",
                eType = sceneId,
                state = "edge_detection_on",
                documentName = documentName
            )
        } else {
            stopRealTimeClip()
            Analytics.track(
                aType = "edge_detection",
                eType = sceneId,
                state = "edge_detection_off",
                documentName = documentName
            )
        }
    }

    /**
     * The window is dimmed to alpha 0.3 while the popup is open, and its dismiss listener restores
     * full opacity.
     */
    private fun showQualityPopup() {
        qualityPopup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        setWindowAlpha(0.3f)
        qualityPopup.setOnDismissListener {
            restoreWindowAlpha()
        }
    }

    private fun setWindowAlpha(alpha: Float) {
        // Reassigning the attributes is what makes the window apply the new alpha.
        window.attributes = window.attributes.also {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
            it.alpha = alpha
        }
    }

    private fun restoreWindowAlpha() {
        setWindowAlpha(1f)
    }

    // 处理相册选择的照片
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled. Code 205 is the album import, and a match with requestCode
        // forwards the result to the caller and finishes.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 205) {
                // Album picks are added after any pages already captured, so goToPreview receives
                // the whole set.
                lifecycleScope.launchWhenCreated {
                    DialogUtils.safeShow(progressDialog)
                    withContext(Dispatchers.IO) {
                        imagePaths.addAll(AlbumPicker.getInstance().obtainResult(data))
                    }
                    if (imagePaths.size > 0) {
                        goToPreview(true)
                        // A short pick for a scene that needs all its pages is dropped after the notice.
                        if (mCurrentFragment.requiresFullCount()) imagePaths.clear()
                    }
                    progressDialog.dismiss()
                }

            } else if (requestCode == this.requestCode) {
                // The caller receives the same data Intent that the finished screen returned.
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back follows the same path as the back button, so captured pages trigger the exit
        // confirmation.
        exitCamera()
    }

    override fun onClick(v: View) {
        // Handles the header buttons that initListeners registered. Any other view id is ignored.
        when (v.id) {
            R.id.iv_back -> {
                exitCamera()
            }
            R.id.iv_flash -> {
                toggleFlash()
            }
            R.id.iv_album -> {
                showQualityPopup()
            }
            R.id.iv_clip -> {
                toggleEdgeDetection()
            }
            else -> {

            }
        }
    }

    /**
     * Order matters: readIntentExtras sets selectedScene before initContent picks the fragment,
     * and the capture directory is cleared last, unless pages were passed in (they may lie there).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initContent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraArray = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                logApi33()
                arrayOf(Manifest.permission.CAMERA)
            } else {
                arrayOf(Manifest.permission.CAMERA)
            }
            // 86,400,000 ms is 24 hours. The explanatory dialog appears at most once in that
            // window, and only while the permission is missing; the timestamp is saved whether or
            // not the user goes on.
            if (System.currentTimeMillis() - SpUtils.getLong("last_request_storage_permission_time", 0L) > 86_400_000L && !EasyPermissions.hasPermissions(this, *cameraArray)) { // 上次弹窗提示时间距离本次事件超过24小时，再次展示权限弹窗
                val builder = PermissionDialog(this)

                builder.setTitle(getString(R.string.permission_title))
                builder.setMessage(getString(R.string.permission_message))
                builder.setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog?.dismiss()
                }
                builder.setPositiveButton(R.string.settings) { dialog, which ->
                    EasyPermissions.requestPermissions(
                        this, getString(R.string.permission_message),
                        18, *cameraArray
                    )
                    dialog?.dismiss()
                }
                builder.setCloseVisibility(View.GONE)
                builder.show()

                SpUtils.putLong(
                    "last_request_storage_permission_time",
                    System.currentTimeMillis(),
                )
            } else {
                if (EasyPermissions.hasPermissions(this, *cameraArray)) {
                    EasyPermissions.requestPermissions(
                        this, getString(R.string.permission_message),
                        18, *cameraArray
                    )
                }
                Logger.d("CameraCaptureActivity", "进入2")
            }
            Logger.d("CameraCaptureActivity", "requestPermissions")
        } else {
            // Below Android 6, permissions are granted at install time, so the camera can open on
            // the first resume without a request.
            hasCameraPermissionGranted = true
            Logger.d("CameraCaptureActivity", "direct_init")
        }

        BaseActivity.register(this)
        // Captures from an earlier session are deleted unless pages were passed in, because those
        // pages may live in that directory.
        if (imagePaths.isEmpty()) FileFactory.clearCaptureDir(this)
    }

    private fun logApi33() {
        Logger.d("CameraCaptureActivity", "进入33")
    }

    private fun initContent() {
        // The layout must be set before any findViewById call below. The preview and the edge view
        // get the same proportions so that drawn paths match the picture.
        databinding = DataBindingUtil.setContentView(this, R.layout.activity_camera_capture) as ActivityCameraCaptureBinding
        resetPreviewProportion()
        resetViewWithProportion(findViewById<CameraEdgeView>(R.id.edgeView))
        attachCurrentFragment()
        updateRealTimeClipControls(true)
        // Single-scene launches hide the selector and skip its setup, which leaves the papers list
        // uninitialised.
        if (intent.getBooleanExtra("single_scene", false)) {
            findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView).visibility = View.GONE
        } else {
            findViewById<ScenesSelectRecyclerView>(R.id.mScenesRecyclerView).visibility = View.VISIBLE
            initScenesSelector()
        }
        initListeners()
    }

    override fun onDestroy() {
        // Dismissing the loading dialog here stops it from outliving the activity's window.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied on
        // this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 设置权限申请结果回调
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults,
            this
        )
        Logger.d("CameraCaptureActivity", "onRequestPermissionsResult")
    }

    /**
     * The camera opens only once the permission flag is set. Each resume, the first too (pages may
     * be handed in), syncs the thumbnail with imagePaths and shows an empty path and 0 when
     * the list has been cleared, for example by goToPreview.
     */
    override fun onResume() {
        super.onResume()
        Logger.d("CameraCaptureActivity", "onResume,hasPermissionGranted:$hasCameraPermissionGranted")

        if (hasCameraPermissionGranted) {
            findViewById<CameraPreview>(R.id.mCameraPreview).visibility = View.VISIBLE
            findViewById<CameraPreview>(R.id.mCameraPreview).startPreviewAsync()
            findViewById<CameraPreview>(R.id.mCameraPreview).restartPreview()

        }
        if (imagePaths.isEmpty()) {
            mCurrentFragment.updateThumbnail("", 0)
        } else {
            mCurrentFragment.updateThumbnail(imagePaths.last(), imagePaths.size)
        }
    }

    override fun onStop() {
        // Releases the camera and stops every animation, so a later thumbnail animation is built
        // again from fresh measurements.
        super.onStop()
        if (hasCameraPermissionGranted) releasePreview()
        clipAnimator?.cancel()
        clipAnimator = null
        AnimatorHelper.getInstance().cancelAll()
    }


    /**
     * A scene that needs a full set of pages refuses to continue until imagePaths reaches
     * maxImageCount, showing a book-specific message for BookFragment. Each fragment instance
     * picks its own service, and the when result decides whether the list is cleared.
     */
    override fun goToPreview(intoEdit: Boolean) {
        val scenePreviewService =
            (ARouter.getInstance().build("/scene_preview/ScenePreviewService").navigation() as IScenePreviewService)
        val pdfService =
            (ARouter.getInstance().build("/pdf/PdfService").navigation() as IPdfService)
        val imageProcessingService =
            (ARouter.getInstance().build("/image_processing/ImageProcessingService")
                .navigation() as IImageProcessingService)
        if (imagePaths.size < mCurrentFragment.maxImageCount() && mCurrentFragment.requiresFullCount()) {
            if (mCurrentFragment is BookFragment) {
                ToastUtils.showToast(this, R.string.book_limit, Toast.LENGTH_SHORT)
            } else {
                ToastUtils.showToast(this, R.string.limit, Toast.LENGTH_SHORT)
            }
            return
        }
        // Matching is by instance against the fragments in fragmentMap, so it works only because
        // mCurrentFragment always comes from that map.
        val retainPapers = when (mCurrentFragment) {
            (getFragmentForScene(getString(R.string.book))) -> {
                scenePreviewService.startPreview(
                    this,
                    0,
                    imagePaths,
                    presentPath,
                    selectedScene,
                    intoEdit = intoEdit
                )
                true
            }
            (getFragmentForScene(getString(R.string.card))) -> {
                scenePreviewService.startPreview(
                    this,
                    1,
                    imagePaths,
                    presentPath,
                    selectedScene,
                    intoEdit = intoEdit
                )

                true
            }
            (getFragmentForScene(getString(R.string.table))) -> {
                pdfService.startTablePdf(
                    this,
                    imagePaths,
                    presentPath,
                    requestCode,
                    PageName.PHOTO_GRAPH.value
                )

                true
            }
            (getFragmentForScene(getString(R.string.photo))) -> {
                imageProcessingService.startImageCrop(
                    this,
                    imagePaths,
                    presentPath,
                    selectedScene, false
                )

                true
            }
            (getFragmentForScene(getString(R.string.id))) -> {
                scenePreviewService.startPreview(
                    this, 0,
                    imagePaths,
                    presentPath,
                    selectedScene,
                    intoEdit = intoEdit
                )

                true
            }
            (getFragmentForScene(getString(R.string.resident))) -> {
                scenePreviewService.startResidentPreview(
                    this,
                    3,
                    imagePaths,
                    presentPath,
                    selectedScene,
                    (mCurrentFragment as ResidentsBookletFragment).residentType(),
                    intoEdit
                )


                true
            }
            (getFragmentForScene(getString(R.string.scan))) -> {
                imageProcessingService.startImageCrop(
                    this, imagePaths,
                    presentPath,
                    selectedScene, false
                )


                true
            }
            else -> {
                // For any other fragment, pages are kept when it is in batch mode and cleared
                // otherwise.
                val clear = !mCurrentFragment.isBatchMode()
                imageProcessingService.startImageCrop(
                    this, imagePaths,
                    presentPath,
                    selectedScene, false
                )


                clear
            }
        }
        // When retainPapers is true, the pages are cleared, so the next onResume shows an empty
        // thumbnail.
        if (retainPapers) imagePaths.clear()


    }

    override fun currentScene(): String {
        return selectedScene
    }

    override fun currentSceneId(): String {
        // Returns "file_scan" only when sceneId is null.
        return sceneId ?: "file_scan"
    }

    open fun getFragmentForScene(scene: String?): BaseCameraFragment {
        // A null or unknown scene maps to the file-scan fragment. The new FileScanFragment below
        // is used only when the map has no file_scan entry, and it would not match the instance
        // checks in goToPreview.
        val fragment = if (fragmentMap.containsKey(scene)) {
            fragmentMap[scene]
        } else {
            fragmentMap[getString(R.string.file_scan)]
        }
        return fragment ?: FileScanFragment()
    }

    /**
     * Subclasses can supply other arrays, but each scene id must sit at the same index as its
     * scene in sceneResource, because reportTakePhoto indexes one array with positions from the
     * other.
     */
    open fun sceneIdResource(): Int = R.array.scene_ids

    open fun sceneResource(): Int = R.array.scenes

    // 退出相机
    private fun exitCamera() {
        // With pages captured, exit asks for confirmation instead. Otherwise the close is reported
        // and the activity finishes.
        if (imagePaths.isNotEmpty()) return showExitDialog()
        Analytics.track(
            aType = "close",
            eType = sceneId,
            documentName = documentName
        )
        finish()
    }

    // 首尾的卷宗项留出边距，使其可以滚动到列表中间
    private class PapersItemDecoration(private val adapter: PapersAdapter) : RecyclerView.ItemDecoration() {
        /**
         * Pads the first item on the left and the last item on the right by half the space the
         * item leaves empty. For example, a 1080-wide list with 200-wide items gives 440. Items
         * wider than the list get 0, and a single item gets both sides.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val edge = ((parent.width - view.layoutParams.width) / 2).coerceAtLeast(0)
            if (position == 0) {
                outRect.left = edge
            }
            if (position == adapter.itemCount - 1) {
                outRect.right = edge
            }
        }
    }
}
