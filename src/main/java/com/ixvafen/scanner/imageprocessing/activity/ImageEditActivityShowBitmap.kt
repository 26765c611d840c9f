package com.ixvafen.scanner.imageprocessing.activity

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Setting the image view must happen on the main thread.
 */
suspend internal fun ImageEditActivity.showBitmap(bmp : Bitmap) = withContext(Dispatchers.Main){
    getPagerAdapterOf().getCurrentImageView().setImageBitmap(bmp)
}
