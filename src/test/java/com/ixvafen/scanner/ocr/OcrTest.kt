/*
 * Robolectric tests of the OCR flow. One test draws text on a blank page, runs it through
 * IOcrService.recognize and checks both the .txt written next to the page and the text shown by
 * OcrResultEditActivity. The other tests open that screen directly with prepared OcrResult values
 * through exportFrom, tap an export button, and inspect the files and share intent produced.
 */
package com.ixvafen.scanner.ocr

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import app.core.FileFactory
import app.core.OcrResult
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.ocr.activity.OcrResultEditActivity
import com.ixvafen.scanner.router.interfaces.IOcrService
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** OCR of a generated page through IOcrService: the text is written beside the page and fills the result screen. */
@RunWith(RobolectricTestRunner::class)
class OcrTest : AppTestBase() {

    @Test
    fun recognisedPageFillsResultScreen() {
        val app = RuntimeEnvironment.getApplication()
        val page = File(app.cacheDir, "page.png")
        val bmp = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Black 90-pixel text on white, with its baseline at y 180 inside the 300-pixel height.
        // The checks upper-case the result and look only for SCANNER, so letter case and the other
        // word may vary.
        Canvas(bmp).drawText("HELLO SCANNER", 40f, 180f, Paint().apply { textSize = 90f; color = Color.BLACK; isAntiAlias = true })
        page.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ARouter.getInstance().navigation(IOcrService::class.java)
        service.recognize(caller, listOf(page.path), app.cacheDir.path)
        // The recogniser is expected to write page.png's text to page.txt in the output directory
        // passed above.
        val sidecar = File(app.cacheDir, "page.txt")
        waitFor(750) { shadowOf(caller).peekNextStartedActivity() != null }

        assertTrue(sidecar.readText().uppercase().contains("SCANNER"))
        // peekNextStartedActivity in the wait left the intent in place; nextStartedActivity now
        // takes it.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(OcrResultEditActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(OcrResultEditActivity::class.java, intent).setup().get()
        assertTrue(screen.findViewById<EditText>(R.id.ocr_result_edit).text.toString().uppercase().contains("SCANNER"))
    }

    /** The result screen of a document's pages, VIP, with the export sheet's button tapped. */
    private fun exportFrom(pages: List<File>, rootPath: String, button: Int): Activity {
        setVip(true)
        // The third argument is the text that the Word test later looks for among the document's
        // paragraphs.
        val results = ArrayList(pages.map { OcrResult(it.path, null, "TEXT OF " + it.name) })
        val intent = Intent(RuntimeEnvironment.getApplication(), OcrResultEditActivity::class.java)
            .putExtra("ocr_result", results).putExtra("root_path", rootPath)
        val screen = Robolectric.buildActivity(OcrResultEditActivity::class.java, intent).setup().get()
        screen.findViewById<View>(R.id.tv_ocr_export).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        // Each export checked here starts an activity (in the Word test, a chooser wrapping the
        // share intent), and that is what the wait looks for.
        waitFor(300) { shadowOf(screen).peekNextStartedActivity() != null }
        return screen
    }

    @Test
    fun exportAndSaveKeepTheDocumentPages() {
        val doc = File(FileFactory.createDocDir())
        // Each page holds a short text instead of image data, and the check below needs that text
        // to still start with "page" after the export.
        val pages = (1..2).map { File(doc, "page$it.jpg").apply { writeText("page $it") } }
        File(doc, "origin").mkdirs(); pages.forEach { it.copyTo(File(doc, "origin/" + it.name)) }
        val screen = exportFrom(pages, doc.path, R.id.export_txt)
        // Three .txt files are expected in the document folder after a text export of two pages.
        assertEquals(3, doc.listFiles()!!.count { it.extension == "txt" })
        assertTrue(pages.all { it.readText().startsWith("page") })

        screen.findViewById<View>(R.id.btnSave).performClick()
        waitFor(300) { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // Saving must finish the screen and leave each page and its origin/ copy in place.
        assertTrue(pages.all { it.exists() && File(doc, "origin/" + it.name).exists() })
    }

    @Test
    fun wordExportIsAWordDocument() {
        val page = File(RuntimeEnvironment.getApplication().cacheDir, "page.jpg").apply { writeText("page") }
        val screen = exportFrom(listOf(page), "", R.id.export_word)
        // The started activity is a chooser whose EXTRA_INTENT holds the actual share intent.
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", share.type)
        // single throws unless exactly one .docx exists anywhere under the root path.
        val word = File(FileFactory.getRootPath()).walk().single { it.extension == "docx" }
        word.inputStream().use { assertTrue(XWPFDocument(it).paragraphs.any { p -> p.text == "TEXT OF page.jpg" }) }
    }
}
