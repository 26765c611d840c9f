package com.ixvafen.scanner.pdf.manager

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.pdf.activity.SignatureEditActivity
import com.ixvafen.scanner.router.interfaces.IDocConvertService
import com.ixvafen.scanner.router.interfaces.IPdfService
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** PDF export: page images to an A4 PDF in the document folder, shown in the document viewer. */
@Route(path = "/pdf/PdfService")
class PdfServiceImpl : IPdfService {

    override fun init(context: Context?) {
    }

    override fun previewPdf(context: Context, uriPaths: List<String>, pdfFolderPath: String) {
        CoroutineScope(Dispatchers.IO).launch {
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

    /** One A4 page (595 x 842 pt) per image, the image fitted and centred with a 20 pt margin. */
    fun createPdf(imagePaths: List<String>, out: File): File {
        PDDocument().use { document ->
            for (path in imagePaths) {
                val bitmap = BitmapFactory.decodeFile(path) ?: continue
                val page = PDPage(PDRectangle.A4)
                document.addPage(page)
                val image = JPEGFactory.createFromImage(document, bitmap)
                val box = page.mediaBox
                val scale = minOf((box.width - 40) / bitmap.width, (box.height - 40) / bitmap.height)
                val w = bitmap.width * scale
                val h = bitmap.height * scale
                PDPageContentStream(document, page).use { it.drawImage(image, (box.width - w) / 2, (box.height - h) / 2, w, h) }
                bitmap.recycle()
            }
            out.parentFile?.mkdirs()
            document.save(out)
        }
        return out
    }
}
