/*
 * Builds PDFs from page images and opens them. previewPdf runs createPdf on the IO dispatcher,
 * then switches to Main and hands the file to the document-conversion service found by route.
 * createPdf gives each decodable image its own page. pageSize picks each page's box from PdfPrefs
 * codes. createPdf then reads the margin, page-number and password settings under the same key
 * before saving.
 */
package com.ixvafen.scanner.pdf.manager

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.pdf.activity.SignatureEditActivity
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.scanner.router.interfaces.IPdfService
import app.core.AppContext
import app.core.PdfPrefs
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** PDF export: page images to a PDF in the document folder (with its settings), shown in the document viewer. */
@Route(path = "/pdf/PdfService")
class PdfServiceImpl : IPdfService {

    override fun init(context: Context?) {
    }

    override fun previewPdf(context: Context, uriPaths: List<String>, pdfFolderPath: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // The file is named after its folder. For example, folder /docs/Trip gives
            // /docs/Trip/Trip.pdf, and its settings key becomes /docs/Trip/Trip.
            val pdf = createPdf(uriPaths, File(pdfFolderPath, File(pdfFolderPath).name + ".pdf"))
            withContext(Dispatchers.Main) {
                (ARouter.getInstance().build("/doc_convert/DocConvertService").navigation() as IDocConvertService)
                    .openDocument(context, pdf.absolutePath, null)
            }
        }
    }

    override fun startTablePdf(activity: Activity, imagePaths: ArrayList<String>, presentPath: String, requestCode: Int, prePage: String) {
        SignatureEditActivity.start(activity, imagePaths, presentPath, requestCode, prePage)
    }

    /**
     * One page per image, the image fitted and centred, with the PDF's settings (PdfPrefs, keyed by
     * the PDF's folder and name): page size and orientation, a 20 pt margin, page numbers at the
     * bottom and a password.
     */
    fun createPdf(imagePaths: List<String>, out: File): File {
        // Every PdfPrefs lookup below uses the output path without its extension. For example,
        // /a/b/Scan.pdf gives /a/b/Scan.
        val key = File(out.parent, out.nameWithoutExtension).path
        // pdfbox-android needs its resource loader initialised before documents and fonts are
        // used.
        PDFBoxResourceLoader.init(AppContext.get())
        // use closes the document even when drawing or saving throws.
        PDDocument().use { document ->
            for (path in imagePaths) {
                // An image that cannot be decoded gets no page, so page numbers count only the
                // pages that were drawn.
                val bitmap = BitmapFactory.decodeFile(path) ?: continue
                val box = pageSize(key, bitmap.width.toFloat(), bitmap.height.toFloat())
                val page = PDPage(box)
                document.addPage(page)
                val image = JPEGFactory.createFromImage(document, bitmap)
                val margin = if (PdfPrefs.isMarginEnabled(key)) 20f else 0f
                // The smaller ratio fits the whole image inside the margins and keeps its aspect.
                // For example, on A4 (about 595 x 842 pt) with a 20 pt margin, a 1000 x 2000 image
                // gives min(0.555, 0.401) = 0.401. That makes it 401 x 802, drawn at x = 97, y =
                // 20. Images smaller than the area are scaled up.
                val scale = minOf((box.width - 2 * margin) / bitmap.width, (box.height - 2 * margin) / bitmap.height)
                val w = bitmap.width * scale
                val h = bitmap.height * scale
                PDPageContentStream(document, page).use {
                    it.drawImage(image, (box.width - w) / 2, (box.height - h) / 2, w, h)
                    val num = PdfPrefs.getPageNum(key)
                    if (num != 2000) {
                        // The page was already added, so the count is this page's 1-based number.
                        val label = document.numberOfPages.toString()
                        // Type 1 glyph widths are in thousandths of the font size. For example,
                        // "12" in Helvetica at 10 pt is 1112 / 1000 * 10 = 11.12 pt.
                        val textWidth = PDType1Font.HELVETICA.getStringWidth(label) / 1000 * 10
                        // 2001 puts the number 24 pt from the left edge and 2002 centres it. Any
                        // other code puts it 24 pt from the right edge. The baseline is 8 pt above
                        // the bottom in every case.
                        val x = when (num) { 2001 -> 24f; 2002 -> (box.width - textWidth) / 2; else -> box.width - 24f - textWidth }
                        it.beginText(); it.setFont(PDType1Font.HELVETICA, 10f); it.newLineAtOffset(x, 8f); it.showText(label); it.endText()
                    }
                }
                // The image has already been built from the bitmap, so the bitmap is not used
                // again.
                bitmap.recycle()
            }
            // A null or empty password leaves the file unencrypted. Otherwise the same string
            // becomes both the owner and user password, with default permissions and a 128-bit
            // key.
            PdfPrefs.getPassword(key)?.takeIf { it.isNotEmpty() }?.let {
                document.protect(StandardProtectionPolicy(it, it, AccessPermission()).apply { encryptionKeyLength = 128 })
            }
            // Missing parent folders are created before saving.
            out.parentFile?.mkdirs()
            document.save(out)
        }
        return out
    }

    /** The page for an image of w x h: the size chosen (or the image's own), turned as chosen. */
    private fun pageSize(key: String, w: Float, h: Float): PDRectangle {
        // Points per millimetre: 72 pt per inch over 25.4 mm per inch, about 2.835.
        val mm = 72f / 25.4f
        val size = when (PdfPrefs.getPageSize(key)) {
            3001 -> PDRectangle.A3
            3002 -> PDRectangle.A4
            3003 -> PDRectangle.A5
            // These three sizes are given in millimetres. For example, 176 mm comes to about 498.9
            // pt.
            3004 -> PDRectangle(353 * mm, 500 * mm)
            3005 -> PDRectangle(250 * mm, 353 * mm)
            3006 -> PDRectangle(176 * mm, 250 * mm)
            else -> PDRectangle(w, h)
        }
        // 4001 forces portrait and 4002 landscape. Any other code follows the image's shape, and a
        // square image counts as portrait.
        val landscape = when (PdfPrefs.getOrientation(key)) { 4001 -> false; 4002 -> true; else -> w > h }
        val long = maxOf(size.width, size.height)
        val short = minOf(size.width, size.height)
        // The chosen size's sides are reordered to fit the orientation. For example, A4 turned
        // landscape becomes about 842 x 595.
        return if (landscape) PDRectangle(long, short) else PDRectangle(short, long)
    }
}
