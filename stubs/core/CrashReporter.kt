// Stand-in for the crash-report SDK (core.CrashReporter): no crash server, so a crash is written to
// the log and then handled as before.
package core

import android.content.Context
import android.util.Log

object CrashReporter {
    @JvmStatic
    fun init(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Log.e("CrashReporter", "crash in ${thread.name}", e)
            previous?.uncaughtException(thread, e)
        }
    }
}
