/*
 * A scan-preview screen that picks a scene-specific preview fragment from an integer scene id,
 * gives it the image paths and flags, and sends the toolbar actions (back, watermark, edit,
 * filter, done) either to that fragment or to services resolved through ARouter. State comes from
 * the launching Intent, or from the saved bundle after recreation. onCreate must read that state
 * before building the fragment, because setupFragment picks the fragment class from sceneId and
 * passes imageList in its arguments. The filter strip is filled half a second after creation from
 * the fragment's first bitmap, and each selection is applied through the fragment's refreshImages.
 * Tapping done may first pass through a VIP dialog or a purchase flow before the fragment starts
 * its edit process.
 */
package com.ixvafen.scanner.scene.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.FilterRecyclerView
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.widget.SuperButton
import app.core.BankCardPreviewFragment
import app.core.BaseActivity
import app.core.BasePreviewFragment
import app.core.FileFactory
import app.core.FilterItem
import app.core.IdCardPreviewFragment
import app.core.PageName
import app.core.ResidentsBookletPreviewFragment
import app.core.SimplePreviewFragment
import app.core.Tracker
import app.core.EventName
import app.core.WatermarkDialog
import app.core.showConfirmDialog
import app.core.showListDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 场景预览页：根据场景类型承载不同预览 Fragment，支持水印与滤镜 */
class ScenePreviewActivity : BaseActivity(), View.OnClickListener {

    /** 拼图预览标记 */
    private var isPuzzle: Boolean = false

    /** 场景标记 */
    private var fromScene: String = ""

    /** 需要预览的图片文件列表 */
    private var imageList: ArrayList<String> = ArrayList()

    /** 场景类型 */
    private var sceneId: Int = 0

    /** 当前展示的预览 Fragment（对应场景的差异化 UI/行为） */
    private lateinit var mFragment: BasePreviewFragment

    /**
     * Path handed to the fragment's startEditProcess when done is tapped; it is restored from the
     * saved bundle and replaced by the Intent value only when that extra is present.
     */
    private var presentPath: String = ""

    private lateinit var ivBack: ImageView
    private lateinit var mTitle: TextView
    private lateinit var tvWatermark: CheckedTextView
    private lateinit var tvEdit: TextView
    private lateinit var btnDone: SuperButton
    private lateinit var fragmentContainer: FrameLayout

    override fun canSwipeBack(): Boolean = false

    /**
     * 水印弹窗入口
     */
    private val watermarkDialog: WatermarkDialog by lazy {
        // Built on first show and reused after that, so the title, message, hint and confirm
        // handler are set only once.
        WatermarkDialog(this).apply {
            setTitle(R.string.watermark_title)
            setMessage(R.string.watermark_message)
            setHint(getString(R.string.watermark_hint))
            // A blank input is ignored, so the fragment's watermark and the checked state of
            // tvWatermark stay as they were.
            setOnConfirm { input ->
                if (!TextUtils.isEmpty(input)) {
                    mFragment.setWatermark(input)
                    tvWatermark.isChecked = true
                }
            }
        }
    }

    override fun eventName(): String {
        return EventName.PHOTO_PREVIEW_EVENT.value
    }

    override fun pageName(): String {
        return PageName.PHOTO_PREVIEW.value
    }

    /** 埋点使用的页面名称，取自当前 Fragment */
    private val trackingName: String
        get() = mFragment.getStatPageName()

    /**
     * 显示水印选项菜单
     */
    private fun showWatermarkOptions() {
        // The list position decides the action: index 0 reopens the input dialog and any other
        // index clears the watermark, so these two items must stay in this order.
        val optionItems = listOf(getText(R.string.add_watermark), getText(R.string.remove_watermark))
        val title = getString(R.string.watermark_options)
        showListDialog(
            this,
            title,
            optionItems.toTypedArray(),
            DialogInterface.OnClickListener { dialog, which ->
                if (which == 0) {
                    showWatermarkDialog()
                } else {
                    // An empty string is what clears the watermark on the fragment; the checked
                    // state is reset with it so the next click opens the input dialog.
                    mFragment.setWatermark("")
                    tvWatermark.isChecked = false
                    Toast.makeText(this, R.string.watermark_removed, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    /**
     * Each service is looked up by its route path on first use and cached after that; vipService
     * is first needed in onCreate, where the VIP status is observed.
     */
    private val vipService: IVipService by lazy {
        ARouter.getInstance().build("/vip/VipServiceImpl")
            .navigation() as IVipService
    }

    private val ocrService: IOcrService by lazy {
        ARouter.getInstance().build("/ocr/OcrService")
            .navigation() as IOcrService
    }

    private val cameraService: ICameraService by lazy {
        ARouter.getInstance().build("/camera/CameraService")
            .navigation() as ICameraService
    }

    /**
     * 显示水印输入对话框
     */
    private fun showWatermarkDialog() {
        watermarkDialog.show()
    }

    /**
     * Set the visibility of watermark icon
     */
    private fun setWatermarkVisible(visibility: Boolean) {
        // Scene 2 is skipped because setupFragment hides iv_watermark for that scene, and this
        // observer would otherwise show it again.
        if (sceneId == 2) {
            return
        }
        val vipIcon: ImageView = findViewById(R.id.iv_watermark)
        // The flag works in reverse: true hides the icon and false shows it.
        vipIcon.visibility = if (visibility) View.GONE else View.VISIBLE
    }

    /**
     * Must run before setupFragment, which writes mTitle, and before bindClickListeners, which
     * uses these references.
     */
    private fun initViews() {
        ivBack = findViewById(R.id.iv_back)
        mTitle = findViewById(R.id.title)
        tvWatermark = findViewById(R.id.tv_watermark)
        tvEdit = findViewById(R.id.tv_edit)
        btnDone = findViewById(R.id.btn_done)
        fragmentContainer = findViewById(R.id.fragment_container)
    }

    /**
     * 应用滤镜，调用 Fragment 逻辑
     */
    private fun applyFilter(filterType: Int) {
        // The position in the filter strip is used as the filter type; this works because
        // showFilterList builds items with types 0 to 5 in that order.
        mFragment.refreshImages(false, filterType)
    }

    /**
     * Show the back dialog for user confirmation before exiting.
     */
    private fun showBackDialog() {
        // Confirming finishes this screen and reopens capture with a title for the scene;
        // cancelling only closes the dialog.
        Tracker.track("click", "back", trackingName)
        showConfirmDialog(
            this,
            getString(R.string.back_confirm_title),
            getString(R.string.back_confirm_message),
            DialogInterface.OnClickListener { dialog, _ ->
                finish()
                // Maps the scene to its capture title. For example, sceneId 1 gives
                // bank_card_scan, and any id outside 0 to 3 falls back to file_scan.
                val title = when (sceneId) {
                    0 -> getString(R.string.id_card_scan)
                    1 -> getString(R.string.bank_card_scan)
                    2 -> getString(R.string.certificate_scan)
                    3 -> getString(R.string.residents_booklet_scan)
                    else -> getString(R.string.file_scan)
                }
                // finish() only schedules teardown, so this activity can still serve as the
                // context that starts capture.
                cameraService.startCaptureWithImages(this, title, "", null)
                dialog.dismiss()
            },
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 200 with RESULT_OK triggers a refresh; other results do nothing beyond
        // the base class.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch {
                // 滤镜列表尚未加载时稍作等待
                val recyclerView = findViewById<FilterRecyclerView>(R.id.rv_filter)
                // If the filter adapter is not set yet, the code waits once for one second and
                // then refreshes anyway, keeping the fragment's current filterType with
                // filterChanged false.
                if (recyclerView.adapter == null) {
                    delay(1000)
                }
                mFragment.refreshImages(
                    filterChanged = false,
                    type = mFragment.filterType
                )
            }
        }
    }

    /**
     * Handle back press event by showing a confirmation dialog.
     */
    override fun onBackPressed() {
        // super is not called, so the system back action never closes the screen directly; leaving
        // goes through the confirm dialog in showBackDialog.
        showBackDialog()
    }

    /**
     * Handle click events for various views
     */
    override fun onClick(view: View?) {
        // A null view matches no branch and is ignored.
        when (view?.id) {
            // Back button click
            R.id.iv_back -> showBackDialog()

            // Watermark icon click
            R.id.tv_watermark -> {
                Tracker.track("click", "watermark", trackingName)
                // A checked state means a watermark has been applied, so the options menu (change
                // or remove) appears; otherwise the input dialog opens directly.
                if (tvWatermark.isChecked) {
                    showWatermarkOptions()
                } else {
                    showWatermarkDialog()
                }
            }

            // Edit button click
            R.id.tv_edit -> {
                // Unlike the other services, this one is resolved again on every click instead of
                // being cached.
                val processingService = ARouter.getInstance()
                    .build("/image_processing/ImageProcessingService")
                    .navigation() as IImageProcessingService
                processingService.startSimpleCrop(this, imageList, fromScene, 0)
                Tracker.track("click", "edit", trackingName)
            }

            // Done button click
            R.id.btn_done -> {
                // The paywall applies only to users who are not VIP and only when the fragment
                // reports a non-empty page tag; otherwise the edit starts immediately.
                if (!vipService.isVip() && !TextUtils.isEmpty(mFragment.getPageTag())) {
                    // When OCR work is pending, the purchase page opens, and its callback resets
                    // the OCR index to 0 before starting the edit.
                    if (ocrService.pendingCount() > 0) {
                        vipService.setRechargeCallback(rechargeFunc = {
                            ocrService.setIndex(0)
                            mFragment.startEditProcess(sceneId, presentPath)
                        })
                        vipService.openVipPurchase(this, mFragment.getPageTag())
                    } else {
                        vipService.showFunctionVipDialog(this, mFragment.getPageTag()) {
                            // The fragment may have been detached by the time the dialog callback
                            // runs, so the banner and edit steps run only while it is still added.
                            if (mFragment.isAdded) {
                                mFragment.hideVipBanner()
                                mFragment.startEditProcess(sceneId, presentPath)
                            }
                        }
                    }
                } else {
                    mFragment.startEditProcess(sceneId, presentPath)
                }
                // The click is tracked on every path, even before a paywall is resolved.
                Tracker.track("click", "complete", trackingName)
            }

            // Filter button click
            R.id.tv_filter -> {
                // Toggles the strip; the data is refreshed only when the strip becomes visible.
                var rv = findViewById<FilterRecyclerView>(R.id.rv_filter)
                if (rv.getVisibility() == View.VISIBLE) {
                    rv.setVisibility(View.GONE)
                } else {
                    rv.setVisibility(View.VISIBLE)
                    rv.notifyDataChanged()
                }
            }

        }
    }

    /**
     * Activity creation logic, setup initial UI and listeners
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_preview)

        // Restored values are read first so that readIntentExtras can use them as fallbacks for
        // any extras that are absent.
        savedInstanceState?.let {
            fromScene = it.getString("KEY_FROM_SCENE").toString()
            isPuzzle = it.getBoolean("KEY_IS_PUZZLE", false)
            sceneId = it.getInt("sceneId", 0)
            imageList = it.getStringArrayList("image_list")!!
            presentPath = it.getString("present_path").toString()
        }

        // The order matters: extras before setupFragment (which needs sceneId and imageList),
        // views before setupFragment (which sets mTitle), and the filter schedule after the
        // fragment exists.
        readIntentExtras()
        initViews()
        setupFragment()
        scheduleFilterList()
        bindClickListeners()

        // Observe VIP status and adjust watermark visibility
        vipService.observeVipStatus().observe(this) { visibility ->
            setWatermarkVisible(visibility)
        }
    }

    /**
     * 设置点击监听事件
     */
    private fun bindClickListeners() {
        ivBack.setOnClickListener(this)
        tvEdit.setOnClickListener(this)
        tvWatermark.setOnClickListener(this)
        btnDone.setOnClickListener(this)

        // Filter button click
        val tvFilter: TextView = findViewById(R.id.tv_filter)
        tvFilter.setOnClickListener(this)
    }

    private fun scheduleFilterList() {
        // The fragment transaction from setupFragment is committed asynchronously, and posting
        // with a 500 ms delay puts the strip's setup on the main thread after creation.
        fragmentContainer.postDelayed({
            showFilterList()
        }, 500)
    }

    private fun showFilterList() {
        // With no images, the strip is never filled, so its adapter stays null, which is the case
        // onActivityResult waits on.
        if (imageList.size == 0) {
            return
        }
        val bitmap: Bitmap = mFragment.loadFirstBitmap()
        // Six previews share one bitmap and differ only by filter type 0 to 5, with type 3 marked
        // as selected at the start.
        val filters = arrayListOf(
            FilterItem(
                bitmap,
                0
            ),
            FilterItem(
                bitmap,
                1
            ),
            FilterItem(
                bitmap,
                2
            ),
            FilterItem(
                bitmap,
                3,
                selected = true
            ),
            FilterItem(
                bitmap,
                4
            ),
            FilterItem(
                bitmap,
                5
            )
        )

        val filterList: FilterRecyclerView = findViewById(R.id.rv_filter)
        filterList.setItems(filters, object : FilterRecyclerView.FilterClickListener {
            override fun onItemSelected(
                position: Int,
                view: View,
                filterSelected: Boolean
            ) {
                // Tapping the item that is already selected does nothing, so the same filter is
                // not applied twice.
                if (filterSelected) {
                    return
                }
                applyFilter(position)
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including recreation after a configuration change.
        SmartCropper.release()
    }

    private fun setupFragment() {
        // Only scene ids 0 to 3 are mapped, and mFragment must be assigned before the transaction
        // below uses it.
        when (sceneId) {
            0 -> mFragment = IdCardPreviewFragment()
            1 -> mFragment = BankCardPreviewFragment()
            2 -> {
                // The watermark icon is hidden for this scene, and setWatermarkVisible leaves it
                // hidden.
                findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
                mFragment = SimplePreviewFragment()
            }

            3 -> mFragment = ResidentsBookletPreviewFragment()
        }

        supportFragmentManager.beginTransaction().add(R.id.fragment_container, mFragment)
            .commit()

        // The album flag is read straight from the Intent rather than from a field, so it is not
        // part of the saved instance state.
        val args = Bundle()
        args.putSerializable("image_list", imageList)
        args.putString("KEY_FROM_SCENE", fromScene)
        args.putBoolean("KEY_IS_PUZZLE", isPuzzle)
        args.putBoolean(
            "KEY_IS_IMAGE_FROM_ALBUM",
            intent.getBooleanExtra("KEY_IS_IMAGE_FROM_ALBUM", false)
        )
        mFragment.arguments = args

        // The title comes from the fragment, so each scene shows its own feature name.
        mTitle.text = mFragment.getFeatureName()
    }

    /**
     * These keys match the ones read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("KEY_FROM_SCENE", fromScene)
        outState.putInt("sceneId", sceneId)
        outState.putBoolean("KEY_IS_PUZZLE", isPuzzle)
        outState.putStringArrayList("image_list", imageList)
        outState.putString("present_path", presentPath)
    }

    /** 读取 Intent 参数，并在后台备份原图 */
    private fun readIntentExtras() {
        // Each extra falls back to the value already held, which is either the default or the one
        // restored from the bundle.
        fromScene = intent.getStringExtra("KEY_FROM_SCENE") ?: fromScene
        isPuzzle = intent.getBooleanExtra("KEY_IS_PUZZLE", isPuzzle)
        sceneId = intent.getIntExtra("sceneId", sceneId)
        imageList = intent.getStringArrayListExtra("image_list") ?: imageList

        // present_path is replaced only when the extra exists; a null extra becomes an empty
        // string.
        if (intent.hasExtra("present_path")) {
            presentPath = intent.getStringExtra("present_path") ?: ""
        }

        // Copies each image on the IO dispatcher into an origin folder beside it, for example
        // a/b/img.jpg to a/b/origin/img.jpg, and skips images whose copy already exists so that
        // recreation does not copy them again.
        lifecycleScope.launch(Dispatchers.IO) {
            imageList.forEach { path ->
                val originDir = File(path).parent + File.separator + "origin"
                val copy = File(originDir, File(path).name)
                if (!copy.exists()) {
                    FileFactory.copyFile(File(path), originDir)
                }
            }
        }
    }

    companion object Starter {
        /**
         * The extra keys here must match those read by readIntentExtras and setupFragment.
         */
        fun start(
            context: Context,
            sceneId: Int,
            imageList: ArrayList<String>,
            presentPath: String,
            fromScene: String,
            isPuzzle: Boolean,
            isImageFromAlbum: Boolean,
        ) {
            val intent = Intent(context, ScenePreviewActivity::class.java)
            intent.putExtra("sceneId", sceneId)
            // Passes a new ArrayList built from the caller's list.
            intent.putStringArrayListExtra("image_list", ArrayList(imageList))
            intent.putExtra("present_path", presentPath)
            intent.putExtra("KEY_FROM_SCENE", fromScene)
            intent.putExtra("KEY_IS_PUZZLE", isPuzzle)
            intent.putExtra("KEY_IS_IMAGE_FROM_ALBUM", isImageFromAlbum)
            context.startActivity(intent)
        }
    }
}
