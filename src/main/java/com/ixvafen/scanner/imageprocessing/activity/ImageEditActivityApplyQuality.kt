package com.ixvafen.scanner.imageprocessing.activity

import android.view.View
import app.core.BitmapDecoder
import app.core.ImageData
import app.core.ImageSizeUtils
import com.ixvafen.scan.R

internal suspend fun ImageEditActivity.applyQuality(quality : ImageData , index : Int) {
    // Edits go to the page currently shown; index only reaches applyFilterOf.
    val sourceItem = getImageListOf()[getViewPagerOf().currentItem]
    sourceItem.brightness = quality.brightness
    sourceItem.saturation = quality.saturation
    sourceItem.contrast = quality.contrast
    sourceItem.sharpness = quality.sharpness
    val rawBitmapDecodePath = ImageSizeUtils.getImageSize(sourceItem.path)
    val rawSourceBitmap = BitmapDecoder.decode(findViewById<View>(R.id.image_view).context, sourceItem.path,rawBitmapDecodePath[0],rawBitmapDecodePath[1])
    val finalBitmap = rawSourceBitmap?.let {
        applyFilterOf(sourceItem, it, index)
    } ?: return
    showBitmap(finalBitmap)
}
