/*
 * Stands for the update server's download of a new APK. There is no server: every download fails.
 */
package app.core

import java.io.File

object DownloadManager {

    fun startDownload(url: String, destPath: File?, fileName: String?, overwrite: Boolean, listener: ConvertCallback): DownloadTask {
        listener.onDownloadStart()
        listener.onDownloadFail()
        return DownloadTask(url)
    }
}
