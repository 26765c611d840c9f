/*
 * Robolectric tests of the filter strip. The first feeds a striped bitmap through
 * FilterItemView.getFilterImagePair for filter ids 4 and 5, then checks the returned pixels and
 * label. The second binds one strip row to two items in turn and checks that the late result of
 * the first bind does not replace the second item's label.
 */
package com.ixvafen.scanner.imageprocessing

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FilterItemData
import com.ixvafen.scanner.ui.FilterRecyclerView
import com.ixvafen.scanner.ui.FilterItemView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The filter strip's engine runs the native "ocr" filters: grey and black-white change the pixels. */
@RunWith(RobolectricTestRunner::class)
class FilterTest : AppTestBase() {

    @Test
    fun filtersChangePixels() = runBlocking {
        val src = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        // A 5-pixel-wide dark blue stripe at x 20..24 sits on a light background. The point (22,
        // 10) lies in the stripe and (50, 10) in the background, so black-white must send them to
        // opposite ends.
        for (y in 0 until 64) for (x in 0 until 64) src.setPixel(x, y, if (x in 20..24) Color.rgb(30, 40, 200) else Color.rgb(230, 200, 180))
        val ctx = RuntimeEnvironment.getApplication()

        val (gray, grayLabel) = FilterItemView.getFilterImagePair(ctx, 4, src)
        val g = gray.getPixel(22, 10)
        assertEquals("灰度", grayLabel)
        // A grey pixel has equal red, green and blue.
        assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g))

        val bw = FilterItemView.getFilterImagePair(ctx, 5, src).first
        assertEquals(Color.BLACK, bw.getPixel(22, 10))
        assertEquals(Color.WHITE, bw.getPixel(50, 10))
    }

    /** A strip row bound again (scrolling) while its black-white preview is still being made shows the new item's filter. */
    @Test
    fun reboundRowShowsItsNewFilter() {
        val ctx = RuntimeEnvironment.getApplication()
        val page = Bitmap.createBitmap(1500, 2000, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
        val strip = FilterRecyclerView(ctx, null).apply { setItems(arrayListOf(FilterItemData(page, 5), FilterItemData(page, 0)), null) }
        val adapter = strip.adapter as FilterRecyclerView.FilterAdapter
        val row = adapter.onCreateViewHolder(FrameLayout(ctx), 0)
        adapter.onBindViewHolder(row, 0)
        // Runs the tasks that the first bind posted to the main thread, so that item's black-white
        // preview is under way before the same row is bound to the second item.
        shadowOf(Looper.getMainLooper()).idle()
        adapter.onBindViewHolder(row, 1)
        val label = row.itemView.findViewById<TextView>(R.id.txt_edit_method)
        // Waits for the first item's label, which must not come back. The wait gives the first
        // bind's job time to finish, so the assertion below sees whether that job's result landed
        // on the rebound row.
        waitFor { label.text.toString() == "黑白" }
        assertEquals("原图", label.text.toString())
    }
}
