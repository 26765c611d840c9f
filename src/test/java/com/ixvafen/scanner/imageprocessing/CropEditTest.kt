package com.ixvafen.scanner.imageprocessing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import app.core.FileFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.home.document.DocumentActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageEditActivity
import com.ixvafen.scanner.imageprocessing.activity.SimpleImageCropActivity
import com.ixvafen.scanner.imageprocessing.view.AdjustPicView
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import com.me.pqpo.smartcropperlib.view.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Captured page -> crop screen (done crops the page in place) -> edit screen (done saves a document and opens it). */
@RunWith(RobolectricTestRunner::class)
class CropEditTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A white sheet (240 x 400) on a dark desk (400 x 600), or a plain grey page. */
    private fun page(grey: Boolean = false): String {
        val bmp = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)
        Canvas(bmp).apply { drawColor(Color.rgb(40, 40, 40)); drawRect(80f, 100f, 320f, 500f, Paint().apply { color = Color.WHITE }) }
        if (grey) bmp.eraseColor(Color.GRAY)
        val f = File(app.cacheDir, "session/page1.jpg").apply { parentFile!!.mkdirs() }
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return f.path
    }

    @Test
    fun cropSavesCroppedPageAndOpensEdit() {
        val path = page()
        val service = ARouter.getInstance().build("/image_processing/ImageProcessingService").navigation() as IImageProcessingService
        val camera = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        service.startImageCrop(camera, arrayListOf(path), "", app.getString(R.string.file_scan), false)
        val intent = shadowOf(camera).nextStartedActivity
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java, asDelivered(intent)).setup().get()
        waitFor { File(FileFactory.originPath(path)).exists() && activity.adapter.getCurrentView() != null }

        activity.findViewById<View>(R.id.btn_done).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(ImageEditActivity::class.java.name, next!!.component!!.className)
        val cropped = BitmapFactory.decodeFile(path)
        assertTrue("${cropped.width}x${cropped.height}", cropped.width in 220..260 && cropped.height in 380..420)
    }

    /** The edit screen's crop tab: SimpleImageCropActivity.launch for result, followed to the screen with its page shown. */
    private fun openSimpleCrop(path: String): SimpleImageCropActivity {
        val edit = Robolectric.buildActivity(Activity::class.java).setup().get()
        SimpleImageCropActivity.launch(edit, arrayListOf(path), app.getString(R.string.file_scan), 0)
        val intent = shadowOf(edit).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(SimpleImageCropActivity::class.java, asDelivered(intent)).setup().get()
        waitFor { (activity.adapter.getCurrentView() as? CropImageView)?.bitmap != null }
        return activity
    }

    @Test
    fun recropStartsFromCornersSetOnCropScreen() {
        val path = page()
        val intent = Intent(app, ImageCropActivity::class.java).putStringArrayListExtra("image_list", arrayListOf(path))
            .putExtra("KEY_FROM_SCENE", app.getString(R.string.file_scan)).putExtra("KEY_IS_FROM_CAMERA", false)
        File(path).copyTo(File(FileFactory.originPath(path)))
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
        val view = { crop.adapter.getCurrentView() as? CropImageView }
        waitFor { view()?.bitmap != null }
        val corners = arrayOf(Point(60, 90), Point(330, 110), Point(340, 520), Point(50, 480))
        view()!!.setCropPointsAndInvalidate(corners)
        crop.findViewById<View>(R.id.btn_done).performClick()
        waitFor { shadowOf(crop).nextStartedActivity != null }

        val recrop = openSimpleCrop(path)
        assertEquals(corners.toList(), (recrop.adapter.getCurrentView() as CropImageView).cropPoints.toList())
    }

    @Test
    fun simpleRecropDoneWritesCroppedPage() {
        val path = page()
        File(path).copyTo(File(FileFactory.originPath(path)))
        val recrop = openSimpleCrop(path)
        recrop.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { recrop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recrop).resultCode)
        val cropped = BitmapFactory.decodeFile(path)
        assertTrue("${cropped.width}x${cropped.height}", cropped.width in 220..260 && cropped.height in 380..420)
    }

    private fun openEdit(path: String): ImageEditActivity {
        val intent = Intent(app, ImageEditActivity::class.java).putStringArrayListExtra("image_list", arrayListOf(path))
            .putExtra("KEY_FROM_SCENE", app.getString(R.string.file_scan)).putExtra("KEY_IS_FROM_CAMERA", false)
        val activity = Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get()
        waitFor { File(FileFactory.originPath(path)).exists() && activity.findViewById<View>(R.id.image_item) != null }
        return activity
    }

    @Test
    fun brightnessDragRedrawsPageBrighter() {
        val activity = openEdit(page(grey = true))
        val image = { (activity.findViewById<ImageView>(R.id.image_item).drawable as? BitmapDrawable)?.bitmap }
        waitFor { image() != null }
        val before = image()!!
        val brightness = activity.findViewById<SeekBar>(R.id.seekBar_brightness)
        activity.findViewById<AdjustPicView>(R.id.adjust_pic_view).onProgressChanged(brightness, 60, true)
        waitFor { image() !== before }
        val centre = { b: Bitmap -> Color.red(b.getPixel(b.width / 2, b.height / 2)) }
        assertTrue("${centre(before)} -> ${centre(image()!!)}", centre(image()!!) >= centre(before) + 50)
    }

    @Test
    fun editSavesDocumentAndOpensIt() {
        val path = page()
        val activity = openEdit(path)

        activity.findViewById<View>(R.id.btn_done).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(DocumentActivity::class.java.name, next!!.component!!.className)
        val doc = File(FileFactory.getRootPath()).listFiles()!!.single { File(it, "page1.jpg").exists() }
        assertTrue(File(doc, "origin/page1.jpg").exists())
        assertTrue(activity.isFinishing)
    }
}
