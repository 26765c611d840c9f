/*
 * Exercises the document screens under Robolectric, where a document is a folder of JPEG pages
 * under FileFactory.getRootPath(). Tests build each screen from the intent its predecessor
 * started, click views, then check both the files on disk and the adapters. doc writes the pages
 * with increasing modification times, and open starts DocumentActivity on a folder and returns its
 * controller. follow waits for the next started intent and builds that activity, while laidOut
 * idles the main looper and lays a view out so RecyclerView children exist before clicks. The
 * page-editing tests go through camera or preview, then crop, then edit, in that order;
 * doneBackToDocument then delivers the edit screen's intent back to the same document controller.
 */
package com.ixvafen.scanner.document

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.core.CameraHolder
import app.core.FileFactory
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.camera.activity.CameraCaptureActivity
import com.ixvafen.scanner.home.HomeActivity
import com.ixvafen.scanner.home.document.DocSearchActivity
import com.ixvafen.scanner.home.document.DocumentActivity
import com.ixvafen.scanner.home.document.XmbDocumentMoveActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageCropActivity
import com.ixvafen.scanner.imageprocessing.activity.ImageEditActivity
import com.ixvafen.scanner.imageprocessing.activity.ImagePreviewActivity
import com.online.widget.NavEditToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/** The document area: the document screen (pages, rename, delete, share, add and edit pages), search and move. */
@RunWith(RobolectricTestRunner::class)
class DocumentTest : AppTestBase() {
    /**
     * Read through a getter so each use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A document of plain red pages p1..pn under the documents root, p1 the oldest. */
    private fun doc(name: String, n: Int) = File(FileFactory.getRootPath(), name).apply {
        mkdirs()
        // Page i gets a modification time of i × 1,000,000 ms, so p1 is the oldest; tile positions
        // in the tests follow that order.
        for (i in 1..n) File(this, "p$i.jpg").apply {
            // Each page is a 200 x 300 red bitmap written as a JPEG at quality 90.
            outputStream().use { Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setLastModified(1_000_000L * i)
        }
    }

    /**
     * Returns the controller rather than the activity, so a later newIntent can be delivered to
     * the same DocumentActivity.
     */
    private fun open(dir: File) = Robolectric.buildActivity(DocumentActivity::class.java, DocumentActivity.createIntent(dir.path, app, "test")).setup()

    /**
     * Idles the main looper first so posted adapter updates run. measure(0, 0) passes UNSPECIFIED
     * specs, and the fixed 1000 x 3000 layout makes RecyclerView create its child views.
     */
    private fun <T : View> laidOut(v: T): T = v.apply { shadowOf(Looper.getMainLooper()).idle(); measure(0, 0); layout(0, 0, 1000, 3000) }

    private fun grid(a: Activity) = laidOut(a.findViewById<RecyclerView>(R.id.recyclerview))

    /**
     * Polls up to 300 for a started intent, checks its target class, then builds that activity
     * with the same intent so it receives the extras.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        waitFor(300) { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * Picks the first laid-out row whose TextView with the given id shows exactly that name. first
     * throws NoSuchElementException when no row matches.
     */
    private fun row(list: RecyclerView, id: Int, name: String) = laidOut(list).children.first { it.findViewById<TextView>(id).text == name }

    /**
     * Depth-first search that returns the first EditText found, or null when there is none.
     */
    private fun editText(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { editText(it) }

    /** The edit screen's Done brings back the document it came from (screens above it closed), which reloads. */
    private fun doneBackToDocument(edit: ImageEditActivity, doc: ActivityController<DocumentActivity>) {
        edit.findViewById<View>(R.id.btn_done).performClick()
        var next: Intent? = null
        waitFor(300) { next = shadowOf(edit).nextStartedActivity; next != null }
        // The intent must carry FLAG_ACTIVITY_CLEAR_TOP. Delivering it through newIntent to the
        // existing controller mirrors how clear-top reaches a running activity.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        doc.newIntent(next)
    }

    @Test
    fun deleteTwoSelectedPagesThenRename() {
        val dir = doc("a", 3)
        val a = open(dir).get()
        // A long click on tile 0 (p1) starts selection, and a click on tile 1 (p2) adds to it. The
        // bottom bar's fifth child then deletes, and the dialog's positive button confirms.
        grid(a).getChildAt(0).performLongClick()
        grid(a).getChildAt(1).performClick()
        a.bottomBar.getChildAt(4).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid(a).adapter!!.itemCount == 2 }
        // Of p1 to p3, only p3 is left. The adapter holds one item more than there are pages, as
        // in addedPageShowsInDocument, where two pages give three items.
        assertEquals(listOf("p3.jpg"), dir.list()!!.filter { it.endsWith(".jpg") })
        assertEquals(2, grid(a).adapter!!.itemCount)
        val toolbar = a.findViewById<NavEditToolbar>(R.id.toolbar)
        // The first pass renames the folder to "b". The second submits an empty name, and the
        // checks below show the folder and title both stay "b".
        for (name in listOf("b", "")) {
            toolbar.getChildAt(1).performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            editText(d.window!!.decorView)!!.setText(name)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(File(dir.parentFile, "b/p3.jpg").exists())
        assertFalse(dir.exists())
        assertEquals("b", toolbar.getTitle())
    }

    @Test
    fun shareZipHoldsOnlyCheckedPages() {
        val dir = doc("s", 3)
        val a = open(dir).get()
        // Opens the share sheet. Clicking its row 1, which is p2, leaves that page out of the zip,
        // so only the other two are expected.
        a.bottomBar.getChildAt(1).performClick()
        val d = ShadowDialog.getLatestDialog()
        laidOut(d.findViewById<RecyclerView>(R.id.recycler)).getChildAt(1).performClick()
        d.findViewById<View>(R.id.share_to_more).performClick()
        waitFor { shadowOf(a).nextStartedActivity != null }
        // The zip is named after the folder and written inside it, with entries in page order.
        assertEquals(listOf("p1.jpg", "p3.jpg"), ZipFile(File(dir, "s.zip")).use { z -> z.entries().toList().map { it.name } })
    }

    @Test
    fun searchFindsByNameAndMoveIntoFolder() {
        doc("report", 1)
        val work = File(FileFactory.getRootPath(), "work").apply { mkdirs() }
        // The home screen opens on tab 0, whose file_list is used later for the move.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("SHOW_TAB", 0)).setup().get()
        home.findViewById<View>(R.id.file_search).performClick()
        val search = follow(home, DocSearchActivity::class.java)
        // "rep" matches the start of "report", and opening the hit passes the document's folder
        // path under KEY_DIR_PATH.
        search.findViewById<EditText>(R.id.document_search_edit).setText("rep")
        row(search.findViewById(R.id.document_search_result), R.id.doc_list_name, "report").performClick()
        assertEquals(File(work.parentFile, "report").path, shadowOf(search).nextStartedActivity.getStringExtra("KEY_DIR_PATH"))
        // A query with no match must show the empty-result view.
        search.findViewById<EditText>(R.id.document_search_edit).setText("zzz")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.document_search_no_data).visibility)

        row(home.findViewById(R.id.file_list), R.id.file_name, "report").performLongClick()
        val move = follow(home, XmbDocumentMoveActivity::class.java)
        // The move list starts with one row, the "work" folder. Opening the empty "work" folder
        // leaves no rows, and moving then targets it.
        waitFor { laidOut(move.findViewById<RecyclerView>(R.id.rv_document_list)).childCount == 1 }
        row(move.findViewById(R.id.rv_document_list), R.id.doc_list_name, "work").performClick()
        waitFor { laidOut(move.findViewById<RecyclerView>(R.id.rv_document_list)).childCount == 0 }
        move.findViewById<View>(R.id.tv_move).performClick()
        waitFor { move.isFinishing }
        assertTrue(File(work, "report/p1.jpg").exists())
        // Success is reported to the caller through the result extra "is_move_success".
        assertTrue(shadowOf(move).resultIntent.getBooleanExtra("is_move_success", false))
    }

    @Test
    fun addedPageShowsInDocument() {
        // Camera permission is granted before the capture screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val dir = doc("add", 1)
        val doc = open(dir)
        doc.get().findViewById<View>(R.id.take_photo).performClick()
        val camera = follow(doc.get(), CameraCaptureActivity::class.java)
        // Waits until CameraHolder holds an opened camera, before the shutter is pressed.
        waitFor { CameraHolder.getCamera() != null }
        camera.findViewById<View>(R.id.btn_take).performClick()
        // The scene counter reads "1" once the shot is stored.
        waitFor { camera.findViewById<TextView>(R.id.tv_scene_count).text.toString() == "1" }
        camera.findViewById<View>(R.id.iv_scene_thumb).performClick()
        val crop = follow(camera, ImageCropActivity::class.java)
        // Crop's Done is pressed only after its adapter has a current view.
        waitFor { crop.adapter.getCurrentView() != null }
        crop.findViewById<View>(R.id.btn_done).performClick()
        val edit = follow(crop, ImageEditActivity::class.java)
        waitFor { edit.findViewById<View>(R.id.image_item) != null }
        doneBackToDocument(edit, doc)
        // Two JPEG files now exist, the original p1 and the added page, and the grid shows three
        // items.
        assertEquals(2, dir.list()!!.count { it.endsWith(".jpg") })
        assertEquals(3, grid(doc.get()).adapter!!.itemCount)
    }

    /**
     * A page of text, 600 x 900, the whole picture (no desk around it): a title across the top and
     * short list items down the left, dark red on pink, so the extreme edge points make no page.
     */
    private fun textPage(file: File) = file.outputStream().use {
        // Pink (255, 200, 200) fills the whole 600 x 900 picture. The ink is dark red (120, 0, 0).
        val bmp = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(255, 200, 200)) }
        val ink = Paint().apply { color = Color.rgb(120, 0, 0) }
        // The title bar spans x 20 to 580 and y 20 to 40. The list marks sit at y = 80, 120, …
        // 840, which makes 20 marks, each 60 x 12 at the left edge.
        Canvas(bmp).apply { drawRect(20f, 20f, 580f, 40f, ink); for (y in 80..840 step 40) drawRect(20f, y.toFloat(), 80f, y + 12f, ink) }
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /** The picture that the document's tile at position shows, once loaded. */
    private fun tile(doc: Activity, position: Int): Bitmap {
        var bmp: Bitmap? = null
        // Polls until the tile's ImageView holds a BitmapDrawable, because the picture arrives
        // after the tile is laid out.
        waitFor { bmp = (grid(doc).getChildAt(position).findViewById<ImageView>(R.id.doc_image).drawable as? BitmapDrawable)?.bitmap; bmp != null }
        return bmp!!
    }

    /**
     * True only when red, green and blue are equal. Pink (255, 200, 200) fails, so a grey centre
     * shows that the black and white filter was applied.
     */
    private fun isGrey(c: Int) = Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c)

    /**
     * For the 600 x 900 page this is pixel (300, 450).
     */
    private fun centre(b: Bitmap) = b.getPixel(b.width / 2, b.height / 2)

    @Test
    fun pageEditedFromPreviewReplacesPageInItsPlace() {
        val dir = doc("e", 2)
        // The text page overwrites p1. setLastModified runs after writing, because writing resets
        // the time, and keeping 1,000,000 ms leaves p1 first.
        File(dir, "p1.jpg").apply { textPage(this); setLastModified(1_000_000L) }
        val doc = open(dir)
        // Before any edit, the first tile's centre is pink, not grey.
        assertFalse(isGrey(centre(tile(doc.get(), 0))))
        // Black and white (4), then a second edit with the original filter (0) keeps the first.
        for (filter in listOf(4, 0)) {
            grid(doc.get()).getChildAt(0).performClick()
            val preview = follow(doc.get(), ImagePreviewActivity::class.java)
            // The preview's first bottom-bar action opens crop for that page.
            preview.findViewById<LinearLayout>(R.id.bottom_bar).getChildAt(0).performClick()
            val crop = follow(preview, ImageCropActivity::class.java)
            waitFor { crop.adapter.getCurrentView() != null }
            crop.findViewById<View>(R.id.btn_done).performClick()
            val edit = follow(crop, ImageEditActivity::class.java)
            waitFor { edit.findViewById<View>(R.id.image_item) != null }
            // filter selects a child of the filter list by position, and its item view is what
            // takes the click.
            laidOut(edit.findViewById<RecyclerView>(R.id.filterContainer)).getChildAt(filter).findViewById<View>(R.id.item).performClick()
            doneBackToDocument(edit, doc)
            val page = BitmapFactory.decodeFile(File(dir, "p1.jpg").path)
            // The saved page may be up to 10 pixels smaller than 600 x 900 in each direction, but
            // no larger.
            assertTrue("${page.width}x${page.height}", page.width in 590..600 && page.height in 890..900)
            assertTrue(Integer.toHexString(page.getPixel(300, 450)), isGrey(page.getPixel(300, 450)))
        }
        // Both the reloaded document and a freshly opened one must show a grey tile, so the edit
        // persists beyond the first screen's state.
        for (shown in listOf(doc.get(), open(dir).get())) {
            val c = centre(tile(shown, 0))
            assertTrue(Integer.toHexString(c), isGrey(c))
        }
    }
}
