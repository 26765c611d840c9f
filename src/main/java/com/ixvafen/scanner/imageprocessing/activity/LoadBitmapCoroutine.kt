package com.ixvafen.scanner.imageprocessing.activity

import android.view.ViewGroup
import app.core.BitmapLoader
import app.core.FilterProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 加载 Bitmap 协程
internal class LoadBitmapCoroutine(
    private val group: ViewGroup,
    private val path: String,
    private val widthHeight: IntArray,
    private val activity: ImageEditActivity,
    private val position: Int,
    private val filter: FilterProcessor,
    private val adapter: ImageEditActivity.ImageAdapter
) {
    /**
     * widthHeight must hold at least two entries, read as width then height. A null decode ends
     * the call without filtering.
     */
    suspend operator fun invoke() {
        val originBitmap = BitmapLoader.decodeSampled(
            group.context,
            path,
            widthHeight[0],
            widthHeight[1]
        ) ?: kotlin.run { return }

        val outBitmap = activity.getCurrentFilterBitmap(position, originBitmap)

        // Filtering runs on the main thread, and is skipped when no output bitmap is returned.
        withContext(Dispatchers.Main) {
            outBitmap?.run { filter.process(originBitmap, outBitmap, adapter.getCurrentFilter()) }
        }
    }
}
