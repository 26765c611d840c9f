/*
 * Drives the document-conversion screens end to end under Robolectric. Word files are written with
 * Apache POI and handed to the picker, converter, importer, viewer and result activities through
 * intents. Outcomes are checked on disk, in the intents those activities start, and in the dialogs
 * they show. Each activity is built with Robolectric.buildActivity(...).setup(), and background
 * work is awaited by polling with waitFor before anything is asserted. The shared helpers are
 * docx, which makes the input file, and texts, which flattens a view tree into its strings so
 * dialogs and screens can be checked by content.
 */
package com.ixvafen.scanner.docconvert

import android.Manifest
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import app.core.FileFactory
import app.core.UriPathResolver
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.scanner.router.interfaces.IPrivacyService
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Picking a Word file and converting it writes a PDF; the viewer waits while the reader's licence is refused; an import makes document pages; the record lists the converted files and asks before deleting them; one failed file of two is reported. */
@RunWith(RobolectricTestRunner::class)
class DocConvertTest : AppTestBase() {

    /**
     * A property with a getter, so every use fetches the application of the running test rather
     * than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Always names the file report.docx, so two calls on the same directory overwrite one file.
     * mkdirs runs first so a fresh directory, such as the external root, can be written to; also
     * returns the File itself.
     */
    private fun docx(dir: File, text: String) = File(dir, "report.docx").also { f ->
        dir.mkdirs()
        // One paragraph holding the text. The output stream and the document are both closed by
        // use, so the file is complete on disk before any activity reads it.
        XWPFDocument().use { doc -> doc.createParagraph().createRun().setText(text); f.outputStream().use { doc.write(it) } }
    }

    /**
     * Walks the tree depth-first. A TextView, and any subclass such as Button or EditText, gives
     * its own text; a ViewGroup joins its children's results in child order; any other view gives
     * nothing. For example, a layout holding a TextView "A" and an ImageView yields ["A"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pickWordFileAndConvertToPdf() {
        // The three media-read permissions are granted before the picker starts, so any permission
        // check it makes during setup passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        // The Word file goes under a Robolectric external directory, and that directory's path is
        // what the picker is told to list.
        val root = org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        docx(root, "Quarterly report")
        val picker = Robolectric.buildActivity(SelectFileActivity::class.java,
            SelectFileActivity.createIntent(app, root.path, "word", true, 10, 0, "Word2PDF")).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerview)
        // Waits for both adapter items and laid-out children, because clicking getChildAt(0) needs
        // a bound row view, not just data.
        waitFor { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        list.getChildAt(0).performClick()
        picker.findViewById<View>(R.id.confirm).performClick()
        // Confirming sets the picker's result intent. The picked FileBean's fileName is the base
        // name without extension, so "report.docx" gives "report".
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra<FileBean>("select_file_list")!!
        assertEquals("report", picked.single().fileName)

        // The converter is given the picked list under "file_list" and the target "pdf". It
        // finishes itself after starting the next screen, which is why isFinishing is the wait
        // condition.
        val convert = Robolectric.buildActivity(DocConvertCloudProcessingActivity::class.java,
            Intent(app, DocConvertCloudProcessingActivity::class.java).putParcelableArrayListExtra("file_list", picked).putExtra("target", "pdf")).setup().get()
        waitFor { convert.isFinishing }
        val next = shadowOf(convert).nextStartedActivity
        assertEquals(ConvertResultActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("convert_result", false))
        val result = File(next.getStringExtra("file_path")!!)
        // The output keeps the source's base name with a pdf extension: report.docx becomes
        // report.pdf.
        assertEquals("report.pdf", result.name)
        assertTrue(result.length() > 0)
        // PDFBox on Android must initialise its resources before PDDocument.load. One page is
        // expected because the source holds a single short paragraph.
        PDFBoxResourceLoader.init(app)
        PDDocument.load(result).use { assertEquals(1, it.numberOfPages) }
    }

    @Test
    fun oneFailedFileIsReportedBesideTheConvertedOne() {
        // Plain text under a .docx name. Converting it fails, while the real document beside it
        // converts.
        val broken = File(app.filesDir, "broken.docx").apply { writeText("not a document") }
        // The good file comes first and the broken one second. Each FileBean is built from the
        // path, the base name, the size, 0 and "docx".
        val picked = arrayListOf(docx(app.filesDir, "Good text"), broken).mapTo(ArrayList()) { FileBean(false, it.path, it.nameWithoutExtension, it.length(), 0L, "docx") }
        val convert = Robolectric.buildActivity(DocConvertCloudProcessingActivity::class.java,
            Intent(app, DocConvertCloudProcessingActivity::class.java).putParcelableArrayListExtra("file_list", picked).putExtra("target", "pdf")).setup().get()
        // Uses a larger limit than the default wait, because two files are processed in turn.
        waitFor(300) { convert.isFinishing }
        // The result screen is built from the intent the converter actually started, so it shows
        // exactly what the converter passed on.
        val result = Robolectric.buildActivity(ConvertResultActivity::class.java, shadowOf(convert).nextStartedActivity).setup().get()
        assertEquals("report.pdf", result.findViewById<TextView>(R.id.tv_doc_name).text.toString())
        // Only dialogs still showing are searched. The expected text is the failure notice
        // formatted with a count of 1, for the one broken file.
        val shown = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.convert_failed_notice_message, 1)))
    }

    @Test
    fun viewerWaitsWhileTheReaderLicenceIsRefused() {
        // The privacy service's agreed flag is set before the hub opens the document.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        (ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService).setAgreed(true)
        val file = docx(app.filesDir, "Hello viewer")
        val hub = Robolectric.buildActivity(DocConvertMainActivity::class.java).setup().get()
        // openDocument only starts an activity from the hub. The test takes that started intent
        // and builds the viewer from it.
        ARouter.getInstance().navigation(IDocConvertService::class.java).openDocument(hub, file.path)
        val intent = shadowOf(hub).nextStartedActivity
        val viewer = Robolectric.buildActivity(DocumentViewerActivity::class.java, intent).setup().get()
        // Waits until some dialog is showing. The assertion below then checks that the document's
        // text never reached wordReadView.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts(viewer.wordReadView).none { it.contains("Hello viewer") })
    }

    /** A file opened from another app is copied into the cache; a copy cut short by a read error gives no path. */
    @Test
    fun openedFileCutShortByAReadErrorGivesNoPath() {
        // Yields 100 bytes of 'a', then throws IOException on the 101st read, so the copy fails
        // partway through rather than at the start.
        val source = object : java.io.InputStream() {
            var left = 100
            override fun read(): Int = if (left-- > 0) 'a'.code else throw java.io.IOException("connection reset")
        }
        // A partial copy must give null, not a path to the truncated file.
        assertEquals(null, UriPathResolver.copyStreamToCache(source, "opened.pdf"))
    }

    @Test
    fun importTurnsFileIntoDocumentPages() {
        val file = docx(app.filesDir, "Imported text")
        // The FileBean's name "report" is what the importer names its page folder after, as the
        // parent-directory check below shows.
        val picked = arrayListOf(FileBean(false, file.path, "report", file.length(), 0L, "docx"))
        val import = Robolectric.buildActivity(DocImportActivity::class.java,
            Intent(app, DocImportActivity::class.java).putParcelableArrayListExtra("select_file_list", picked)).setup().get()
        waitFor { import.isFinishing }
        val next = shadowOf(import).nextStartedActivity
        assertEquals(ImportResultActivity::class.java.name, next.component!!.className)
        val page = File(next.getStringExtra("imagePath")!!)
        // Pages land in a subfolder of the import directory named after the FileBean, and decoding
        // the file must give a real image.
        assertEquals(File(FileFactory.getImportDir(), "report"), page.parentFile)
        assertTrue(android.graphics.BitmapFactory.decodeFile(page.path).height > 0)
    }

    @Test
    fun hubRecordListsConvertedFilesAndAsksBeforeDeletingThem() {
        // A file starting with the PDF header is written to the output directory before the hub is
        // created, so the record finds exactly one finished file.
        File(FileFactory.getOutputDir(), "done.pdf").writeText("%PDF-1.4")
        val hub = Robolectric.buildActivity(DocConvertMainActivity::class.java).setup().get()
        assertEquals(3, hub.findViewById<RecyclerView>(R.id.pdf2other_recyclerView).adapter!!.itemCount)
        hub.findViewById<View>(R.id.record).performClick()
        val record = Robolectric.buildActivity(DocConvertActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        // The tabs' custom views appear only after the record has loaded, so the test waits for
        // them before reading the label.
        waitFor { record.convertTabs.getTabAt(0)?.customView != null }
        // The first tab's label carries the count 1 in brackets, matching the single file written
        // above.
        assertEquals("已完成(1)", (record.convertTabs.getTabAt(0)!!.customView as TextView).text.toString())
        record.findViewById<View>(R.id.document_convert_title_select).performClick()
        val select = Robolectric.buildActivity(DocConvertActionActivity::class.java, shadowOf(record).nextStartedActivity).setup().get()
        select.findViewById<View>(R.id.tv_delete).performClick()
        val asked = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The confirmation is checked by two literal substrings: one must appear in its texts and
        // the other must not. The joined list of texts serves as the failure message.
        assertTrue(asked.toString(), asked.any { it.contains("删除") } && asked.none { it.contains("图片") })
    }

    @Test
    fun convertedPdfIsSharedAsPdf() {
        val pdf = File(FileFactory.getOutputDir(), "done.pdf").apply { writeText("%PDF-1.4") }
        val result = Robolectric.buildActivity(ConvertResultActivity::class.java,
            Intent(app, ConvertResultActivity::class.java).putExtra("file_path", pdf.path).putExtra("convert_result", true)).setup().get()
        result.findViewById<View>(R.id.btn_share).performClick()
        // The share action starts a chooser whose EXTRA_INTENT wraps the real share intent, and
        // that inner intent's MIME type is what gets checked.
        val chooser = shadowOf(result).nextStartedActivity
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }

    @Test
    fun conversionServiceCreatesTheChannelOfItsNotification() {
        // Creating the service alone, with no start command, must already register the
        // notification channel.
        Robolectric.buildService(NotificationService::class.java).create()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("Doc convert"))
    }

    @Test
    fun offlineViewerAsksOnceWhetherToLeave() {
        (ARouter.getInstance().build("/privacy/PrivacyService").navigation() as IPrivacyService).setAgreed(true)
        // A null active network makes the device look offline to the viewer.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val file = docx(app.filesDir, "Offline")
        val viewer = Robolectric.buildActivity(DocumentViewerActivity::class.java, Intent(app, DocumentViewerActivity::class.java).putExtra("filepath", file.path)).setup().get()
        val title = app.getString(R.string.exit_confirm_title)
        // Only this viewer's dialogs: an earlier test's viewer may still be waiting on the same looper.
        val asking = { ShadowDialog.getShownDialogs().count { it.isShowing && generateSequence(it.context) { c -> (c as? ContextWrapper)?.baseContext }.any { c -> c === viewer } && texts(it.window!!.decorView).contains(title) } }
        // The condition is expected never to hold, so the wait runs to its limit. This gives a
        // second dialog time to appear before the count is checked to be exactly 1.
        waitFor(200) { asking() > 1 }
        assertEquals(1, asking())
    }
}
