/*
 * Robolectric tests of the scene preview screen for three scene ids. The first test runs the whole
 * flow: ICameraService builds a capture intent, two shots on CameraCaptureActivity start
 * ScenePreviewActivity, and Done writes an A4 page ending in _splicingA4.jpg into a document
 * folder. The other two tests open the preview directly from an intent: one with scene id 1 and no
 * pages, while watching for uncaught exceptions, and one with scene id 3 and two generated pages.
 */
package com.ixvafen.scanner.scene

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.core.CameraHolder
import app.core.FileFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.scene.activity.ScenePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** ID-card scene: two shots open the ID-card preview; Done saves the composed A4 page with both cards into a document. */
@RunWith(RobolectricTestRunner::class)
class ScenePreviewTest : AppTestBase() {

    @Test
    fun idCardPagesAreComposedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        setVip(true)
        val camera = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        val intent = camera.createIntentWithImages(app, app.getString(R.string.id), null, "")
        val capture = Robolectric.buildActivity(CameraCaptureActivity::class.java, intent).setup().get()
        // The shutter is tapped only once CameraHolder has a camera, which needs the permission
        // granted above.
        waitFor(150) { CameraHolder.getCamera() != null }
        capture.findViewById<android.view.View>(R.id.btn_take).performClick()
        // After the first shot the scene counter shows 1. The second shot is then expected to
        // leave the capture screen for the preview.
        waitFor(150) { capture.findViewById<android.widget.TextView>(R.id.tv_scene_count).text.toString() == "1" }
        capture.findViewById<android.view.View>(R.id.btn_take).performClick()
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda keeps it in next as
        // soon as it appears.
        waitFor(150) { shadowOf(capture).nextStartedActivity?.also { next = it } != null }
        assertEquals(ScenePreviewActivity::class.java.name, next!!.component!!.className)
        assertEquals(0, next!!.getIntExtra("sceneId", -1))
        assertEquals(2, next!!.getStringArrayListExtra("image_list")!!.size)

        val preview = Robolectric.buildActivity(ScenePreviewActivity::class.java, next).setup().get()
        // The screen backs the pages up into origin/ in the background; the filter strip reads the copies.
        val origins = next!!.getStringArrayListExtra("image_list")!!.map { File(FileFactory.originPath(it)) }
        var tries = 0
        // Polls up to 100 times at 50 ms, about five seconds in all, for the background copies in
        // origin/.
        while (!origins.all { it.exists() } && tries++ < 100) Thread.sleep(50)
        val head = { preview.findViewById<ImageView>(R.id.iv_id_card_head)?.drawable }
        val filters = preview.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_filter)
        // The preview counts as ready when both card images have drawables and the filter strip
        // lists six filters.
        waitFor(150) { head() != null && preview.findViewById<ImageView>(R.id.iv_id_card_emblem).drawable != null && filters.adapter?.itemCount == 6 }
        assertNotNull(head())

        preview.findViewById<android.view.View>(R.id.btn_done).performClick()
        val composed = { File(FileFactory.getRootPath()).walk().firstOrNull { it.name.endsWith("_splicingA4.jpg") } }
        waitFor(150) { composed() != null && preview.isFinishing }
        val page = composed()!!
        val bitmap = BitmapFactory.decodeFile(page.path)
        // A4 portrait is 210 x 297 mm, a height-to-width ratio of about 1.414, checked to within
        // 0.02.
        assertEquals(297.0 / 210, bitmap.height.toDouble() / bitmap.width, 0.02)
        val pages = page.parentFile!!.listFiles()!!.filter { it.isFile && it.name.endsWith(".jpg") }
        // Three JPEGs are expected in the composed page's folder, counting that page, and two
        // files in its origin/ folder.
        assertEquals(3, pages.size)
        assertEquals(2, File(page.parentFile, "origin").listFiles()!!.size)
        assertTrue(preview.isFinishing)
    }

    /** A bank-card preview given no pages opens as the card view's binding expects, without crashing. */
    @Test
    fun bankCardPreviewWithNoPagesDoesNotCrash() {
        val app = RuntimeEnvironment.getApplication()
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread. The finally block restores the previous
        // handler so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val intent = Intent(app, ScenePreviewActivity::class.java).putExtra("sceneId", 1).putStringArrayListExtra("image_list", arrayListOf())
            Robolectric.buildActivity(ScenePreviewActivity::class.java, intent).setup()
            // Gives work started by setup time to fail before the list is checked; the wait ends
            // early once a crash is recorded.
            waitFor(10) { crashes.isNotEmpty() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** A residents booklet of two pages (not joined into one picture) is saved with both pages shown. */
    @Test
    fun bookletOfTwoPagesIsComposedAndSaved() {
        val app = RuntimeEnvironment.getApplication()
        setVip(true)
        // Two white 300x400 JPEGs in cache/booklet. Calling mkdirs on the parent creates that
        // folder before the first write.
        val pages = arrayListOf("page1.jpg", "page2.jpg").map { name ->
            File(app.cacheDir, "booklet/$name").apply { parentFile!!.mkdirs() }.also { f ->
                f.outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.WHITE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.path
        }
        val intent = Intent(app, ScenePreviewActivity::class.java).putExtra("sceneId", 3).putStringArrayListExtra("image_list", ArrayList(pages))
        val preview = Robolectric.buildActivity(ScenePreviewActivity::class.java, intent).setup().get()
        // A drawable on ivSecond shows the second page has loaded before Done is tapped.
        waitFor(150) { preview.findViewById<ImageView>(R.id.ivSecond).drawable != null }
        preview.findViewById<android.view.View>(R.id.btn_done).performClick()
        val composed = { File(FileFactory.getRootPath()).walk().firstOrNull { it.name.endsWith("_splicingA4.jpg") } }
        waitFor(150) { composed() != null && preview.isFinishing }
        assertNotNull(composed())
    }
}
