package com.ixvafen.scanner.joint

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import app.core.TemplateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.IJointService
import com.online.widget.StickerViewWithWaterMark
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The collage opened through IJointService lays one image per page (default template) as stickers. */
@RunWith(RobolectricTestRunner::class)
class ImageJointTest : AppTestBase() {

    @Test
    fun imagesBecomePagesWithStickers() {
        val images = images()
        val joint = openJoint(images)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, joint.findViewById<RecyclerView>(R.id.page_recycler).adapter!!.itemCount)
        val stickers = joint.findViewById<StickerViewWithWaterMark>(R.id.pdf_sticker).bankMap.values
        assertEquals(images, stickers.map { it.path })
        val indicator = joint.findViewById<TextView>(R.id.page_indicator)
        assertEquals("1/2", indicator.text.toString())

        // A tap on a page toggles the page indicator once.
        val pages = joint.findViewById<RecyclerView>(R.id.page_recycler)
        val page = pages.getChildAt(0)
        val shown = indicator.visibility
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50).forEach { (action, time) ->
            pages.dispatchTouchEvent(MotionEvent.obtain(t, time, action, page.x + page.width / 2f, page.y + page.height / 2f, 0))
        }
        assertNotEquals(shown, indicator.visibility)
    }

    /** The ID-card template (272 x 384 units: top margin 70, cards 108 tall, 40 apart) places its cards down the page's height. */
    @Test
    fun cardTemplateTopMarginFollowsPageHeight() {
        val joint = openJoint(images())
        joint.layoutPages(TemplateAdapter.templateList()[0])
        shadowOf(Looper.getMainLooper()).idle()

        val centres = joint.findViewById<StickerViewWithWaterMark>(R.id.pdf_sticker).bankMap.values.map {
            RectF(0f, 0f, it.bitmap.width.toFloat(), it.bitmap.height.toFloat()).also { r -> it.matrix.mapRect(r) }.centerY()
        }
        // First card's centre (70 + 54) against the step from card to card (108 + 40), in the same page height.
        assertEquals(124f / 148f, centres[0] / (centres[1] - centres[0]), 0.02f)
    }

    private fun images() = ArrayList((1..2).map { i ->
        File(RuntimeEnvironment.getApplication().cacheDir, "$i.jpg").apply { outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
    })

    /** Opens the collage on these images through IJointService, as the app does. */
    private fun openJoint(images: ArrayList<String>): ImageJointActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().navigation(IJointService::class.java).startImageJoint(caller, images)
        return Robolectric.buildActivity(ImageJointActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }
}
