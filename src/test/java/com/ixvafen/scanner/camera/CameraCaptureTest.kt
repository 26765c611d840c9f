package com.ixvafen.scanner.camera

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.TextView
import app.core.CameraHolder
import app.core.FileFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity
import com.ixvafen.scanner.router.interfaces.ICameraService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Home's scan button: the camera opens through ICameraService on file scan and a shot is saved as a portrait page. */
@RunWith(RobolectricTestRunner::class)
class CameraCaptureTest : AppTestBase() {

    @Test
    fun shutterSavesPortraitPage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val service = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        val intent = service.createIntentWithImages(app, "", null, "")
        val activity = Robolectric.buildActivity(CameraCaptureActivity::class.java, intent).setup().get()
        waitFor { CameraHolder.getCamera() != null }
        assertTrue(CameraHolder.getCamera() != null)

        activity.findViewById<android.view.View>(R.id.btn_take).performClick()
        waitFor { activity.imagePaths.isNotEmpty() && activity.findViewById<TextView>(R.id.tv_scene_count).text == "1" }

        val page = File(activity.imagePaths.single())
        assertEquals(File(FileFactory.getCaptureDir(app)), page.parentFile)
        val bitmap = BitmapFactory.decodeFile(page.path)
        assertTrue(bitmap.height > bitmap.width)
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_scene_count).text.toString())
    }

    @Test
    fun albumPickAfterShortPickMakesUpIdCardPages() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val service = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        val activity = Robolectric.buildActivity(CameraCaptureActivity::class.java,
            service.createIntentWithImages(app, app.getString(R.string.id), null, "")).setup().get()
        val front = File(app.cacheDir, "front.jpg").apply { writeText("front") }
        val back = File(app.cacheDir, "back.jpg").apply { writeText("back") }
        val pick = { files: List<File> ->
            activity.findViewById<android.view.View>(R.id.btn_album).performClick()
            val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        waitFor { activity.findViewById<android.view.View>(R.id.btn_album) != null }
        pick(listOf(front))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.limit) }
        pick(listOf(front, back))

        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        val pages = next!!.getStringArrayListExtra("image_list")!!.map { File(it).readText() }
        assertEquals(listOf("front", "back"), pages)
    }
}
