/*
 * Robolectric test of the image preview screen, reached through the ARouter route of
 * IImageProcessingService. It writes two small JPEG pages to app storage and opens the preview on
 * the second page. It then taps the second button of the bottom bar, confirms the dialog and waits
 * for both the file and the title to change.
 */
package com.ixvafen.scanner.imageprocessing

import android.graphics.Bitmap
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.imageprocessing.activity.ImagePreviewActivity
import com.ixvafen.scanner.model.ImageBean
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** A document page opened through IImageProcessingService shows "2/2"; delete (confirmed) removes the file and leaves "1/1". */
@RunWith(RobolectricTestRunner::class)
class ImagePreviewTest : AppTestBase() {
    @Test
    fun previewDeletes() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.filesDir, "doc1").apply { mkdirs() }
        val paths = (1..2).map { i -> File(dir, "p$i.jpg").also { f -> f.outputStream().use { Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path }
        val beans = ArrayList(paths.map { ImageBean(it, false, false, "", false, "") })
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        (ARouter.getInstance().build("/image_processing/ImageProcessingService").navigation() as IImageProcessingService)
            .openImagePreview(host, beans, 1, "doc", "file_scan", false)
        // Robolectric does not launch the activity the service started, so the preview is built
        // from the intent recorded on the host. The title reads 2/2 because the preview starts at
        // index 1 of two pages.
        val a = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("2/2", a.findViewById<TextView>(R.id.title).text.toString())
        a.findViewById<LinearLayout>(R.id.bottom_bar).getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The cast requires the confirmation to be an appcompat AlertDialog; its positive button
        // confirms the delete.
        val d = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // paths[1] is the page on screen when delete was tapped. The same two conditions are
        // asserted below, so the test fails on them even if the wait ends without them holding.
        waitFor(20) { !File(paths[1]).exists() && a.findViewById<TextView>(R.id.title).text.toString() == "1/1" }
        assertFalse(File(paths[1]).exists())
        assertEquals("1/1", a.findViewById<TextView>(R.id.title).text.toString())
    }
}
