/*
 * A tile that shows a filtered preview of a bitmap with the filter's name, and dims or highlights
 * itself through a mask overlay when selected. fillView has getFilterImagePair run one of six
 * native enhancements on the IO dispatcher. It then posts the result and label to the main thread
 * through Glide and hands the bitmap back to the caller. Any index outside 0 to 5 yields a blank
 * bitmap with the "origin" label.
 */
package com.ixvafen.scanner.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixvafen.scan.opencv.ImageEnhancementNative
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.AppContext
import app.core.DensityUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.ixvafen.scanner.R

class FilterItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var mPrevImage: ImageView

    private lateinit var mEditWay: TextView

    private lateinit var mask: View

    /**
     * Passes the selected state to the mask view, which must already be inflated by initViews.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mask.isSelected = selected
    }

    init {
        initViews()
    }

    /**
     * Suspends only while the filter runs. The caller gets the preview bitmap back before Glide
     * has drawn it.
     */
    suspend fun fillView(index: Int, originBitmap: Bitmap): Bitmap {
        val context = AppContext.applicationContext
        val result = getFilterImagePair(context, index, originBitmap)
        val previewBitmap = result.first
        val description = result.second
        // The UI update runs in a new main-thread scope and is not awaited, so fillView returns
        // without waiting for it.
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(AppContext.applicationContext)
                .asBitmap()
                .load(previewBitmap)
                .transform(RoundedCorners(DensityUtils.dp2px(6f)))
                .override(measuredWidth, measuredWidth)
                .into(mPrevImage)
            mEditWay.text = description
        }
        return previewBitmap
    }

    private fun initViews() {
        inflate(context, R.layout.view_filter_item, this)
        mPrevImage = findViewById(R.id.preview_view)
        mEditWay = findViewById(R.id.txt_edit_method)
        mask = findViewById(R.id.mask_filter_item)
    }

    companion object {
        suspend fun getFilterImagePair(
            context: Context,
            index: Int,
            originBitmap: Bitmap
        ): Pair<Bitmap, String> {
            return withContext(Dispatchers.IO) {
                // An empty bitmap with the source's width, height and config, which the native
                // calls write into. For index 0 it is replaced by the source itself.
                var previewBitmap: Bitmap = Bitmap.createBitmap(originBitmap.width, originBitmap.height, originBitmap.config)
                // Default label, kept when the index matches no branch. In that case the bitmap
                // stays blank.
                var description: String = context.getString(R.string.origin)
                when (index) {
                    0 -> { // original
                        // Returns the source bitmap itself, not a copy, so the caller shares it
                        // with the original.
                        previewBitmap = originBitmap
                        description = context.getString(R.string.origin)
                    }

                    1 -> { // light
                        description = context.getString(R.string.brighten)
                        ImageEnhancementNative.getInstance().enhanceBrightnessContrastAuto(originBitmap, previewBitmap)
                    }

                    2 -> { // doc enhance
                        description = context.getString(R.string.doc_enhance)
                        ImageEnhancementNative.getInstance().docEnhancement(originBitmap, previewBitmap)
                    }

                    3 -> { // enhancement
                        description = context.getString(R.string.enhancement)
                        // Two passes: enhanceDefault produces an intermediate bitmap, then
                        // adjustBrightnessContrast writes its result into previewBitmap using the
                        // values 30 and 30.
                        val enhancedBitmap = ImageEnhancementNative.getInstance().enhanceDefault(originBitmap, previewBitmap)
                        ImageEnhancementNative.getInstance().adjustBrightnessContrast(enhancedBitmap, previewBitmap, 30, 30)
                    }
                    4 -> { // grayscale
                        description = context.getString(R.string.gray)
                        ImageEnhancementNative.getInstance().enhanceGrayscale(originBitmap, previewBitmap)
                    }

                    5 -> { // blackWhite
                        description = context.getString(R.string.black_white)
                        ImageEnhancementNative.getInstance().enhanceBlackWhite(originBitmap, previewBitmap)
                    }
                }
                Pair(previewBitmap, description)
            }
        }
    }
}
