/*
 * Writes a string to a timestamped file in a chosen or default folder, and subclasses decide the
 * file format through writeFile. export resolves and creates the folder, then builds the name from
 * a prefix, the current time and the constructor's extension before calling writeFile. While that
 * runs, an optional timer reports estimated progress, and the timer is cancelled once writing ends
 * or fails.
 */
package app.core

import android.content.Context
import android.text.TextUtils
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Subclasses supply the extension without a leading dot, because export inserts the dot itself.
 */
abstract class Exporter(extension: String) {

    /**
     * 拓展名
     */
    private val extension = extension

    /**
     * 文件导出路径
     */
    var exportPath: String? = null

    /**
     * 默认导出目录
     */
    private fun defaultName(context: Context): String {
        // Used whenever exportPath is null or empty.
        val name = context.getString(R.string.ocr)
        return FileFactory.getExportDir(name)

    }

    /**
     * 导出数据文件
     */
    suspend fun export(context: Context, content: String, updateProgress: ((Double) -> Unit)?): Pair<String, String> {
        return coroutineScope {
            var timer: Timer? = null
            if (updateProgress != null) {
                val startTime = System.currentTimeMillis()
                // A non-daemon timer that fires every 100 ms. Its callback runs on the timer's own
                // thread, not in the caller's coroutine.
                timer = Timer("", false)
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // Progress comes from elapsed time, not bytes written. After 2,000 ms it
                        // reports 20.0, and from 9,500 ms on it stays capped at 95, so the
                        // callback never reports completion itself.
                        var progress = (System.currentTimeMillis() - startTime).toDouble() / 100
                        if (progress > 95) {
                            progress = 95.0
                        }
                        updateProgress.invoke(progress)
                    }
                }, 0, 100)
            }
            // Two exports within the same second get the same file name, because the timestamp has
            // second resolution. What then happens to the existing file is up to writeFile.
            try {
                // 文件导出路径（手动选择）
                val manualExportPath = exportPath
                // 最终导出路径
                val exportFolderPath = manualExportPath?.let { if (TextUtils.isEmpty(it)) defaultName(context) else it }
                    ?: defaultName(context)

                // 创建导出目录（如果不存在）
                File(exportFolderPath).mkdirs()

                // 生成文件名
                val fileName =
                    context.getString(R.string.export_file_prefix) + SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault()
                    ).format(Date(System.currentTimeMillis()))

                // 生成文件路径
                val filePath = "${exportFolderPath}${File.separator}${fileName}.${extension}"

                // 写入文件
                writeFile(content = content, filePath = filePath)

                // Returns the folder first, then the full file path.
                return@coroutineScope Pair(exportFolderPath, filePath)
            } finally {
                // Stops further progress ticks whether the write succeeded or threw.
                timer?.cancel()
            }
        }
    }

    /**
     * 写入文件
     */
    abstract suspend fun writeFile(content: String, filePath: String)
}
