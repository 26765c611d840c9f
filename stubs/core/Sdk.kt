// Stand-in for the stats SDK's entry (core.Sdk): app version and user tracker; no stats server.
package core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

object Sdk {
    var versionName: String? = null
    var versionCode = 0
    var tracker: UserTracker? = null

    @JvmStatic
    fun setup(versionName: String, versionCode: Int, tracker: UserTracker) {
        this.versionName = versionName
        this.versionCode = versionCode
        this.tracker = tracker
        Log.d("Sdk", "setup $versionName ($versionCode)")
    }

    /** True for a debuggable build. */
    @JvmStatic
    fun isDebug(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
