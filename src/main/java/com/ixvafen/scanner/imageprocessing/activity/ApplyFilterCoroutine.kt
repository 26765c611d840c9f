package com.ixvafen.scanner.imageprocessing.activity

import app.core.BitmapLoader
import app.core.BitmapSizeHelper
import com.ixvafen.scanner.ui.FilterItemView
import com.online.widget.PinchImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ApplyFilterCoroutine(
    private val path: String,
    private val activity: ImageEditActivity,
    private val position: Int,
    private val view: PinchImageView
) {
    suspend operator fun invoke() {
        val widthHeight = BitmapSizeHelper.readSize(path)

        val originBitmap = BitmapLoader.decodeSampled(
            activity.imageContainer.context,
            path,
            widthHeight[0],
            widthHeight[1]
        )


        // The chosen filter is recorded before rendering, so it stays even when no filtered bitmap
        // comes back.
        val imageInfo = activity.imageList[activity.mViewPager.currentItem]
        imageInfo.filterType = position

        // A null decode throws here.
        val filterPair = FilterItemView.getFilterImagePair(activity, position, originBitmap!!)

        val bitmap = filterPair.bitmap ?: return
        // Only the view update switches to the main thread. The refresh stays in the caller's
        // context.
        withContext(Dispatchers.Main) { view.setImageBitmap(bitmap) }
        activity.imageList[activity.mViewPager.currentItem].refresh()

    }
}
