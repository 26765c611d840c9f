package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.ixvafen.share.WXSessionShare
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import core.UserCenterConfig
import java.io.File

/**
 * Sends files to other apps: QQ, WeChat (through its SDK), QQ's "my computer" transfer, e-mail or any app. Files go
 * out as content URIs of the app's FileProvider (authority <package>.fileprovider).
 */
object ShareUtils {

    private const val QQ = "com.tencent.mobileqq"
    private const val WECHAT = "com.tencent.mm"
    private const val THUMB_SIDE = 150

    @JvmStatic
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

    /** With mimeType text/plain the "paths" are the text itself. */
    private fun sendIntent(context: Context, paths: Array<String>, mimeType: String): Intent {
        if (mimeType == "text/plain") {
            return Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, paths.joinToString("\n"))
                .setType(mimeType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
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

    /** To a WeChat chat through the WeChat SDK, with the app id of the account configuration. */
    @JvmStatic
    fun shareToWeChat(path: String, mimeType: String) {
        val api = WXAPIFactory.createWXAPI(AppContext.context, UserCenterConfig.wxId, true)
        api.registerApp(UserCenterConfig.wxId)
        WXSessionShare(api).share(path, mimeType)
    }

    @JvmStatic
    fun isFileExists(path: String): Boolean = File(path).exists()

    /** A FileProvider URI; for WeChat the read permission is granted to its package. */
    @JvmStatic
    fun getFileUri(context: Context, file: File, isWXShare: Boolean): Uri {
        val uri = getFileUri(context, file)
        if (isWXShare) context.grantUriPermission(WECHAT, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri
    }

    /** A thumbnail (at most THUMB_SIDE px) of an image; other types have none. */
    @JvmStatic
    fun createThumbBitmap(type: String, content: String): Bitmap? {
        if (type != "image/*") return null
        val bmp = BitmapUtils.load(content, THUMB_SIDE * 2) ?: return null
        val scale = THUMB_SIDE.toFloat() / maxOf(bmp.width, bmp.height)
        return if (scale >= 1f) bmp else Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt(), (bmp.height * scale).toInt(), true)
    }

    @JvmStatic
    fun buildTransaction(type: String): String = type + System.currentTimeMillis()

    /** A file's MIME type by its extension, or any type when the extension is unknown. */
    @JvmStatic
    fun mimeTypeOf(path: String): String =
        android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase()) ?: "*/*"

    /** The kind of a WeChat message for a MIME type: text, img or file. */
    @JvmStatic
    fun getShareType(mimeType: String): String = when (mimeType) {
        "text/plain" -> "text"
        "image/*" -> "img"
        else -> "file"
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

    /** Shares the files through the system chooser. */
    @JvmStatic
    fun shareFiles(context: Context, paths: Array<String>, mimeType: String) = shareChooser(context, sendIntent(context, paths, mimeType))

    @JvmStatic
    fun shareFile(context: Context, path: String, mimeType: String) = shareFiles(context, arrayOf(path), mimeType)
}
