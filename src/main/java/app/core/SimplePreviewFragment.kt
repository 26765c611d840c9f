package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.me.pqpo.smartcropperlib.SmartCropper
import com.online.widget.WatermarkView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Preview of one certificate page (scene 2): the page auto-cropped, filtered, centred on an A4 page. */
class SimplePreviewFragment : BasePreviewFragment() {
    private lateinit var imageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        imageView = ImageView(inflater.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        watermarkView = WatermarkView(inflater.context).apply { visibility = View.GONE }
        root.addView(watermarkView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshImages(true)
    }

    override fun getStatPageName(): String = FileFactory.getStatName(getSaveDirName())

    override fun getFeatureName(): String = AppContext.getString(R.string.certificate_scan)

    override fun getPageTag(): String = ""

    override fun getSaveDirName(): String = getString(R.string.certificate_scan)

    override fun enhanceWithFilter(srcBitmap: Bitmap, dstBitmap: Bitmap) {
        ImageEnhancementNative.getInstance().adjustBrightnessContrast(srcBitmap, dstBitmap, 30, 30)
    }

    override fun refreshImages(filterChanged: Boolean, type: Int) {
        if (imageList.isEmpty()) return
        filterType = type
        lifecycleScope.launch(Dispatchers.Default) {
            var bitmap = BitmapUtils.decodeFile(imageList[0])
            if (filterChanged) {
                bitmap = SmartCropper.crop(bitmap, SmartCropper.scan(bitmap))
                BitmapUtils.saveBitmap(bitmap, imageList[0])
            }
            val shown = applyEnhancement(bitmap.copy(Bitmap.Config.ARGB_8888, true))
            withContext(Dispatchers.Main) { imageView.setImageBitmap(shown) }
        }
    }

    override suspend fun buildSplicedBitmap(): Bitmap? {
        val width = DensityUtils.dp2px(requireContext(), 210f)
        val height = DensityUtils.dp2px(requireContext(), 297f)
        val page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(page)
        canvas.drawColor(Color.WHITE)
        val shown = withContext(Dispatchers.Main) { BitmapUtils.viewToBitmap(imageView) } ?: return page
        canvas.drawBitmap(BitmapUtils.zoomImg(shown, width * 4 / 5, width * 4 / 5 * shown.height / shown.width),
            width / 10f, height / 10f, null)
        val mark = watermarkView
        if (mark != null && mark.visibility == View.VISIBLE) {
            withContext(Dispatchers.Main) { BitmapUtils.viewToBitmap(mark) }
                ?.let { canvas.drawBitmap(BitmapUtils.zoomImg(it, width, height), 0f, 0f, null) }
        }
        return page
    }
}
