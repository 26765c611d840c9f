package app.core

import android.content.Context
import android.util.Log

/**
 * The app's stats calls. There is no stats server: every event is written to the log.
 */
object Analytics {

    private const val TAG = "Analytics"

    @JvmStatic
    fun init(context: Context, privacyPending: Boolean, childMode: Boolean, debug: Boolean) {
        Log.d(TAG, "init privacyPending=$privacyPending childMode=$childMode debug=$debug")
    }

    @JvmStatic
    @JvmOverloads
    fun login(userId: String, type: String? = null) {
        Log.d(TAG, "login $userId ${type ?: ""}")
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(page: String?, subPage: String?, action: String?, label: String?, extra: String? = null) {
        Log.d(TAG, "event page=$page sub=$subPage action=$action label=$label extra=$extra")
    }
}
