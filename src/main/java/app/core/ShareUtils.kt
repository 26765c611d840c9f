package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Sends files to other apps: QQ, WeChat, QQ's "my computer" transfer, e-mail or any app. Files go
 * out as content URIs of the app's FileProvider (authority <package>.fileprovider).
 */
object ShareUtils {

    private const val QQ = "com.tencent.mobileqq"
    private const val WECHAT = "com.tencent.mm"

    @JvmStatic
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    private fun sendIntent(context: Context, paths: Array<String>, mimeType: String): Intent {
        val uris = ArrayList(paths.map { getFileUri(context, File(it)) })
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        return intent.setType(mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private fun startIn(context: Context, intent: Intent, pkg: String, notInstalled: Int) {
        try {
            context.startActivity(intent.setPackage(pkg))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(context, notInstalled)
        }
    }

    @JvmStatic
    fun shareToQq(paths: Array<String>, mimeType: String, context: Context) =
        startIn(context, sendIntent(context, paths, mimeType), QQ, R.string.qq_not_installed)

    @JvmStatic
    fun shareToWeChat(path: String, mimeType: String) {
        val context = AppContext.context
        startIn(context, sendIntent(context, arrayOf(path), mimeType), WECHAT, R.string.wx_not_installed)
    }

    /** QQ's share target offers "my computer" for sending the files to the desktop client. */
    @JvmStatic
    fun shareToComputer(paths: Array<String>, mimeType: String, context: Context) = shareToQq(paths, mimeType, context)

    @JvmStatic
    fun shareToEmail(context: Context, path: String, mimeType: String) {
        val intent = sendIntent(context, arrayOf(path), mimeType)
        intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        shareChooser(context, intent)
    }

    @JvmStatic
    fun shareToMore(context: Context, paths: Array<String>, mimeType: String) =
        shareChooser(context, sendIntent(context, paths, mimeType))

    private fun shareChooser(context: Context, intent: Intent) {
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
