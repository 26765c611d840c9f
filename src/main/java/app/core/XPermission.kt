package app.core

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings

/** The two special permissions of the float ball: drawing over other apps and usage access. */
object XPermission {
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    @JvmStatic
    fun hasUsageStatsPermission(context: Context): Boolean {
        val ops = context.getSystemService(AppOpsManager::class.java)
        return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
    }

    @JvmStatic
    fun requestOverlayPermission(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)), requestCode)

    @JvmStatic
    fun requestUsageStatsPermission(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode)
}

/** Whether the ball may show now: overlay permission, and with the desk option only over the home screen. */
object FloatWindowChecker {
    /** The app last seen coming to the front; it stays on top until another one resumes. */
    private var top: String? = null

    @JvmStatic
    fun canShow(context: Context): Boolean {
        if (!XPermission.canDrawOverlays(context)) return false
        if (!FloatWindowManager.isDeskEnabled()) return true
        val home = context.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
            ?.activityInfo?.packageName ?: return false
        val usm = context.getSystemService(android.app.usage.UsageStatsManager::class.java)
        val now = System.currentTimeMillis()
        val events = usm.queryEvents(now - 60_000, now)
        val event = android.app.usage.UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED) top = event.packageName
        }
        return top == home
    }
}

/** Starts an activity from a service context (a new task, through a PendingIntent). */
object ActivityStarter {
    @JvmStatic
    fun start(context: Context, intent: Intent, requestCode: Int) {
        try {
            android.app.PendingIntent.getActivity(context, requestCode, intent,
                android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT).send()
        } catch (e: android.app.PendingIntent.CanceledException) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

object RequestCodes {
    const val deskBall = 1001
}
