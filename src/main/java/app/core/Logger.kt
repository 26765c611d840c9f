package app.core

import android.util.Log

/** Debug log; verbose output is on when the "Scanner" log tag is set to DEBUG. */
object Logger {
    @JvmStatic
    fun isDebug() = Log.isLoggable("Scanner", Log.DEBUG)

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) = log(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)
}
