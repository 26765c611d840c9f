package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import java.io.File

/** Opens a file in another app (ACTION_VIEW through the app's FileProvider) (DocumentOpener). */
object FileOpener {
    @JvmStatic
    fun open(path: String, context: Context) {
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(ShareUtils.getFileUri(context, File(path)), mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show(context, File(path).name)
        }
    }
}
