/*
 * Runs a file conversion on screen: files and target arrive as extras, the work runs on the IO
 * dispatcher while progress is posted to the main thread, and the result screen then gets the
 * output path, success flag, shown file type and failure count. image2pdf merges all images into
 * one PDF; other targets convert each file separately.
 */
package com.ixvafen.scanner.docconvert

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.core.BaseActivity
import app.core.ConvertEngine
import app.core.EventName
import app.core.FileFactory
import app.core.PageName
import com.ixvafen.scanner.R
import com.ixvafen.scanner.model.FileBean
import com.online.widget.CircleProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Converts the picked files to the target (docx, pptx, image, pdf, image2pdf) through the
 * conversion service, showing the progress, and ends on ConvertResultActivity: one result file,
 * or the output folder when several files were converted.
 */
class DocConvertCloudProcessingActivity : BaseActivity() {

    override fun getEventName() = EventName.CONVERTING_EVENT.value
    override fun getPageName() = PageName.CONVERTING.value
    override fun isSwipeBackEnabled() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doc_convert_processing)
        val files = intent.getParcelableArrayListExtra<FileBean>("file_list") ?: arrayListOf()
        val target = intent.getStringExtra("target") ?: "pdf"
        val progressBar = findViewById<CircleProgressBar>(R.id.progress_bar)
        val progressText = findViewById<TextView>(R.id.tv_progress)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val first = files.firstOrNull()
        findViewById<TextView>(R.id.file_name).text = first?.let { "${it.fileName}.${it.suffix}" } ?: ""
        // A missing target means pdf; image2pdf results are named as pdf, and the image target
        // shows a .jpg name.
        val fileType = if (target == "image2pdf") "pdf" else target
        findViewById<TextView>(R.id.target_file_name).text = first?.let { "${it.fileName}.${if (fileType == "image") "jpg" else fileType}" } ?: ""
        val outDir = File(FileFactory.getOutputDir())
        lifecycleScope.launch {
            val show = { p: Int -> progressBar.setProgress(p.toDouble(), false); progressText.text = "$p%" }
            val results = withContext(Dispatchers.IO) {
                if (target == "image2pdf") {
                    val name = "${first?.fileName ?: "image"}_${System.currentTimeMillis()}.pdf"
                    listOf(runCatching {
                        // Image i's progress is posted before it is loaded, so 4 images at i = 2
                        // show 50%. A failed load throws on the !!, and runCatching turns the
                        // whole PDF into a single null result.
                        ConvertEngine.imagesToPdf(files.size, File(outDir, name)) { i ->
                            launch(Dispatchers.Main) { show(100 * i / files.size) }
                            app.core.BitmapUtils.load(files[i].filePath, 2000)!!
                        }
                    }.getOrNull())
                } else {
                    // Each file takes its own slice of the bar: with 3 files, the second (i = 1)
                    // at 50% shows (100 + 50) / 3 = 50%. A null result counts as a failure.
                    files.mapIndexed { i, file ->
                        ConvertEngine.convert(File(file.filePath), target, outDir) { p -> launch(Dispatchers.Main) { show((i * 100 + p) / files.size) } }
                    }
                }
            }
            show(100)
            val done = results.filterNotNull()
            // One output is shown as that file; none or several as the output folder. The failure
            // count is results minus successes, so a failed image2pdf counts as 1.
            val path = if (done.size == 1) done[0].path else outDir.path
            ConvertResultActivity.start(this@DocConvertCloudProcessingActivity, path, done.isNotEmpty(), fileType, results.size - done.size)
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, fileList: ArrayList<FileBean>, targetType: String) {
            context.startActivity(Intent(context, DocConvertCloudProcessingActivity::class.java)
                .putParcelableArrayListExtra("file_list", fileList).putExtra("target", targetType))
        }
    }
}
