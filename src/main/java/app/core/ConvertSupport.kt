package app.core

import android.graphics.Bitmap
import com.ixvafen.scanner.model.FileBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The conversions of the hub, as reported in the stats. */
enum class ConversionType(val value: String) {
    PDF2WORD("PDF2Word"), PDF2PPT("PDF2PPT"), PDF2JPG("PDF2JPG"), JPG2PDF("JPG2PDF"), WORD2PDF("Word2PDF"), PPT2PDF("PPT2PDF")
}

/** One entry of the conversion hub's grids. */
data class ConvertItem(val title: String, val iconRes: Int)

/** Converts files through the conversion service (ConvertEngine) into the output folder. */
object FileConverter {

    /**
     * Converts one file into the output folder (a table, "form", into the table folder); the
     * result is reported through the callback.
     */
    suspend fun convert(fileBean: FileBean, target: String, callback: ConvertCallback) {
        withContext(Dispatchers.Main) { callback.onDownloadStart() }
        val outDir = if (target == "form") FileFactory.getWorkDir() else FileFactory.getOutputDir()
        val result = withContext(Dispatchers.IO) {
            ConvertEngine.convert(File(fileBean.filePath), target, File(outDir)) { p -> android.os.Handler(android.os.Looper.getMainLooper()).post { callback.onDownloadProgress(p) } }
        }
        withContext(Dispatchers.Main) { if (result != null) callback.onDownloadSuccess(result) else callback.onDownloadFail() }
    }
}

interface ConvertView {
    fun updateProgress(progress: Double)
    fun onConvertFinished(saveFilePath: String, isSuccess: Boolean)
}

/** Runs a conversion for a screen and reports progress and the result to it on the main thread. */
class ConvertPresenter(private val view: ConvertView) {
    private val scope = CoroutineScope(Dispatchers.Main)

    fun convertFile(fileBean: FileBean, type: String) = run(File(FileFactory.getOutputDir(), fileBean.fileName).path) {
        ConvertEngine.convert(File(fileBean.filePath), type, File(FileFactory.getOutputDir()), it)
    }

    /** Page images of a document to one PDF named after the document folder; other types fail. */
    fun convertImages(paths: List<String>, dirPath: String, type: String) {
        val out = File(FileFactory.getOutputDir(), File(dirPath).name + "." + type)
        run(out.path) { progress ->
            if (type != "pdf") null
            else ConvertEngine.imagesToPdf(paths.size, out) { i -> progress(100 * i / paths.size); BitmapUtils.load(paths[i], 2000)!! }
        }
    }

    private fun run(failPath: String, work: ((Int) -> Unit) -> File?) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { work { p -> scope.launch { view.updateProgress(p.toDouble()) } } }.getOrNull()
            }
            view.updateProgress(100.0)
            view.onConvertFinished(result?.path ?: failPath, result != null)
        }
    }

    fun release() = scope.cancel()
}

/** The processing screen releases it when a conversion ends; it holds nothing. */
class ProcessingState {
    fun release() {}

    companion object {
        @JvmStatic val instance = ProcessingState()
    }
}

/** Pages given as bitmaps to a PDF in the output folder. */
object PageExporter {
    suspend fun export(source: PageSource, pageCount: Int, bitmapProvider: (Int) -> Bitmap): String = withContext(Dispatchers.IO) {
        ConvertEngine.imagesToPdf(pageCount, File(FileFactory.getOutputDir(), "export_${System.currentTimeMillis()}.pdf"), bitmapProvider).path
    }
}

object TextFileWriter {
    fun write(content: String, filePath: String): String = File(filePath).also { it.parentFile?.mkdirs(); it.writeText(content) }.path
}

/** The file extensions of a picker/convert type. */
object FileTypes {
    @JvmStatic
    fun extensionsOf(type: String): List<String> = when (type) {
        "pdf" -> listOf("pdf")
        "word" -> listOf("doc", "docx")
        "ppt" -> listOf("ppt", "pptx")
        "image" -> listOf("jpg", "jpeg", "png")
        else -> emptyList()
    }
}

/** Converts a file into a document: page images in outPath. An empty list when it fails. */
object DocConverter {
    interface ProgressListener { fun onProgress(progress: Double) }

    fun convert(srcPath: String, outPath: String, listener: ProgressListener, context: kotlin.coroutines.CoroutineContext): List<String> {
        val src = File(srcPath)
        val out = File(outPath).apply { mkdirs() }
        val pages = when (src.extension.lowercase()) {
            "pdf" -> ConvertEngine.pdfToImages(src, out)
            "jpg", "jpeg", "png" -> listOf(File(out, src.name).also { src.copyTo(it, true) })
            else -> ConvertEngine.readText(src)?.let { text ->
                ConvertEngine.textPages(text).mapIndexed { i, page ->
                    File(out, "${src.nameWithoutExtension}_${i + 1}.jpg").also { f -> f.outputStream().use { page.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
                }
            } ?: emptyList()
        }
        listener.onProgress(100.0)
        return pages.map { it.path }
    }
}
