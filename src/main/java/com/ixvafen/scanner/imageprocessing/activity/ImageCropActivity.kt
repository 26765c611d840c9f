/*
 * Crop screen for captured or picked images that adds scene-specific tools on top of
 * BaseImageCropActivity. initViews inflates the tool bar into order_container before calling the
 * base initViews, so the lateinit views exist before the base class can reach them through
 * createCheckView and setClickListeners. The scene name sets the done button text, a detection
 * hint and the VIP tag, using free-use counts from the OCR service. On done, each paid scene
 * checks VIP state and free uses, then either continues through a pending action with a recharge
 * callback or shows a VIP dialog whose callback continues with onDoneClicked. The companion builds
 * the launch intent and derives the scene from the image path when it can.
 */
package com.ixvafen.scanner.imageprocessing.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IOcrService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.ixvafen.scanner.ui.VipTagView
import com.me.pqpo.smartcropperlib.view.CropImageView
import com.online.widget.SuperButton
import app.core.BaseImageCropActivity
import app.core.SpUtils
import com.alibaba.android.arouter.launcher.ARouter
import app.core.FileFactory
import app.core.VipSource
import android.animation.AnimatorSet

class ImageCropActivity : BaseImageCropActivity() {
    /**
     * All of these lateinit views are assigned in initViews2; reading one earlier throws.
     */
    private lateinit var mIvRec: CheckedTextView
    private lateinit var mIvProcessingRotation: TextView
    private lateinit var mConvertTablesDetection: TextView
    private lateinit var vipTagView: VipTagView
    private lateinit var mBtnDone: SuperButton

    private val ocrService by lazy { ARouter.getInstance().build("/ocr/OcrService").navigation() as IOcrService }
    val vipService by lazy { ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService }

    /**
     * Only a change to VIP resets the tag, to state 0; losing VIP leaves it unchanged.
     */
    private fun onVipStateChanged(isVip: Boolean) {
        if (isVip) {
            vipTagView.updateVipState(0)
        }
    }

    override fun createCheckView(): CheckedTextView {
        // Throws unless initViews2 has already assigned mIvRec.
        return mIvRec
    }

    override fun initViews() {
        initViews2()
        super.initViews()
        // Observed against this activity, so the tag follows later VIP changes as well as the
        // state at start.
        vipService.observeVipStatus().observe(this) { isVip ->
            onVipStateChanged(isVip)
        }
    }

    fun initViews2() {
        val from = LayoutInflater.from(this)
        // Inflated with no parent and then added to the container by hand.
        val root = from.inflate(R.layout.layout_crop_tools, null)
        findViewById<FrameLayout>(R.id.order_container).addView(root)

        mBtnDone = findViewById(R.id.btn_done)
        // The done button pulses as a guide until it is clicked once
        if ((sceneName == getString(R.string.file_scan) || sceneName == getString(R.string.scene_with_crop_guide))
            && SpUtils.getBoolean("crop_guide", true) && animatorSet == null) {
            // The ten keyframes are spread evenly over 1640 ms, about 182 ms apart. The button
            // holds full size for roughly 911 ms and then dips to 0.8 twice before the cycle
            // repeats. The animatorSet null check keeps a second set from starting.
            val scaleX = ObjectAnimator.ofFloat(mBtnDone, "ScaleX", 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 0.8f, 1.0f)
            val scaleY = ObjectAnimator.ofFloat(mBtnDone, "ScaleY", 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f, 1.0f, 0.8f, 1.0f)
            scaleX.repeatCount = ValueAnimator.INFINITE
            scaleX.duration = 1640
            scaleY.repeatCount = ValueAnimator.INFINITE
            scaleY.duration = 1640
            animatorSet = AnimatorSet().apply { play(scaleX).with(scaleY); start() }
        }
        mConvertTablesDetection = findViewById(R.id.convert_tables_detection)
        vipTagView = findViewById(R.id.iv_vip)
        // The scene name is compared against resource strings. Only the Excel, OCR and translate
        // scenes keep the VIP tag, and only the OCR and translate scenes pass an availability flag
        // along with the count.
        when (sceneName) {
            getString(R.string.scene_excel) -> {
                mBtnDone.text = getString(R.string.btn_to_excel)
                mConvertTablesDetection.bringToFront()
                mConvertTablesDetection.visibility = View.VISIBLE
                val excelStatus = ocrService.getFreeCount("excel")
                vipTagView.updateVipState(excelStatus)
            }
            getString(R.string.scene_ocr) -> {
                mBtnDone.text = getString(R.string.btn_recognize)
                mConvertTablesDetection.bringToFront()
                mConvertTablesDetection.text = getString(R.string.ocr_detection_tip)
                mConvertTablesDetection.visibility = View.VISIBLE
                val ocrStatus = ocrService.getFreeCount("ocr")
                vipTagView.updateVipState(ocrStatus, ocrService.isAvailable("ocr"))
            }
            getString(R.string.scene_translate) -> {
                mBtnDone.text = getString(R.string.btn_translate)
                mConvertTablesDetection.bringToFront()
                mConvertTablesDetection.text = getString(R.string.translate_detection_tip)
                mConvertTablesDetection.visibility = View.VISIBLE
                val translateStatus = ocrService.getFreeCount("trans")
                vipTagView.updateVipState(translateStatus, ocrService.isAvailable("trans"))
            }
            else -> {
                vipTagView.visibility = View.GONE
            }
        }
        mIvProcessingRotation = findViewById(R.id.iv_processing_rotation)
        mIvRec = findViewById(R.id.iv_rec)
    }

    override fun setClickListeners() {
        super.setClickListeners()
        mBtnDone.setOnClickListener(this)
        mIvProcessingRotation.setOnClickListener(this)
        mIvRec.setOnClickListener(this)
    }

    /**
     * The current page is cast to CropImageView on every click, including done, and the cast
     * throws if the page holds another view type.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val cropImageView = adapter.getCurrentView() as CropImageView
        when (v?.id) {
            R.id.btn_done -> {
                // The first done click ends the pulse and stores crop_guide as false, so later
                // launches skip the guide.
                if (animatorSet != null) {
                    animatorSet?.end()
                    animatorSet = null
                    SpUtils.putBoolean("crop_guide", false)
                }
                when (sceneName) {
                    // VIP users continue at once. Any free count other than zero, negatives
                    // included, takes the pending-action path, whose callback records one excel
                    // use before continuing. A count of zero opens the VIP dialog.
                    getString(R.string.scene_excel) -> {
                        val excelStatus = ocrService.getFreeCount("excel")
                        vipTagView.updateVipState(excelStatus)
                        if (vipService.isVip()) {
                            onDoneClicked()
                            return
                        }
                        if (ocrService.getFreeCount("excel") != 0) {
                            vipService.setRechargeCallback {
                                ocrService.recordUse("excel")
                                onDoneClicked()
                            }
                            vipService.startPendingAction(this)
                        } else {
                            vipService.showFunctionVipDialog(this, VipSource.EXCEL.value) {
                                vipTagView.visibility = View.INVISIBLE
                                onDoneClicked()
                            }
                        }
                    }
                    // There is no VIP check in this branch. The dialog appears only when the count
                    // is at most zero and OCR is not available; for example, a count of 0 with
                    // availability true still takes the pending-action path. This callback records
                    // no use.
                    getString(R.string.scene_ocr) -> {
                        val ocrStatus = ocrService.getFreeCount("ocr")
                        val ocrShow = ocrService.isAvailable("ocr")
                        vipTagView.updateVipState(ocrStatus, ocrShow)
                        val needVip = ocrStatus <= 0 && !ocrShow
                        if (needVip) {
                            vipService.showFunctionVipDialog(this, "ocr") {
                                vipTagView.visibility = View.INVISIBLE
                                onDoneClicked()
                            }
                        } else {
                            vipService.setRechargeCallback {
                                onDoneClicked()
                            }
                            vipService.startPendingAction(this)
                        }
                    }
                    getString(R.string.scene_translate) -> {
                        if (vipService.isVip()) {
                            onDoneClicked()
                            return
                        }
                        val translateStatus = ocrService.getFreeCount("trans")
                        val transShow = ocrService.isAvailable("trans")
                        // The tag shows one less than the current count, so 3 free uses display as
                        // 2. The blocking rule matches OCR, but this callback records a trans use.
                        vipTagView.updateVipState(translateStatus - 1, transShow)
                        val haveUnsatisfied = translateStatus <= 0 && !transShow

                        if (haveUnsatisfied) {
                            vipService.showFunctionVipDialog(this, "interpret") {
                                vipTagView.visibility = View.INVISIBLE
                                onDoneClicked()
                            }
                        } else {
                            vipService.setRechargeCallback {
                                ocrService.recordUse("trans")
                                onDoneClicked()
                            }
                            vipService.startPendingAction(this)
                        }
                    }
                    else -> {
                        // Scenes without a paid feature finish with no VIP check.
                        onDoneClicked()
                    }
                }
            }
            R.id.iv_processing_rotation -> {
                rotate(cropImageView)
            }
            R.id.iv_rec -> {
                // Both tools act on the page currently shown by the adapter.
                autoChange(cropImageView, findViewById(R.id.iv_rec))
            }
        }
    }

    companion object LAUNCHER {
        /**
         * The extra keys here must match the names the base activity reads.
         */
        fun start(context: Context, imageList: ArrayList<String>, presentPath: String, scene: String, isFromCamera: Boolean) {
            val intent = Intent(context, ImageCropActivity::class.java)
            intent.apply {
                putStringArrayListExtra("image_list", imageList)
                putExtra("present_path", presentPath)
                putExtra("KEY_FROM_SCENE", scene)
                putExtra("KEY_IS_FROM_CAMERA", isFromCamera)
            }
            context.startActivity(intent)
        }

        /**
         * Defaults to the file_scan scene. An empty path, or a null from FileFactory.getScene,
         * keeps that default.
         */
        fun startWithScene(context: Context, imageList: ArrayList<String>, presentPath: String, isFromCamera: Boolean) {
            var scene = context.getString(R.string.file_scan)
            if (!TextUtils.isEmpty(presentPath)) {
                val cameraScene = FileFactory.getScene(presentPath)
                if (cameraScene != null) {
                    scene = cameraScene
                }
            }
            start(context, imageList, presentPath, scene, isFromCamera)
        }
    }
}
