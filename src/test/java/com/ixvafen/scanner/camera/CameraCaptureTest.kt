/*
 * Exercises the capture screen as the camera service opens it. It covers opening and releasing the
 * camera, pages arriving from the shutter, the album, screenshots and the capture folder, and
 * where those pages go next: crop, the leave dialog and the scene popup. Each test builds the
 * activity from ICameraService.createIntentWithImages, then polls with waitFor, because the camera
 * opens and shots are saved off the main looper. ShadowCameraDevice's static switches steer the
 * opened camera; tests that set them put them back in finally blocks so later tests get a working
 * camera.
 */
package com.ixvafen.scanner.camera

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.CameraHolder
import app.core.FileFactory
import app.core.SpUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.camera.CameraDevice.ShadowCameraDevice
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity
import com.ixvafen.scanner.camera.ui.view.CameraPreview
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity
import com.ixvafen.scanner.popup.FloatNotifyActivity
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IScreenShotService
import com.ixvafen.scanner.screenshot.ScreenShotServiceImpl
import com.ixvafen.scanner.screenshot.ScreenshotSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The camera, opened through ICameraService: shots, back, pages handed in (screenshots), scene popups. */
@RunWith(RobolectricTestRunner::class)
class CameraCaptureTest : AppTestBase() {

    @Test
    fun shutterSavesPortraitPage() {
        val activity = camera("")
        // The shutter is clicked only once CameraHolder holds a camera; shoot waits the same way.
        waitFor { CameraHolder.getCamera() != null }
        assertTrue(CameraHolder.getCamera() != null)

        activity.findViewById<View>(R.id.btn_take).performClick()
        // Waits for both the saved path and the visible count, since they may update at different
        // times.
        waitFor { activity.imagePaths.isNotEmpty() && activity.findViewById<TextView>(R.id.tv_scene_count).text == "1" }

        val page = File(activity.imagePaths.single())
        // Shots are saved directly in the capture folder.
        assertEquals(File(FileFactory.getCaptureDir(app)), page.parentFile)
        val bitmap = BitmapFactory.decodeFile(page.path)
        // Portrait means the saved image is taller than it is wide.
        assertTrue(bitmap.height > bitmap.width)
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_scene_count).text.toString())
    }

    @Test
    fun albumPickAfterShortPickMakesUpIdCardPages() {
        // The ID card scene expects both a front and a back page.
        val activity = camera(app.getString(R.string.id))
        val front = File(app.cacheDir, "front.jpg").apply { writeText("front") }
        val back = File(app.cacheDir, "back.jpg").apply { writeText("back") }
        // Each pick clicks the album button, then answers the intent that click started with the
        // chosen files as clip data: the first file is the clip's own item and the rest are
        // appended.
        val pick = { files: List<File> ->
            activity.findViewById<View>(R.id.btn_album).performClick()
            val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        waitFor { activity.findViewById<View>(R.id.btn_album) != null }
        pick(listOf(front))
        // One picture in the ID card scene brings up the limit toast instead of moving on.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.limit) }
        // A second pick with two files then goes through to the next screen.
        pick(listOf(front, back))

        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        // The pages are compared by file content, so the order front then back is checked even if
        // the files were copied to new paths.
        val pages = next!!.getStringArrayListExtra("image_list")!!.map { File(it).readText() }
        assertEquals(listOf("front", "back"), pages)
    }

    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun camera(scene: String, resume: Boolean = true): CameraCaptureActivity {
        // The camera permission is granted first, so the activity can open the camera without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val service = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        val controller = Robolectric.buildActivity(CameraCaptureActivity::class.java, service.createIntentWithImages(app, scene, null, ""))
        // With resume false, only onCreate runs, so the activity is left before start and resume.
        return (if (resume) controller.setup() else controller.create()).get()
    }

    /**
     * Clicks the shutter once the camera is open; callers wait for the result themselves.
     */
    private fun shoot(activity: CameraCaptureActivity) {
        waitFor { CameraHolder.getCamera() != null }
        activity.findViewById<View>(R.id.btn_take).performClick()
    }

    @Test
    fun backWithPagesAsksBeforeLeaving() {
        // A camera that only went through onCreate and has no pages finishes at once on back.
        val empty = camera("", resume = false)
        empty.onBackPressed()
        assertTrue(empty.isFinishing)
        val activity = camera("")
        shoot(activity)
        waitFor { activity.imagePaths.isNotEmpty() }
        activity.onBackPressed()
        // Once a page is taken, back shows a confirmation instead of finishing.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing && !activity.isFinishing)
        // Confirming with the positive button lets the screen finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    /** The camera clears its list once the crop screen is started: the crop screen keeps its own copy. */
    @Test
    fun photoShotIsHandedToTheCropScreen() {
        val camera = camera(app.getString(R.string.photo))
        // In the photo scene one shot is enough to move on to crop.
        shoot(camera)
        var next: Intent? = null
        waitFor { shadowOf(camera).nextStartedActivity?.also { next = it } != null }
        assertEquals(ImageCropActivity::class.java.name, next!!.component!!.className)
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, next).setup().get()
        // DeliveredIntents hands the crop screen a parcelled copy of the intent, so its single
        // page shows the page travelled inside the intent and survived the camera clearing its
        // list.
        assertEquals(1, crop.imageList.size)
        assertTrue(!crop.isFinishing)
    }

    /** The switch stores the setting; a new screenshot then opens the camera holding it, and its thumbnail goes on to crop. */
    @Test
    fun screenshotOpensCameraHoldingThePage() {
        val settings = Robolectric.buildActivity(ScreenshotSettingActivity::class.java).setup().get()
        // The stored default is off, so one click turns the listener on.
        settings.findViewById<View>(R.id.screenshot_switch).performClick()
        assertTrue(SpUtils.getBoolean(ScreenShotServiceImpl.KEY_ENABLE, false))
        (ARouter.getInstance().build("/screen_shot/ScreenShotService").navigation() as IScreenShotService).startMonitor()
        // The inserted row's name and folder both contain "Screenshot", the word the listener
        // looks for in the newest image's path.
        val media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        app.contentResolver.insert(media, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.jpg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots")
        })
        // The explicit notifyChange wakes the observer that startMonitor registered on this URI.
        app.contentResolver.notifyChange(media, null)
        var started: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        // The intent the listener started is built into a camera screen, which should count the
        // handed-in screenshot as one page.
        val activity = Robolectric.buildActivity(CameraCaptureActivity::class.java, started).setup().get()
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_scene_count).text.toString())
        activity.findViewById<View>(R.id.iv_scene_thumb).performClick()
        // Tapping the thumbnail opens crop for the pages the camera holds.
        assertEquals(ImageCropActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Choosing the table scene stores "excel": the next popup is the table one and leads back to table recognition. */
    @Test
    fun tableSceneLeavesTheExcelPopup() {
        val scenes = camera("").findViewById<RecyclerView>(R.id.mScenesRecyclerView)
        // Finds the table scene by its label among the children laid out so far; it is null until
        // the list has laid out, hence the waitFor below.
        val table = { (0 until scenes.childCount).map { scenes.getChildAt(it) as TextView }.firstOrNull { it.text.toString() == app.getString(R.string.table) } }
        waitFor { table() != null }
        table()!!.performClick()
        // Moves the stored last-open time two days into the past before the unlock broadcast.
        SpUtils.putLong("KEY_LAST_OPEN_TIMESTAMP", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2))
        // The unlock broadcast is what brings up the popup in this test.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        var started: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        val popup = Robolectric.buildActivity(FloatNotifyActivity::class.java, started).setup().get()
        assertEquals(app.getString(R.string.notify_title_excel), popup.findViewById<TextView>(R.id.popup_title).text.toString())
        popup.findViewById<View>(R.id.popup_card).performClick()
        // The popup's card starts a screen whose select_scene_index extra must equal the
        // convert_action string.
        assertEquals(app.getString(R.string.convert_action), shadowOf(popup).nextStartedActivity.getStringExtra("select_scene_index"))
    }

    /** A camera whose preview will not start is released, so it can be opened again. */
    @Test
    fun cameraThatWillNotPreviewIsReleased() {
        // Cleared first, so the release check sees only the camera opened in this test.
        ShadowCameraDevice.opened = null
        ShadowCameraDevice.previewFails = true
        try {
            camera("")
            waitFor { ShadowCameraDevice.opened?.let { shadowOf(it).isReleased } == true }
        } finally {
            ShadowCameraDevice.previewFails = false
        }
        assertTrue(shadowOf(ShadowCameraDevice.opened).isReleased)
    }

    /** A surface gone while the camera is still opening releases the camera that opens. */
    @Test
    fun surfaceGoneWhileOpeningReleasesTheCamera() {
        ShadowCameraDevice.opened = null
        // openGate holds the camera's opening until the thread below counts it down 300 ms later,
        // and the surface is destroyed before that.
        val gate = CountDownLatch(1).also { ShadowCameraDevice.openGate = it }
        try {
            val preview = camera("").findViewById<CameraPreview>(R.id.mCameraPreview)
            // Runs the posted start-up work so that opening has begun before the surface goes
            // away.
            shadowOf(Looper.getMainLooper()).idle()
            Thread { Thread.sleep(300); gate.countDown() }.start()
            preview.surfaceDestroyed(preview.holder)
            // Waits for the gated open to finish and record its camera, which must then have been
            // released rather than left open.
            waitFor { ShadowCameraDevice.opened != null }
        } finally {
            ShadowCameraDevice.openGate = null
        }
        assertTrue(shadowOf(ShadowCameraDevice.opened).isReleased)
    }

    /** The preview size chosen fits the edge detection's frame buffer, even where the camera offers larger. */
    @Test
    fun previewFrameFitsTheEdgeBuffer() {
        // Saves the flattened parameters so that the extra size added below can be undone with
        // unflatten in the finally block.
        val params = Camera.open().run { release(); parameters }
        val saved = params.flatten()
        try {
            // 2592x1944 at width*height*3/2 bytes needs 7,558,272 bytes, more than the buffer is
            // meant to hold.
            shadowOf(params).addSupportedPreviewSize(2592, 1944)
            val activity = camera("")
            waitFor { CameraHolder.getCamera()?.let { shadowOf(it).isPreviewing } == true }
            val size = CameraHolder.getCamera()!!.parameters.previewSize
            // A frame of width*height*3/2 bytes must fit the callback buffer; 640x480, for
            // example, needs 460,800 bytes.
            assertTrue(size.width * size.height * 3 / 2 <= activity.getCallbackBuffer().size)
        } finally {
            params.unflatten(saved)
        }
    }

    /** Pages handed in from the capture folder are still there once the camera is open. */
    @Test
    fun pagesHandedInFromTheCaptureFolderStay() {
        // The page sits in the capture folder itself, where the camera also saves its own shots.
        val page = File(FileFactory.getCaptureDir(app), "1.jpg").apply { writeText("page") }
        val service = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        Robolectric.buildActivity(CameraCaptureActivity::class.java, service.createIntentWithImages(app, "", arrayListOf(page.path), "")).setup()
        // Opening the camera must keep a file it was handed, even though the file lies in the
        // camera's own folder.
        assertTrue(page.exists())
    }
}
