/*
 * Robolectric test of PDF export. It writes two grey 300x400 JPEG pages and stores page-size code
 * 3003 and a password for the document in PdfPrefs. It then calls createPdf on the service found
 * through ARouter and opens the result with PDFBox using that password.
 */
package com.ixvafen.scanner.pdf

import android.graphics.Bitmap
import android.graphics.Color
import app.core.PdfPrefs
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.pdf.manager.PdfServiceImpl
import com.ixvafen.scanner.router.interfaces.IPdfService
import com.tom_roush.pdfbox.pdmodel.PDDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** PDF export through IPdfService writes a valid PDF with the document's settings: A5 pages and a password. */
@RunWith(RobolectricTestRunner::class)
class PdfExportTest : AppTestBase() {

    @Test
    fun exportAppliesSettings() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "doc").apply { mkdirs() }
        val pages = (1..2).map { i ->
            File(dir, "$i.jpg").apply { outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) } }.path
        }
        // Settings are stored under dir/doc, which is the output PDF's path without its .pdf
        // extension.
        val key = File(dir, "doc").path
        PdfPrefs.setPageSize(key, 3003)
        PdfPrefs.setPassword(key, "1234")

        val service = ARouter.getInstance().navigation(IPdfService::class.java) as PdfServiceImpl
        val pdf = service.createPdf(pages, File(dir, "doc.pdf"))

        PDDocument.load(pdf, "1234").use { doc ->
            assertTrue(doc.isEncrypted)
            assertEquals(2, doc.numberOfPages)
            // A5 is 148 x 210 mm. At 72 points per inch that is about 419.5 x 595.3 points, within
            // the 1-point tolerance of 420 x 595.
            assertEquals(420f, doc.getPage(0).mediaBox.width, 1f)
            assertEquals(595f, doc.getPage(0).mediaBox.height, 1f)
        }
    }
}
