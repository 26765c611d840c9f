/*
 * Stands for the maker's cloud document-conversion service, run in-process: PDFBox (pdfbox-android)
 * reads, renders and writes PDFs, Apache POI reads and writes Word, PowerPoint and Excel files.
 * Office files are converted through their text (no layout engine is served).
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.text.PDFTextStripper
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File

object ConvertEngine {

    private fun pdf(file: File): PDDocument {
        PDFBoxResourceLoader.init(AppContext.get())
        return PDDocument.load(file)
    }

    /** The text of each page of a PDF. */
    fun pdfPages(file: File): List<String> = pdf(file).use { doc ->
        (1..doc.numberOfPages).map { n -> PDFTextStripper().apply { startPage = n; endPage = n }.getText(doc) }
    }

    /** Renders each page of a PDF to a JPEG in outDir; an empty list when it cannot be rendered. */
    fun pdfToImages(file: File, outDir: File): List<File> = try {
        outDir.mkdirs()
        pdf(file).use { doc ->
            val renderer = PDFRenderer(doc)
            (0 until doc.numberOfPages).map { i ->
                File(outDir, "${file.nameWithoutExtension}_${i + 1}.jpg").also { out ->
                    out.outputStream().use { renderer.renderImage(i, 1.5f).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
            }
        }
    } catch (e: Throwable) {
        Logger.log("ConvertEngine", "render ${file.name}: $e"); emptyList()
    }

    /** Plain text of a document, or null for a type this stand-in cannot read. */
    fun readText(file: File, ext: String = file.extension.lowercase()): String? = try {
        when (ext) {
            "txt" -> file.readText()
            "pdf" -> pdfPages(file).joinToString("\n")
            "docx" -> file.inputStream().use { XWPFWordExtractor(XWPFDocument(it)).text }
            "pptx" -> slideTexts(file).joinToString("\n\n")
            "xlsx" -> file.inputStream().use { input ->
                XSSFWorkbook(input).use { wb -> wb.flatMap { sheet -> sheet.map { row -> row.joinToString("\t") { it.toString() } } }.joinToString("\n") }
            }
            else -> null
        }
    } catch (e: Exception) {
        Logger.log("ConvertEngine", "read ${file.name}: $e"); null
    }

    private fun slideTexts(file: File): List<String> = file.inputStream().use { input ->
        XMLSlideShow(input).use { show -> show.slides.map { s -> s.shapes.filterIsInstance<org.apache.poi.xslf.usermodel.XSLFTextShape>().joinToString("\n") { it.text } } }
    }

    /** Writes page bitmaps into an A4 PDF, one page each. */
    fun imagesToPdf(count: Int, out: File, page: (Int) -> Bitmap): File {
        PDFBoxResourceLoader.init(AppContext.get())
        PDDocument().use { doc ->
            for (i in 0 until count) {
                val bitmap = page(i)
                val p = PDPage(PDRectangle.A4); doc.addPage(p)
                val scale = minOf(p.mediaBox.width / bitmap.width, p.mediaBox.height / bitmap.height)
                val w = bitmap.width * scale; val h = bitmap.height * scale
                PDPageContentStream(doc, p).use {
                    it.drawImage(JPEGFactory.createFromImage(doc, bitmap), (p.mediaBox.width - w) / 2, (p.mediaBox.height - h) / 2, w, h)
                }
            }
            out.parentFile?.mkdirs(); doc.save(out)
        }
        return out
    }

    /** Lays text out on white A4-shaped pages (595 x 842 at 2x). */
    fun textPages(text: String): List<Bitmap> {
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 24f; color = Color.BLACK }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, 1190 - 120).setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
        val pageHeight = 1684 - 120
        val pages = ArrayList<Bitmap>()
        var line = 0
        do {
            val bitmap = Bitmap.createBitmap(1190, 1684, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
            val top = if (layout.lineCount == 0) 0 else layout.getLineTop(line)
            var last = line
            while (last < layout.lineCount && layout.getLineBottom(last) - top <= pageHeight) last++
            canvas.save(); canvas.translate(60f, 60f - top); canvas.clipRect(0, top, 1190, top + pageHeight)
            layout.draw(canvas); canvas.restore()
            pages.add(bitmap)
            line = if (last == line) line + 1 else last
        } while (line < layout.lineCount)
        return pages
    }

    /**
     * Converts src to target (docx, pptx, image, pdf, form) into outDir and returns the
     * result: a file, or a folder of page images for "image"; null when it fails.
     */
    fun convert(src: File, target: String, outDir: File, progress: (Int) -> Unit): File? = try {
        outDir.mkdirs()
        val name = src.nameWithoutExtension
        progress(10)
        val result = when (target) {
            "docx" -> File(outDir, "$name.docx").also { out ->
                XWPFDocument().use { doc ->
                    pdfPages(src).forEachIndexed { i, page ->
                        if (i > 0) doc.createParagraph().isPageBreak = true
                        page.lines().forEach { doc.createParagraph().createRun().setText(it) }
                    }
                    out.outputStream().use { doc.write(it) }
                }
            }
            "pptx" -> File(outDir, "$name.pptx").also { out ->
                XMLSlideShow().use { show ->
                    pdfPages(src).forEach { page -> show.createSlide().createTextBox().apply { anchor = java.awt.geom.Rectangle2D.Double(20.0, 20.0, 680.0, 500.0); text = page } }
                    out.outputStream().use { show.write(it) }
                }
            }
            "image" -> File(outDir, name).takeIf { pdfToImages(src, it).isNotEmpty() }
            "pdf" -> readText(src)?.let { text -> textPages(text).let { pages -> imagesToPdf(pages.size, File(outDir, "$name.pdf")) { pages[it] } } }
            "form" -> File(outDir, "$name.xlsx").also { out ->
                XSSFWorkbook().use { wb ->
                    val sheet = wb.createSheet("Sheet1")
                    OcrEngine.recognize(src.path).lines().filter { it.isNotBlank() }.forEachIndexed { r, line ->
                        val row = sheet.createRow(r)
                        line.trim().split(Regex("\\s+|\\|")).filter { it.isNotEmpty() }.forEachIndexed { c, cell -> row.createCell(c).setCellValue(cell.trim()) }
                    }
                    out.outputStream().use { wb.write(it) }
                }
            }
            else -> null
        }
        progress(100)
        result
    } catch (e: Throwable) {
        Logger.log("ConvertEngine", "convert ${src.name} to $target: $e"); null
    }
}
