/*
 * Robolectric tests of the page pipeline after capture. A page is drawn with Canvas and saved as a
 * JPEG in the cache. The crop, simple recrop, edit and translation screens are then opened, either
 * through the image-processing service found by its ARouter path or with hand-built intents. The
 * screens load pages asynchronously, so the tests poll with waitFor until a view has its bitmap or
 * FileFactory's origin copy exists. Results are checked on disk: the size of the cropped or
 * rotated JPEG, the origin copy, the corners kept in the folder's crop data, and the document
 * folders under the root path.
 */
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.FileFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.home.HomeActivity
import com.ixvafen.scanner.home.document.DocumentActivity
import com.ixvafen.scanner.home.document.XmbTransDocumentActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageEditActivity
import com.ixvafen.scanner.imageprocessing.activity.ImagePreviewActivity
import com.ixvafen.scanner.imageprocessing.activity.SimpleImageCropActivity
import com.ixvafen.scanner.translate.activity.TranslateResultActivity
import com.ixvafen.scanner.imageprocessing.view.AdjustPicView
import com.ixvafen.scanner.router.interfaces.IImageProcessingService
import com.me.pqpo.smartcropperlib.view.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Captured page -> crop screen (done crops the page in place) -> edit screen (done saves a document and opens it), or -> translation (kept as a translation document). */
@RunWith(RobolectricTestRunner::class)
class CropEditTest : AppTestBase() {
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A white sheet (240 x 400) on a dark desk (400 x 600), with a word on it, or a plain grey page; scale times as large. */
    private fun page(grey: Boolean = false, word: String = "", scale: Int = 1): String {
        // Drawing is done in 400 x 600 units and scaled. With scale = 6 the bitmap is 2400 x 3600
        // and the sheet spans 480..1920 by 600..3000, which is 1440 x 2400.
        val bmp = Bitmap.createBitmap(400 * scale, 600 * scale, Bitmap.Config.ARGB_8888)
        // apply returns the Canvas, so drawText runs on the same scaled canvas after the desk and
        // sheet are drawn.
        Canvas(bmp).apply { scale(scale.toFloat(), scale.toFloat()); drawColor(Color.rgb(40, 40, 40)); drawRect(80f, 100f, 320f, 500f, Paint().apply { color = Color.WHITE }) }
            .drawText(word, 105f, 320f, Paint().apply { textSize = 64f; isAntiAlias = true })
        // The grey page is erased to Color.GRAY after drawing, so the sheet and word are gone and
        // every pixel has the same colour.
        if (grey) bmp.eraseColor(Color.GRAY)
        // Every call writes the same session/page1.jpg, so a test has one page unless it copies
        // it.
        val f = File(app.cacheDir, "session/page1.jpg").apply { parentFile!!.mkdirs() }
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return f.path
    }

    @Test
    fun cropSavesCroppedPageAndOpensEdit() {
        val path = page(scale = 6)
        val service = ARouter.getInstance().build("/image_processing/ImageProcessingService").navigation() as IImageProcessingService
        // A bare Activity is the caller, so the crop intent the service starts can be read from
        // its shadow.
        val camera = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        service.startImageCrop(camera, arrayListOf(path), "", app.getString(R.string.file_scan), false)
        val intent = shadowOf(camera).nextStartedActivity
        val activity = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
        // Done is tapped only after the screen has written the origin copy and the CropImageView
        // has its bitmap.
        waitFor { File(FileFactory.originPath(path)).exists() && (activity.adapter.getCurrentView() as? CropImageView)?.bitmap != null }

        activity.findViewById<View>(R.id.btn_done).performClick()
        var next: Intent? = null
        // Polls until a start is queued. nextStartedActivity pops it, so the intent is kept in
        // next.
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(ImageEditActivity::class.java.name, next!!.component!!.className)
        val cropped = BitmapFactory.decodeFile(path)
        // The page file is overwritten with the crop. At scale 6 the sheet is 1440 x 2400, and the
        // window allows 120 pixels either way: 1320..1560 by 2280..2520.
        assertTrue("${cropped.width}x${cropped.height}", cropped.width in 1320..1560 && cropped.height in 2280..2520)
    }

    /** The edit screen's crop tab: SimpleImageCropActivity.launch for result, followed to the screen with its page shown. */
    private fun openSimpleCrop(path: String): SimpleImageCropActivity {
        val edit = Robolectric.buildActivity(Activity::class.java).setup().get()
        // launch starts the screen for a result, so its intent is read with
        // nextStartedActivityForResult.
        SimpleImageCropActivity.launch(edit, arrayListOf(path), app.getString(R.string.file_scan), 0)
        val intent = shadowOf(edit).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(SimpleImageCropActivity::class.java, intent).setup().get()
        waitFor { (activity.adapter.getCurrentView() as? CropImageView)?.bitmap != null }
        return activity
    }

    @Test
    fun recropStartsFromCornersSetOnCropScreen() {
        val path = page()
        // The intent is built by hand with the extras the service would send: image_list,
        // KEY_FROM_SCENE and KEY_IS_FROM_CAMERA.
        val intent = Intent(app, ImageCropActivity::class.java).putStringArrayListExtra("image_list", arrayListOf(path))
            .putExtra("KEY_FROM_SCENE", app.getString(R.string.file_scan)).putExtra("KEY_IS_FROM_CAMERA", false)
        // Copies the untouched page to its origin path before the screen opens; copyTo throws if
        // that file already exists.
        File(path).copyTo(File(FileFactory.originPath(path)))
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
        val view = { crop.adapter.getCurrentView() as? CropImageView }
        waitFor { view()?.bitmap != null }
        // Four corners, clockwise from top left, set away from the sheet's true edges at 80..320
        // by 100..500, so a fresh detection would not match them.
        val corners = arrayOf(Point(60, 90), Point(330, 110), Point(340, 520), Point(50, 480))
        view()!!.setCropPointsAndInvalidate(corners)
        crop.findViewById<View>(R.id.btn_done).performClick()
        // Waiting for the next start means done has finished before the recrop opens.
        waitFor { shadowOf(crop).nextStartedActivity != null }

        val recrop = openSimpleCrop(path)
        // The recrop must start from exactly the corners set here, in the same order.
        assertEquals(corners.toList(), (recrop.adapter.getCurrentView() as CropImageView).cropPoints.toList())
    }

    @Test
    fun croppingAnotherPageOfTheFolderKeepsTheseCorners() {
        val path = page()
        // page2.jpg is a copy in the same folder, so both pages share that folder's crop data.
        val other = File(File(path).parent, "page2.jpg").path.also { File(path).copyTo(File(it)) }
        val corners = arrayOf(Point(60, 90), Point(330, 110), Point(340, 520), Point(50, 480))
        for (p in listOf(path, other)) {
            val intent = Intent(app, ImageCropActivity::class.java).putStringArrayListExtra("image_list", arrayListOf(p))
                .putExtra("KEY_FROM_SCENE", app.getString(R.string.file_scan)).putExtra("KEY_IS_FROM_CAMERA", false)
            File(p).copyTo(File(FileFactory.originPath(p)))
            val crop = Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
            waitFor { (crop.adapter.getCurrentView() as? CropImageView)?.bitmap != null }
            // Corners are set only on the first page. Finishing the second page afterwards must
            // leave the first page's entry as it was.
            if (p == path) (crop.adapter.getCurrentView() as CropImageView).setCropPointsAndInvalidate(corners)
            crop.findViewById<View>(R.id.btn_done).performClick()
            waitFor { shadowOf(crop).nextStartedActivity != null }
        }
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

    @Test
    fun simpleRecropDoneKeepsTurnedOriginBeforeClosing() {
        val path = page(scale = 6)
        File(path).copyTo(File(FileFactory.originPath(path)))
        // Seeds the folder's crop data with an entry for another page, to check that saving merges
        // rather than replaces.
        FileFactory.writeCropData(File(path).parent, JSONObject().put("page2.jpg", JSONObject()).toString())
        val recrop = openSimpleCrop(path)
        // Rotates before confirming; the checks below show the turn reached the origin file by the
        // time the screen finished.
        recrop.findViewById<View>(R.id.tv_rotate).performClick()
        recrop.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { recrop.isFinishing }
        val origin = BitmapFactory.decodeFile(FileFactory.originPath(path))
        // The 2400 x 3600 page turned a quarter is wider than it is tall, so width > height shows
        // the origin was rotated.
        assertTrue("${origin.width}x${origin.height}", origin.width > origin.height)
        // The data now holds an entry under the page's full path and still holds page2.jpg.
        assertTrue(JSONObject(FileFactory.readCropData(File(path).parent)!!).run { has(path) && has("page2.jpg") })
    }

    @Test
    fun photoTranslationShowsTextAndIsKeptAsTranslationDocument() {
        // The page carries the word SCAN, which must appear in both the source and the translated
        // text.
        val path = page(word = "SCAN")
        val camera = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        (ARouter.getInstance().build("/image_processing/ImageProcessingService").navigation() as IImageProcessingService)
            .startImageCrop(camera, arrayListOf(path), "", app.getString(R.string.scene_translate), true)
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        waitFor { File(FileFactory.originPath(path)).exists() && crop.adapter.getCurrentView() != null }
        crop.findViewById<View>(R.id.btn_done).performClick()
        // peekNextStartedActivity leaves the start queued, so the next line can still pop it.
        waitFor(750) { shadowOf(crop).peekNextStartedActivity() != null }
        val result = Robolectric.buildActivity(TranslateResultActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        val text = result.findViewById<TextView>(R.id.translate_result).text.toString()
        // uppercase() makes the check ignore case.
        assertTrue(text, text.uppercase().contains("SCAN"))

        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("SHOW_TAB", 0)).setup().get()
        // Row 0 is taken as the document this test's translation created.
        val row = home.findViewById<RecyclerView>(R.id.file_list).apply { measure(0, 0); layout(0, 0, 1000, 2000) }.getChildAt(0)
        val doc = File(FileFactory.getRootPath(), row.findViewById<TextView>(R.id.file_name).text.toString())
        // The translation text is stored beside the page as page1_trans.txt.
        assertTrue(File(doc, "page1_trans.txt").exists())
        row.performClick()
        val docIntent = shadowOf(home).nextStartedActivity
        assertEquals(XmbTransDocumentActivity::class.java.name, docIntent.component!!.className)
        val document = Robolectric.buildActivity(XmbTransDocumentActivity::class.java, docIntent).setup().get()
        val pages = document.findViewById<RecyclerView>(R.id.recyclerview)
        // The list is measured and laid out again inside the poll, because the pages arrive after
        // setup and rows attach only on layout.
        waitFor { pages.measure(0, 0); pages.layout(0, 0, 1000, 2000); pages.childCount > 0 }
        pages.getChildAt(0).performClick()
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, shadowOf(document).nextStartedActivity).setup().get()
        preview.findViewById<View>(R.id.translate_button).performClick()
        val stored = Robolectric.buildActivity(TranslateResultActivity::class.java, shadowOf(preview).nextStartedActivity).setup().get()
        // Opening the stored translation from the preview shows the same text as the live result,
        // and below, the same source text.
        assertEquals(text, stored.findViewById<TextView>(R.id.translate_result).text.toString())
        val source = result.findViewById<TextView>(R.id.translate_src).text.toString()
        assertTrue(source.uppercase().contains("SCAN"))
        assertEquals(source, stored.findViewById<TextView>(R.id.translate_src).text.toString())
    }

    /**
     * Opens the edit screen with a hand-built intent and waits until it has written the origin
     * copy and inflated image_item.
     */
    private fun openEdit(path: String): ImageEditActivity {
        val intent = Intent(app, ImageEditActivity::class.java).putStringArrayListExtra("image_list", arrayListOf(path))
            .putExtra("KEY_FROM_SCENE", app.getString(R.string.file_scan)).putExtra("KEY_IS_FROM_CAMERA", false)
        val activity = Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get()
        waitFor { File(FileFactory.originPath(path)).exists() && activity.findViewById<View>(R.id.image_item) != null }
        return activity
    }

    @Test
    fun brightnessDragRedrawsPageBrighter() {
        // A uniformly grey page, so the centre pixel shows any brightness change directly.
        val activity = openEdit(page(grey = true))
        val image = { (activity.findViewById<ImageView>(R.id.image_item).drawable as? BitmapDrawable)?.bitmap }
        waitFor { image() != null }
        val before = image()!!
        val brightness = activity.findViewById<SeekBar>(R.id.seekBar_brightness)
        // Calls AdjustPicView's listener directly with progress 60 and fromUser true, as a drag
        // would.
        activity.findViewById<AdjustPicView>(R.id.adjust_pic_view).onProgressChanged(brightness, 60, true)
        // Waits for a different bitmap object, compared by identity, then requires the centre's
        // red to rise by at least 50.
        waitFor { image() !== before }
        val centre = { b: Bitmap -> Color.red(b.getPixel(b.width / 2, b.height / 2)) }
        assertTrue("${centre(before)} -> ${centre(image()!!)}", centre(image()!!) >= centre(before) + 50)
    }

    @Test
    fun rotateTurnsPageFileNotItsFilteredPreview() {
        val path = page(grey = true)
        val activity = openEdit(path)
        val image = { (activity.findViewById<ImageView>(R.id.image_item).drawable as? BitmapDrawable)?.bitmap }
        val centre = { b: Bitmap -> Color.red(b.getPixel(b.width / 2, b.height / 2)) }
        // Waits until the preview's centre red has left 88..168, meaning the preview is visibly
        // filtered away from the grey.
        waitFor { image()?.let { centre(it) !in 88..168 } == true }
        activity.findViewById<View>(R.id.rotation_tab).performClick()
        // The file is read back right after the tap, so rotation must write it at once.
        val turned = BitmapFactory.decodeFile(path)
        assertTrue("${turned.width}x${turned.height}", turned.width > turned.height)
        // The turned file's centre stays in 118..138, the unfiltered grey, so the file was turned
        // from the page and not from the filtered preview. The 400 x 600 page becomes wider than
        // tall after a quarter turn.
        assertTrue("${centre(image()!!)} ${centre(turned)}", centre(turned) in 118..138)
    }

    @Test
    fun editSavesDocumentAndOpensIt() {
        val path = page()
        val activity = openEdit(path)

        activity.findViewById<View>(R.id.btn_done).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
        assertEquals(DocumentActivity::class.java.name, next!!.component!!.className)
        // single fails unless exactly one folder under the root holds page1.jpg.
        val doc = File(FileFactory.getRootPath()).listFiles()!!.single { File(it, "page1.jpg").exists() }
        // The saved document keeps an origin copy of the page in its origin subfolder.
        assertTrue(File(doc, "origin/page1.jpg").exists())
        // The edit screen finishes itself after opening the document.
        assertTrue(activity.isFinishing)
    }
}
