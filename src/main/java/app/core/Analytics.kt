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

    /** The page of the last event reported, that is the page a newly opened one came from. */
    private var lastPage = ""

    private fun report(event: String?, page: String?, vararg rest: Any?) {
        if (!page.isNullOrEmpty()) lastPage = page
        Log.d(TAG, "event=$event page=$page ${rest.joinToString(" ")}")
    }

    @JvmStatic
    fun prePage(): String = lastPage

    @JvmStatic
    fun track(name: String, params: Map<String, String>) = report(name, params["curpage"], params)

    @JvmStatic
    fun reportPopupEvent(event: String, page: String, action: String, popup: String, button: String, result: String) =
        report(event, page, action, popup, button, result)

    @JvmStatic
    fun reportEvent(event: String, page: String, action: String, label: String?, value: String?) =
        report(event, page, action, label, value)

    @JvmStatic
    fun reportEventWithParams(event: String, page: String, action: String, label: String?, value: String?, params: Map<String, Any?>) =
        report(event, page, action, label, value, params)

    @JvmStatic
    fun reportCommonEvent(event: String, page: String, action: String, type: String) = report(event, page, action, type)

    @JvmStatic
    fun reportCommonEventWithParams(event: String, page: String, action: String, type: String, params: Map<String, Any?>) =
        report(event, page, action, type, params)

    @JvmStatic
    fun trackEvent(page: String?, subPage: String?, action: String?, label: String?, params: Map<String, Any>) =
        report(page, subPage, action, label, params)

    @JvmStatic
    fun trackShow(event: String, page: String, prePage: String, action: String, label: String, value: String) =
        report(event, page, prePage, action, label, value)

    @JvmStatic
    fun trackClick(event: String, page: String, prePage: String, action: String, label: String) =
        report(event, page, prePage, action, label)

    @JvmStatic
    fun reportEventWithValue(event: String, page: String, prePage: String, action: String, label: String, value: String) =
        report(event, page, prePage, action, label, value)

    /** The OCR screens' events: action, label and an optional value. */
    @JvmStatic
    @JvmOverloads
    fun reportOcrEvent(action: String, label: String, value: String? = null) = report("ocr", "ocr_result", action, label, value)
}
