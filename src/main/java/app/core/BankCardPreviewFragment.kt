/*
 * Shows a single bank-card photo and renders it onto an A4 page for saving. When the view is
 * created, refreshImages loads the first entry of imageList on a background dispatcher. It can
 * detect and crop the card edges, then rotates and enhances the image and shows it in the card
 * image view. buildSplicedBitmap later snapshots that view, scales the snapshot to card size and
 * centers it on a white page, adding the watermark when it is visible. Tapping the image opens a
 * separate crop screen with the same image list.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.image.glide.widget.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles its own clicks, so the card image view's click listener is this fragment.
 */
class BankCardPreviewFragment : BasePreviewFragment(),
    View.OnClickListener {

    /**
     * Assigned only in bindViews and read by buildSplicedBitmap and refreshImages, so both depend
     * on bindViews having run first.
     */
    private lateinit var ivBankCardHead: RoundedImageView

    override fun getSaveDirName(): String {
        return getString(R.string.bank_card)
    }

    override fun getStatPageName(): String {
        return FileFactory.getStatName(getSaveDirName())
    }

    override fun getPageTag(): String = SceneType.BANK_CARD.getTag()

    override fun getFeatureName(): String = AppContext.getString(R.string.bank_card_preview)

    /**
     * Views must be bound before refreshImages, because its coroutine writes to ivBankCardHead.
     * Passing true makes the first load run contour detection and cropping.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindSaveButton(view)
        refreshImages(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bank_card_preview, container, false)
    }

    private fun bindViews(view: View) {
        // With an empty imageList nothing is bound, including the watermark, banner and hint views
        // held by the base class.
        if (imageList.size < 1) {
            return
        }
        ivBankCardHead = view.findViewById(R.id.iv_bank_card_head)

        watermarkView = view.findViewById(R.id.watermark_view)
        bannerView = view.findViewById(R.id.rootView)
        hintView = view.findViewById(R.id.hint_view)

        ivBankCardHead.apply {
            setOnClickListener(this@BankCardPreviewFragment)
        }
    }

    /**
     * View snapshots are taken on the main dispatcher because they read live views. The drawing
     * onto result happens on whatever dispatcher the caller uses.
     */
    override suspend fun buildSplicedBitmap(): Bitmap {
        // 210 × 297 mm is the A4 page size, so the output is an A4 sheet at whatever density
        // mmToPx applies.
        val imageWidth = SizeUtils.mmToPx(context, 210f)
        val imageHeight = SizeUtils.mmToPx(context, 297f)
        val result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        val paint = Paint()
        // The page is filled white first because a new ARGB_8888 bitmap starts fully transparent.
        paint.color = Color.WHITE
        canvas.drawRect(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat(), paint)

        // 绘制银行卡图片
        var bmp = withContext(Dispatchers.Main) {
            val s = captureViewBitmap(ivBankCardHead)
            BitmapUtils.clipRoundCorner(s, SizeUtils.dpToPx(7f))
            s
        }
        // 85.6 × 54 mm is the standard ID-1 card size, so the card is drawn at real-world
        // dimensions on the page.
        val cardWidth = SizeUtils.mmToPx(context, 85.6f)
        val cardHeight = SizeUtils.mmToPx(context, 54f)
        bmp = BitmapUtils.zoomImg(
            bmp, cardWidth, cardHeight
        )
        // Overwrites the file at imageList[0] with the scaled card snapshot, so later loads of
        // that path start from this version.
        BitmapUtils.saveBitmap(bmp, imageList[0])

        // Centering offsets in millimetres: (210 − 85.6) / 2 = 62.2 horizontally and (297 − 54) /
        // 2 = 121.5 vertically.
        canvas.drawBitmap(
            bmp, (imageWidth - cardWidth) / 2f, (imageHeight - cardHeight) / 2f, null
        )

        val waterMaskView = watermarkView
        // 绘制水印
        if (waterMaskView?.visibility == View.VISIBLE) {
            val watermarkBitmap = withContext(Dispatchers.Main) {
                BitmapUtils.createViewBitmap(waterMaskView)

            }
            // If createViewBitmap yields null, the page is returned without a watermark. Otherwise
            // the overlay is stretched to the full page and drawn last, so it sits above the card.
            if (watermarkBitmap != null) {
                val variableWatermark = BitmapUtils.zoomImg(
                    watermarkBitmap, imageWidth, imageHeight
                )
                canvas.drawBitmap(variableWatermark, 0f, 0f, null)
            }
        }

        return result
    }


    /**
     * Brightness and contrast are both raised by 30 into resultBitmap, which is then sharpened in
     * place with strength 0.2. srcBitmap itself is left untouched.
     */
    override fun enhanceWithFilter(srcBitmap: Bitmap, resultBitmap: Bitmap) {
        ImageEnhancementNative.getInstance()
            .adjustBrightnessContrast(srcBitmap, resultBitmap, 30, 30)
        ImageEnhancementNative.getInstance().sharpen(resultBitmap, resultBitmap, 0.2f)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_bank_card_head -> {
                // Sends the current image list and fromScene to the crop screen, which is started
                // for a result with request code 200.
                ARouter.getInstance().build("/image_processing/SimpleImageCropActivity")
                    .withString("KEY_FROM_SCENE", fromScene)
                    .withStringArrayList("image_list", imageList).navigation(requireActivity(), 200)
            }
        }
    }

    /**
     * Records filter in filterType before launching the background work that applies the
     * enhancement.
     */
    override fun refreshImages(isRotate: Boolean, filter: Int) {
        if (imageList.isEmpty()) return
        DialogUtils.show(progressDialog)
        filterType = filter
        lifecycleScope.launch(Dispatchers.Default) {
            val bitmap = BitmapUtils.loadBitmap(imageList[0])

            // 判断旋转角度
            var angle = getRotationDegrees(bitmap)

            var crop = bitmap
            // 判断轮廓
            if (isRotate) {
                // The crop is saved over imageList[0], so a later call with isRotate false reuses
                // the already-cropped image instead of scanning again.
                val contours = SmartCropper.scan(bitmap)
                crop = SmartCropper.crop(bitmap, contours)
                BitmapUtils.saveBitmap(crop, imageList[0])
            }
            // 旋转图片并应用增强
            val rotate = BitmapUtils.rotateBitmap(crop, angle)
            val resultBitmap = applyEnhancement(rotate)
            // The image view update and the dialog dismissal both run on the main thread. The
            // dialog was shown on the calling thread before the launch.
            withContext(Dispatchers.Main) {
                ivBankCardHead.setImageByBitmap(resultBitmap)
                progressDialog.dismiss()
            }
        }
    }
}
