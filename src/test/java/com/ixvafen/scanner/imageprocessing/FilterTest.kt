package com.ixvafen.scanner.imageprocessing

import android.graphics.Bitmap
import android.graphics.Color
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.ui.FilterItemView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The filter strip's engine runs the native "ocr" filters: grey and black-white change the pixels. */
@RunWith(RobolectricTestRunner::class)
class FilterTest : AppTestBase() {

    @Test
    fun filtersChangePixels() = runBlocking {
        val src = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        for (y in 0 until 64) for (x in 0 until 64) src.setPixel(x, y, if (x in 20..24) Color.rgb(30, 40, 200) else Color.rgb(230, 200, 180))
        val ctx = RuntimeEnvironment.getApplication()

        val (gray, grayLabel) = FilterItemView.getFilterImagePair(ctx, 4, src)
        val g = gray.getPixel(22, 10)
        assertEquals("灰度", grayLabel)
        assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g))

        val bw = FilterItemView.getFilterImagePair(ctx, 5, src).first
        assertEquals(Color.BLACK, bw.getPixel(22, 10))
        assertEquals(Color.WHITE, bw.getPixel(50, 10))
    }
}
