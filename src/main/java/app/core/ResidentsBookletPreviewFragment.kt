/*
 * Shows a preview of one or two residents booklet page images and builds a single page bitmap from
 * them. When the view is created, the fragment reads its arguments, sizes the single-image area,
 * wires the two page views to a crop screen and calls refreshImages. refreshImages chooses the
 * one-image or two-image layout from the size of imageList and starts a coroutine. That coroutine
 * decodes each file, can auto-crop it and write the crop back to the same path, then rotates and
 * enhances it before setting it on the main thread and dismissing progressDialog.
 * buildSplicedBitmap later captures whatever those views show, and every view lookup goes through
 * viewCache, which is cleared when the view is destroyed.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.widget.SuperImageView
import com.online.widget.WatermarkView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResidentsBookletPreviewFragment : BasePreviewFragment(), View.OnClickListener {
    /**
     * Size in pixels applied to the single-image view; onViewCreated replaces it with 330 x 220 dp
     * when isPuzzle is set.
     */
    private var imageWidth = DensityUtils.dpToPx(290.0F)
    private var imageHeight = DensityUtils.dpToPx(395.0F)
    private var isPuzzle = false
    private var isImageFromAlbum = false
    /**
     * Mirrors the autoCrop flag of the latest refreshImages call.
     */
    private var refreshFromCache = true
    /**
     * Set by setWatermark: true for any non-empty watermark text.
     */
    private var hasWatermark = false
    private var waterMark = ""

    /**
     * Filled lazily by findCachedView and emptied in releaseResources, so views from a destroyed
     * hierarchy are not handed out again.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_residents_booklet_preview, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        arguments?.let { bundle ->
            isPuzzle = bundle.getBoolean("KEY_IS_PUZZLE")
            isImageFromAlbum = bundle.getBoolean("KEY_IS_IMAGE_FROM_ALBUM")
        }
        // Puzzle pages use a wider-than-tall box instead of the default taller-than-wide one.
        if (isPuzzle) {
            imageWidth = DensityUtils.dpToPx(330.0F)
            imageHeight = DensityUtils.dpToPx(220.0F)
        }
        watermarkView = v.findViewById<WatermarkView>(R.id.watermarkView)
        (findCachedView(R.id.ivFirst) as SuperImageView).setOnClickListener(this)
        (findCachedView(R.id.ivSecond) as SuperImageView).setOnClickListener(this)
        bindSaveButton(v)
        // The first load always requests auto-crop.
        refreshImages(true)
    }

    override fun getStatPageName(): String {
        return FileFactory.getStatName(getSaveDirName())
    }

    private fun refreshSingleImage(autoCrop: Boolean) {
        val imageView = findCachedView(R.id.residentsBookletSingleImage) as ImageView
        // The target size is written into the layout params before the bitmap arrives, so the view
        // already has its box.
        val lp = imageView.layoutParams
        lp.width = imageWidth
        lp.height = imageHeight
        // Runs off the main thread in the view lifecycle scope, so the work is cancelled if the
        // view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            val original =
                BitmapUtils.decodeFile(imageList[0])
            val cropBitmap = if (autoCrop) {
                val quad =
                    SmartCropper.scan(original)
                val after = SmartCropper.crop(original, quad)
                // The cropped image overwrites the source file, so a later refresh with autoCrop
                // false reads the cropped version instead of cropping again.
                BitmapUtils.save(after, imageList[0])
                after
            } else {
                original
            }
            // Rotation is decided by the orientation of the uncropped image
            val adjustedBitmap = BitmapUtils.rotate(cropBitmap, getRotationDegrees(original))
            val enhancedBitmap = applyEnhancement(adjustedBitmap)
            // Views may only be touched on the main thread; this also dismisses the dialog that
            // refreshImages showed.
            withContext(Dispatchers.Main) {
                (findCachedView(R.id.residentsBookletSingleImage) as ImageView).setImageBitmap(enhancedBitmap)
                progressDialog.dismiss()
            }
        }
    }

    private fun refreshImageList(autoCrop: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val original1 =
                BitmapUtils.decodeFile(imageList[0])
            // Album images are only cropped automatically in the two-page layout
            val cropBitmap1 = if (autoCrop && isImageFromAlbum) {
                val quad1 =
                    SmartCropper.scan(original1)
                val after1 = SmartCropper.crop(original1, quad1)
                BitmapUtils.save(after1, imageList[0])
                after1
            } else {
                original1
            }
            val adjustedBitmap1 =
                BitmapUtils.rotate(cropBitmap1, getRotationDegrees(original1))
            val enhancedBitmap1 = applyEnhancement(adjustedBitmap1)
            // The second page goes through the same decode, crop, rotate and enhance steps, one
            // after the other in the same coroutine.
            val original2 =
                BitmapUtils.decodeFile(imageList[1])
            val cropBitmap2 = if (autoCrop && isImageFromAlbum) {
                val quad2 =
                    SmartCropper.scan(original2)
                val after2 = SmartCropper.crop(original2, quad2)
                BitmapUtils.save(after2, imageList[1])
                after2
            } else {
                original2
            }
            val adjustedBitmap2 =
                BitmapUtils.rotate(cropBitmap2, getRotationDegrees(original2))
            val enhancedBitmap2 = applyEnhancement(adjustedBitmap2)
            withContext(Dispatchers.Main) {
                (findCachedView(R.id.ivFirst) as SuperImageView).setImageBitmap(enhancedBitmap1)
                (findCachedView(R.id.ivSecond) as SuperImageView).setImageBitmap(enhancedBitmap2)
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Records filterType for the enhancement step and shows the progress dialog before any loading
     * starts.
     */
    override fun refreshImages(autoCrop: Boolean, filterType: Int) {
        DialogUtils.show(progressDialog)
        this.filterType = filterType
        refreshFromCache = autoCrop
        // One image uses the placeholder layout and two or more use the two-page views; with an
        // empty list neither branch runs and no loading coroutine is started.
        if (imageList.size == 1) {
            (findCachedView(R.id.ivFirst) as SuperImageView).visibility =
                View.GONE
            (findCachedView(R.id.ivSecond) as SuperImageView).visibility =
                View.GONE
            (findCachedView(R.id.residentsBookletPlaceholder) as FrameLayout)
                .visibility =
                View.VISIBLE
            refreshSingleImage(autoCrop)
        } else if (imageList.size > 1) {
            (findCachedView(R.id.ivFirst) as SuperImageView).visibility = View.VISIBLE
            (findCachedView(R.id.ivSecond) as SuperImageView).visibility =
                View.VISIBLE
            (findCachedView(R.id.residentsBookletPlaceholder) as FrameLayout)
                .visibility =
                View.GONE
            refreshImageList(autoCrop)
        }
    }

    override fun getSaveDirName(): String {
        return getString(R.string.residents_booklet)
    }

    override fun getPageTag(): String {
        return SceneType.RESIDENTS_BOOKLET.getTag()
    }

    override fun getFeatureName(): String {
        return AppContext.getString(R.string.residents_booklet_preview)
    }

    override fun setWatermark(str: String) {
        // The raw text is stored before the base class handles it, and hasWatermark is then
        // derived from the same string.
        waterMark = str
        super.setWatermark(str)
        hasWatermark = !TextUtils.isEmpty(str)
    }

    /**
     * Draws onto a white page that is 210 x 297 dp converted to pixels; the view captures run on
     * the main thread and the drawing happens in the caller's context.
     */
    override suspend fun buildSplicedBitmap(): Bitmap? {
        // Page in A4 proportions (210 x 297)
        val width = DensityUtils.dpToPx(requireContext(), 210.0F)
        val height = DensityUtils.dpToPx(requireContext(), 297.0F)
        val splicedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(splicedBitmap)
        val whitePaint = Paint().apply {
            color = Color.WHITE
        }
        canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), whitePaint)

        // The layout follows how many images are loaded, as refreshImages shows them.
        if (imageList.size == 1) {
            var singleImage = withContext(Dispatchers.Main) {
                captureViewBitmap(findCachedView(R.id.residentsBookletSingleImage) as ImageView)
            }
            // A single image becomes 143 x 210 dp and is centred, leaving about (210 - 143) / 2 =
            // 33.5 dp on each side and (297 - 210) / 2 = 43.5 dp above and below.
            val zoomWidth = DensityUtils.dpToPx(requireContext(), 143.0F)
            val zoomHeight = DensityUtils.dpToPx(requireContext(), 210.0F)
            singleImage = BitmapUtils.zoom(singleImage, zoomWidth, zoomHeight)
            // The zoomed capture is written back over the image file.
            BitmapUtils.save(singleImage, imageList[0])
            canvas.drawBitmap(
                singleImage, (width - zoomWidth) / 2f, (height - zoomHeight) / 2f, null
            )
        } else {
            var image1: Bitmap? = null
            var image2: Bitmap? = null
            withContext(Dispatchers.Main) {
                image1 = captureViewBitmap(findCachedView(R.id.ivFirst) as SuperImageView)
                image2 = captureViewBitmap(findCachedView(R.id.ivSecond) as SuperImageView)
            }
            // Each page is 143 x 105 dp, placed at 29 dp and 163 dp from the top, which gives 29
            // dp margins above the first page, between the pages and below the second (163 + 105 =
            // 268, and 297 - 268 = 29).
            val zoomWidth2 = DensityUtils.dpToPx(requireContext(), 143.0F)
            val zoomHeight2 = DensityUtils.dpToPx(requireContext(), 105.0F)
            image1 = BitmapUtils.zoom(image1, zoomWidth2, zoomHeight2)
            image2 = BitmapUtils.zoom(image2, zoomWidth2, zoomHeight2)
            BitmapUtils.save(image1, imageList[0])
            BitmapUtils.save(image2, imageList[1])

            // Integer pixel arithmetic, so an odd difference drops half a pixel from the left
            // offset.
            val offset = (width - zoomWidth2) / 2
            canvas.drawBitmap(image1, offset.toFloat(), DensityUtils.dpToPx(requireContext(), 29.0F).toFloat(), null)
            canvas.drawBitmap(image2, offset.toFloat(), DensityUtils.dpToPx(requireContext(), 163.0F).toFloat(), null)
        }
        // A local copy lets the null and visibility check apply to the value used below.
        val watermarkView = this.watermarkView
        if (watermarkView != null && watermarkView.visibility == View.VISIBLE) {
            val watermarkBitmap = withContext(Dispatchers.Main) {
                BitmapUtils.createFromView(watermarkView)
            }
            // The watermark capture is stretched to the whole page and drawn last, so it lies over
            // the images.
            watermarkBitmap?.let { watermarkBitmapData ->
                val scaledWaterMark = BitmapUtils.zoom(watermarkBitmapData, width, height)
                canvas.drawBitmap(scaledWaterMark, 0F, 0F, null)
            }
        }
        return splicedBitmap
    }

    /**
     * If there is no view yet, or the id is not found, the lambda returns null from the whole
     * function, nothing is cached and a later call can try again.
     */
    fun findCachedView(id: Int): View? = viewCache.getOrPut(id) {
        view?.findViewById<View>(id) ?: return null
    }

    override fun releaseResources() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * Only puzzle images that are taller than wide are turned 270 degrees; for example, a 1000 x
     * 1500 original gives 270, while a 1500 x 1000 original or any non-puzzle image gives 0.
     */
    override fun getRotationDegrees(bitmap: Bitmap?): Int {
        return if (bitmap != null && bitmap.width < bitmap.height && isPuzzle) {
            270
        } else {
            0
        }
    }

    /**
     * Brightness 22 and contrast 60 are applied first, then that output is sharpened by 1.38 into
     * resultBitmap.
     */
    override fun enhanceWithFilter(srcBitmap: Bitmap, resultBitmap: Bitmap) {
        val adjustedBitmap = adjustBrightnessContrast2(srcBitmap, resultBitmap, 22, 60)
        sharpen2(adjustedBitmap, resultBitmap, 1.38F)
    }

    /**
     * Thin wrappers around the ImageEnhancementNative singleton that return whatever bitmap it
     * returns.
     */
    companion object {
        fun adjustBrightnessContrast2(src: Bitmap, resultBitmap: Bitmap, brightness: Int, contrast: Int): Bitmap {
            return ImageEnhancementNative.getInstance().adjustBrightnessContrast(src, resultBitmap, brightness, contrast)
        }

        fun sharpen2(src: Bitmap, resultBitmap: Bitmap, sharpen: Float): Bitmap {
            return ImageEnhancementNative.getInstance().sharpen(src, resultBitmap, sharpen)
        }
    }

    /**
     * Both page views open the crop screen with request code 200 and the full image list; only the
     * second one passes KEY_SELECTED_INDEX, with the value 1.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.ivFirst) {
            ARouter.getInstance()
                .build("/image_processing/SimpleImageCropActivity")
                .withString("KEY_FROM_SCENE", fromScene)
                .withStringArrayList("image_list", imageList)
                .navigation(requireActivity(), 200)
        } else if (v?.id == R.id.ivSecond) {
            ARouter.getInstance()
                .build("/image_processing/SimpleImageCropActivity")
                .withString("KEY_FROM_SCENE", fromScene)
                .withStringArrayList("image_list", imageList)
                .withInt("KEY_SELECTED_INDEX", 1)
                .navigation(requireActivity(), 200)
        }
    }
}
