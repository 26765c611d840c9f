package app.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings

/** Tap debounce: a tap within 500 ms of the previous one counts as a fast click. */
object ClickUtils {
    private var lastClick = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClick != 0L && now - lastClick < 500
        lastClick = now
        return fast
    }
}

/** The device's total memory in bytes. */
object MemoryUtils {
    @JvmStatic
    fun getTotalMemory(): Long {
        val info = ActivityManager.MemoryInfo()
        (AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info.totalMem
    }
}

/** Opens the system's details page of this app (where permissions are granted). */
object AppSettings {
    @JvmStatic
    fun open(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
