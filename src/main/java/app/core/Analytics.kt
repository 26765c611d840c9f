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

    /** The stats group (A/B bucket) of this install; there is one group. */
    @JvmStatic
    fun getGroup(context: Context): Int = 0

    /** The page the current event belongs to; the pages name themselves in each call. */
    @JvmStatic
    fun currentPageType(): String = ""

    @JvmStatic
    fun currentPage(): String = ""

    @JvmStatic
    @JvmOverloads
    fun trackPageView(page: String?, pageType: String?, pageId: String?, eventType: String?, action: String?,
                      extra: Map<String, String>? = null, isFullPage: Boolean = false) {
        Log.d(TAG, "page page=$page type=$pageType id=$pageId event=$eventType action=$action extra=$extra full=$isFullPage")
    }

    @JvmStatic
    @JvmOverloads
    fun trackDetailed(page: String?, subPage: String?, action: String? = null, label: String? = null,
                      extra: Map<String, String>? = null) {
        Log.d(TAG, "event page=$page sub=$subPage action=$action label=$label extra=$extra")
    }

    @JvmStatic
    @JvmOverloads
    fun onEvent(event: String?, page: String?, source: String?, action: String?, target: String? = null,
                params: Map<String, String>? = null) {
        Log.d(TAG, "event $event page=$page source=$source action=$action target=$target params=$params")
    }

    @JvmStatic
    fun onLogout() {
        Log.d(TAG, "logout")
    }

    /** A click or show event of a screen element (aType), the scene (eType) and its details. */
    @JvmStatic
    @JvmOverloads
    fun track(
        action: String = "click", aType: String? = null, eType: String? = null, id: String? = null,
        documentName: String? = null, count: String? = null, state: String? = null
    ) {
        Log.d(TAG, "track $action aType=$aType eType=$eType id=$id document=$documentName count=$count state=$state")
    }

    @JvmStatic
    fun report(action: String, type: String) {
        Log.d(TAG, "report $action $type")
    }

    /** An event of a page id with its action and target. */
    @JvmStatic
    @JvmOverloads
    fun logEvent(id: String, action: String? = null, target: String? = null) {
        Log.d(TAG, "event $id action=$action target=$target")
    }
}
