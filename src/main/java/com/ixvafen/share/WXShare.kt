/*
 * Turns a string and a type label into a WeChat media message and sends it through the injected
 * IWXAPI to the scene a subclass picks. share checks for empty content and an installed app, then
 * createByType builds a text, image or file object. For images and files the local path may become
 * a URI string when both the OS level and the app's API level allow it. The object then gets a
 * title, a description and an optional thumbnail, and is sent in a SendMessageToWX.Req.
 */
package com.ixvafen.share

import android.os.Build
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import app.core.AppContext
import app.core.R
import app.core.ShareUtils
import app.core.ToastUtils
import java.io.File

internal abstract class WXShare(private val api: IWXAPI) {

    /**
     * Subclasses supply the value copied into every request's scene field.
     */
    abstract fun getTargetScene(): Int

    /**
     * 创建不同类型的消息。
     * @param content 要分享的内容
     * @param type 要分享的类型，决定创建怎样的消息。
     * @return 返回要分享的内容，类型不支持或文件不存在时返回null。
     */
    private fun createByType(content: String, type: String): WXMediaMessage.IMediaObject? {
        return when (type) {
            "text/plain" -> {
                WXTextObject(content)
            }
            "image/*" -> {
                if (ShareUtils.isFileExists(content)) {
                    // Only images pass isWXShare = true to ShareUtils.getFileUri; file objects use
                    // the default false.
                    val targetFilePath = getShareFilePath(content, isWXShare = true)
                    WXImageObject().apply {
                        setImagePath(targetFilePath)
                    }
                } else null
            }
            "text/*", "application/pdf", "application/zip", "application/msword" -> {
                if (ShareUtils.isFileExists(content)) {
                    val targetFilePath = getShareFilePath(content)
                    WXFileObject(targetFilePath)
                } else null
            }
            else -> null
        }
    }


    /**
     * 获取要分享文件的路径。Android 7.0以上且微信版本支持时使用Uri
     * @param content 分享的内容
     * @return 返回在分享时要使用的文件路径。
     */
    private fun getShareFilePath(content: String, isWXShare: Boolean = false): String {
        var path = content
        // Both checks must pass; on an older system or a lower app API level the raw file path is
        // kept.
        if (checkAndroidOverN() && checkVersionValid()) {
            val context = AppContext.context
            path = ShareUtils.getFileUri(context, File(content), isWXShare).toString()
        }
        return path
    }

    /**
     * 检查系统版本是否为Android 7.0及以上
     * @return true：是，false：否
     */
    private fun checkAndroidOverN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * 检查微信版本是否支持分享文件
     * @return true：支持分享文件，false：不支持分享文件
     */
    private fun checkVersionValid(): Boolean {
        // The installed app's reported API level is compared against a fixed minimum.
        return api.wxAppSupportAPI >= 0x27000D00
    }

    private fun buildWXMessage(
        mediaObject: WXMediaMessage.IMediaObject?,
        title: String = "",
        description: String = ""
    ): WXMediaMessage {
        return WXMediaMessage().apply {
            this.title = title
            this.mediaObject = mediaObject
            this.description = description
        }
    }

    open fun share(content: String, type: String) {
        if (content.isEmpty()) return

        if (!api.isWXAppInstalled) {
            ToastUtils.showToast(AppContext.context, R.string.wx_not_installed)
            return
        }

        // The apply block runs only for a non-null object, so an unsupported type or a missing
        // file returns silently, without a toast.
        val mediaObject = createByType(content, type)?.apply {
            val fileName = if (type == "text/plain") "" else File(content).name
            // Plain text is cut to 1024 characters for the description; for example, 1500
            // characters keep indices 0 to 1023, while the text object still holds the full
            // string.
            val desc = if (type == "text/plain") {
                if (content.length > 1024) {
                    content.substring(0, 1024)
                } else {
                    content
                }
            } else ""
            val message = buildWXMessage(this, fileName, desc).apply {
                //设置缩略图
                ShareUtils.createThumbBitmap(type, content)?.let {
                    setThumbImage(it)
                }
            }
            SendMessageToWX.Req().apply {
                transaction = ShareUtils.buildTransaction(ShareUtils.getShareType(type))
                this.message = message
                scene = getTargetScene()
            }.let { req ->
                api.sendReq(req)
            }
        }
    }
}
