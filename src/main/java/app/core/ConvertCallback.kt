package app.core

import java.io.File

/** Progress and result of a conversion or download (DownloadCallback, DownloadListener). */
interface ConvertCallback {
    fun onDownloadStart()
    fun onDownloadProgress(progress: Int)
    fun onDownloadSuccess(file: File?)
    fun onDownloadFail()
}
