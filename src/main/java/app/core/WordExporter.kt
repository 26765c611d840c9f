package app.core

import java.io.File
import org.apache.poi.xwpf.usermodel.XWPFDocument

/** Exports the text as a Word (.docx) document, one paragraph per line. */
class WordExporter : Exporter("docx") {
    override suspend fun writeFile(content: String, filePath: String) = XWPFDocument().use { doc ->
        content.lines().forEach { doc.createParagraph().createRun().setText(it) }
        File(filePath).outputStream().use { doc.write(it) }
    }
}
