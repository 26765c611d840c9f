/*
 * Copies each path in the intent's "result" list into a new timestamped JPEG in the save directory
 * and compresses it toward a 1080x1920 or 1920x1080 target. Each written path is appended to the
 * activity's imagePaths. UI calls are wrapped in withContext(Dispatchers.Main), so the loop itself
 * can run on a background dispatcher.
 */
package com.ixvafen.scanner.camera.activity

import android.content.Intent
import android.widget.Toast
import app.core.AppContext
import app.core.ErrorDialogs
import app.core.FileFactory
import app.core.FileUtil
import app.core.ImageCompressor
import app.core.ImageUtil
import app.core.Toaster
import app.core.setTargetSize
import com.ixvafen.scanner.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun processResults(intent: Intent, activity: CameraCaptureActivity) {
    // A missing extra returns with nothing added, and an empty list runs no iterations.
    val results = intent.getStringArrayListExtra("result") ?: return
    for ((index, srcPath) in results.withIndex()) {
        val destPath = FileFactory.getSaveDir(activity) + File.separator + System.currentTimeMillis() + ".jpg"
        // The parent directory is handled before createNewFile runs on the destination.
        FileFactory.ensureParentDir(destPath)
        // If the destination cannot be created, the error dialog shows and the remaining results are
        // skipped. Paths already added stay in imagePaths.
        if (!FileFactory.createNewFile(File(destPath))) {
            withContext(Dispatchers.Main) {
                ErrorDialogs.show(activity, "", AppContext.get().getString(R.string.error_message))
            }
            return
        }
        // A source of length 0, which includes one that does not exist, is not compressed and adds
        // no path. The toast shows its 1-based position, so the third result shows 3.
        if (File(srcPath).length() <= 0L) {
            withContext(Dispatchers.Main) {
                Toaster.show(
                    activity,
                    activity.getString(
                        R.string.saved_count,
                        index + 1
                    ),
                    Toast.LENGTH_SHORT
                )
            }
        } else {
            ImageCompressor.compress(File(srcPath), File(destPath)) {
                // Keep the target resolution in the source image's orientation
                val size = ImageUtil.getSize(srcPath)
                // For example, a size of [3000, 4000] picks 1080x1920, and equal sides pick
                // 1920x1080.
                if (size[0] < size[1]) {
                    setTargetSize(1080, 1920)
                } else {
                    setTargetSize(1920, 1080)
                }
            }
            // A path is added only after compress returns, so imagePaths follows result order.
            activity.imagePaths.add(destPath)
        }
    }
}
