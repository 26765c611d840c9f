/*
 * Shows the two sides of an identity card. Each side is loaded from a path in imageList,
 * optionally auto-cropped, then rotated and enhanced off the main thread before it is placed in
 * its image view. On save, buildSplicedBitmap snapshots those views on the main thread, scales
 * both to card size and stacks them centred on a white page. When the watermark view is visible,
 * it is drawn over the whole page. Tapping either side opens the crop screen with request code
 * 200. Views are bound in onViewCreated before refreshImages runs, and both steps index the first
 * two paths of imageList.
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

class IdCardPreviewFragment : BasePreviewFragment(), View.OnClickListener {
    lateinit var headImage: RoundedImageView
    lateinit var emblemImage: RoundedImageView

    private fun bindViews(view: View){
        // With fewer than two paths nothing is bound, so the head and emblem views stay unset.
        if(imageList.size < 2){return}
        headImage = view.findViewById(R.id.iv_id_card_head)
        emblemImage = view.findViewById(R.id.iv_id_card_emblem)
        watermarkView = view.findViewById(R.id.watermark_view)
        bannerView = view.findViewById(R.id.rootView)
        hintView = view.findViewById(R.id.textHeader)
        headImage.setOnClickListener(this)
        emblemImage.setOnClickListener(this)
    }

    private fun loadScaledBitmap(path: String): Bitmap {
        val size = BitmapUtils.getImageSize(path)
        // Picks portrait or landscape decode bounds from the source's dimensions; for example, a
        // 3000 by 4000 image takes the 1560 by 2080 bounds.
        return if (size[0] <= size[1]) {
            BitmapUtils.decodeSampled(path, 1560, 2080)
        } else {
            BitmapUtils.decodeSampled(path, 2080, 1560)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.image_preview_id_card_activity, container, false)
    }

    override suspend fun buildSplicedBitmap(): Bitmap? {
        val saveIdCardWidth = DensityUtils.dp2px(requireContext(), 210f)
        val saveIdCardHeight = DensityUtils.dp2px(requireContext(), 297f)
        // A 210 by 297 dp page, filled white below so that uncovered areas are not transparent.
        var outputBitmap: Bitmap = Bitmap.createBitmap(saveIdCardWidth, saveIdCardHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val bgPaint = Paint()
        bgPaint.color = Color.WHITE
        canvas.drawRect(0f, 0f, saveIdCardWidth.toFloat(), saveIdCardHeight.toFloat(), bgPaint)

        //获取Bitmap
        var emblemBitmap: Bitmap? = null
        var headBitmap: Bitmap? = null
        // The view snapshots are taken on the main thread, since they read the views as currently
        // displayed.
        withContext(Dispatchers.Main) {
            headBitmap =
                captureViewBitmap(headImage)
            BitmapUtils.roundCorners(headBitmap, DensityUtils.dpToPx(7f))
            emblemBitmap =
                captureViewBitmap(emblemImage)
            BitmapUtils.roundCorners(emblemBitmap, DensityUtils.dpToPx(7f))
        }
        val idCardWidth = DensityUtils.dp2px(requireContext(), 85.6f)
        val idCardHeight = DensityUtils.dp2px(requireContext(), 54f)
        headBitmap = BitmapUtils.zoomImg(headBitmap, idCardWidth, idCardHeight)
        emblemBitmap = BitmapUtils.zoomImg(emblemBitmap, idCardWidth, idCardHeight)
        // Overwrites the source files with the scaled card images, so later loads start from
        // these.
        BitmapUtils.saveBitmap(headBitmap, imageList[0])
        BitmapUtils.saveBitmap(emblemBitmap, imageList[1])
        val headTopMargin = DensityUtils.dp2px(requireContext(), 81f)
        // Horizontal centring offset; if dp2px returned 210 and 86, each side gets 62 pixels.
        val padding = (saveIdCardWidth - idCardWidth) / 2
        canvas.drawBitmap(
            headBitmap!!,
            padding.toFloat(),
            headTopMargin.toFloat(),
            null
        )
        // The head card spans 81 to 135 dp, so placing the emblem at 160 dp leaves a 25 dp gap.
        val emblemTopMargin = DensityUtils.dp2px(requireContext(), 160f)
        canvas.drawBitmap(
            emblemBitmap!!,
            padding.toFloat(),
            emblemTopMargin.toFloat(),
            null
        )

        //叠加水印
        val watermark = watermarkView
        if (watermark != null && watermark.visibility == View.VISIBLE) {
            var bannerBitmap: Bitmap? = null
            withContext(Dispatchers.Main) {
                bannerBitmap =
                    BitmapUtils.viewToBitmap(watermark)
            }
            if (bannerBitmap != null) {
                bannerBitmap = BitmapUtils.zoomImg(
                    bannerBitmap,
                    saveIdCardWidth,
                    saveIdCardHeight
                )
                // Drawn last and stretched to the page size, so the watermark covers both cards.
                canvas.drawBitmap(bannerBitmap!!, 0f, 0f, null)
            }
        }
        return outputBitmap
    }

    override fun getFeatureName(): String = AppContext.getString(R.string.id_card_preview)

    override fun getSaveDirName(): String = getString(R.string.id_card)

    override fun getStatPageName(): String = FileFactory.getStatName(getSaveDirName())

    override fun getPageTag(): String {
        return SceneType.ID_CARD.getTag()
    }

    override fun enhanceWithFilter(srcBitmap: Bitmap, resultBitmap: Bitmap) {
        // Both calls use the source as their own output: brightness and contrast are each adjusted
        // by 30, then the bitmap is sharpened at 0.3 in place.
        ImageEnhancementNative.getInstance().adjustBrightnessContrast(srcBitmap, srcBitmap, 30, 30)
        ImageEnhancementNative.getInstance().sharpen(srcBitmap, srcBitmap, 0.3F)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_id_card_head) {
            // The head side passes no KEY_SELECTED_INDEX, while the emblem side passes 1; both
            // send the full image list.
            ARouter.getInstance().build("/image_processing/SimpleImageCropActivity")
                .withString("KEY_FROM_SCENE", fromScene)
                .withStringArrayList("image_list", imageList)
                .navigation(requireActivity(), 200)
        } else if (v?.id == R.id.iv_id_card_emblem) {
            ARouter.getInstance().build("/image_processing/SimpleImageCropActivity")
                .withString("KEY_FROM_SCENE", fromScene)
                .withStringArrayList("image_list", imageList)
                .withInt("KEY_SELECTED_INDEX", 1)
                .navigation(requireActivity(), 200)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        refreshImages(true)
        bindSaveButton(view)
    }

    override fun refreshImages(refresh: Boolean, filterType: Int) {
        // The dialog stays open until both sides are shown.
        DialogUtils.show(progressDialog)
        this.filterType = filterType
        // Decoding, cropping and rotation run on the IO dispatcher; only the view updates and the
        // dialog dismissal switch back to the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val headBitmap = loadScaledBitmap(imageList[0])
            //需要矫正的角度
            var headRotate = getRotationDegrees(headBitmap)
            var headBitmap1 = if(refresh == true) {
                // When refresh is true, the detected card corners are cropped out and the cropped
                // result replaces the file at this path, so a later call with refresh false reuses
                // it.
                val headCorners = SmartCropper.scan(headBitmap)
                val headCropperBitmap = SmartCropper.crop(headBitmap, headCorners)
                BitmapUtils.saveBitmap(headCropperBitmap, imageList[0])
                headCropperBitmap
            } else {headBitmap}
            headBitmap1 = BitmapUtils.rotateBitmap(headBitmap1, headRotate)
            headBitmap1 = applyEnhancement(headBitmap1)

            val emblemBitmap = loadScaledBitmap(imageList[1])
            //需要矫正的角度
            var emblemRotate = getRotationDegrees(emblemBitmap)
            // Same steps as the head side, applied to the second path.
            var emblemBitmap1 = if(refresh == true) {
                val emblemCorners = SmartCropper.scan(emblemBitmap)
                val emblemCropperBitmap = SmartCropper.crop(emblemBitmap, emblemCorners)
                BitmapUtils.saveBitmap(emblemCropperBitmap, imageList[1])
                emblemCropperBitmap
            }else {emblemBitmap}
            emblemBitmap1 = BitmapUtils.rotateBitmap(emblemBitmap1, emblemRotate)
            emblemBitmap1 = applyEnhancement(emblemBitmap1)

            withContext(Dispatchers.Main) {
                headImage.setImageByBitmap(headBitmap1)
                emblemImage.setImageByBitmap(emblemBitmap1)
                progressDialog.dismiss()
            }
        }
    }
}
