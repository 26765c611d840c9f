/*
 * Stands for the maker's cloud table recognition: the page is read with Debian's `tesseract`
 * (keeping the spaces between words, so column gaps stay) and written as an Excel sheet with Apache POI, one row per text line, cells split on
 * tabs or runs of two or more spaces.
 */
package app.core

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.File
import java.util.concurrent.TimeUnit

object TableEngine {

    /** Recognises the table on the image into out (.xlsx) and returns out. */
    fun recognize(imagePath: String, out: File): File {
        val rows = (read(imagePath, "chi_sim+eng") ?: read(imagePath, "eng") ?: "").lines().filter { it.isNotBlank() }
            .map { line -> line.trim().split(Regex("\t| {2,}")) }
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Sheet1")
            rows.forEachIndexed { r, cells ->
                val row = sheet.createRow(r)
                cells.forEachIndexed { c, text -> row.createCell(c).setCellValue(text) }
            }
            out.parentFile?.mkdirs()
            out.outputStream().use { wb.write(it) }
        }
        return out
    }

    private fun read(imagePath: String, languages: String): String? = try {
        val p = ProcessBuilder("tesseract", File(imagePath).absolutePath, "stdout", "-l", languages, "--psm", "6",
            "-c", "preserve_interword_spaces=1").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val text = p.inputStream.bufferedReader().readText()
        if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) text else null
    } catch (e: Exception) {
        null
    }
}
