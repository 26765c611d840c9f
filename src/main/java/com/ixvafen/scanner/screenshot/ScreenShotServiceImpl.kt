/*
 * Turns a freshly saved screenshot into a camera session. startMonitor registers one observer on
 * external images, and each change that arrives while the stored switch is on looks up the newest
 * image. A recent screenshot path is then handed to the camera service as a single page. init must
 * run before startMonitor, because the registration and the query both use the stored context.
 */
package com.ixvafen.scanner.screenshot

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.core.SpUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.router.interfaces.ICameraService
import com.ixvafen.scanner.router.interfaces.IScreenShotService

/**
 * Watches the media store for new screenshots. While the listener is on (KEY_SCREENSHOT_LISTENER_ENABLE,
 * set from the me page's screenshot settings) a new screenshot is opened in the camera as a page.
 */
@Route(path = "/screen_shot/ScreenShotService")
class ScreenShotServiceImpl : IScreenShotService {

    /**
     * Application context; because it is not an activity, onScreenshot has to add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private lateinit var context: Context
    private var observer: ContentObserver? = null
    /**
     * The last path opened, so that several change notifications for one file open the camera only
     * once.
     */
    private var lastPath: String? = null

    override fun init(context: Context) {
        this.context = context.applicationContext
    }

    override fun startMonitor() {
        // Repeated calls return here, so this instance registers at most one observer.
        if (observer != null) return
        observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // The switch is read on every change rather than at registration, so toggling it
                // in settings takes effect without registering again.
                if (SpUtils.getBoolean(KEY_ENABLE, false)) latestScreenshot()?.let(::onScreenshot)
            }
        }
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer!!)
    }

    /** The newest image if it is a screenshot added in the last 10 seconds (none without the media permission). */
    private fun latestScreenshot(): String? {
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED)
        val cursor = try {
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")
        } catch (e: SecurityException) {
            null
        }
        cursor?.use { c ->
            if (!c.moveToFirst()) return null
            val path = c.getString(0) ?: return null
            // DATE_ADDED is in seconds, so milliseconds are divided by 1000 first. For example, an
            // image added at 1000 s, seen at 1008 s, gives 8, which is within the 10-second
            // window.
            val fresh = System.currentTimeMillis() / 1000 - c.getLong(1) <= 10
            // The match ignores case, so a path such as .../Screenshots/Screenshot_1.jpg counts.
            return if (fresh && path.lowercase().contains("screenshot")) path else null
        }
        return null
    }

    private fun onScreenshot(path: String) {
        if (path == lastPath) return
        lastPath = path
        val camera = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        // The screenshot goes in as the only page, with empty scene and path arguments.
        val intent = camera.createIntentWithImages(context, "", arrayListOf(path), "")
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        const val KEY_ENABLE = "KEY_SCREENSHOT_LISTENER_ENABLE"
    }
}
