/*
 * Turns each stats call into one debug log line under the Analytics tag. Many overloads only
 * rearrange their arguments and forward to one of two report functions: the private vararg one,
 * which logs whatever it gets joined by spaces, and the public one with named fields and an
 * optional data map. Both remember the last non-empty page in lastPage, which prePage returns.
 * Calls that log directly, such as trackPageView or onEvent, leave it unchanged, so the page
 * prePage gives depends on which calls ran.
 */
package app.core

import android.content.Context
import android.util.Log

/**
 * The app's stats calls. There is no stats server: every event is written to the log.
 */
object Analytics {

    /**
     * Every line goes out under this tag, so filtering the log by it shows all stats traffic.
     */
    private const val TAG = "Analytics"

    @JvmStatic
    fun init(context: Context, privacyPending: Boolean, childMode: Boolean, debug: Boolean) {
        Log.d(TAG, "init privacyPending=$privacyPending childMode=$childMode debug=$debug")
    }

    @JvmStatic
    @JvmOverloads
    fun login(userId: String, type: String? = null) {
        // A null type is logged as nothing rather than the word null.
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
        // Null or empty pages leave the remembered page alone, so an event without a page does not
        // erase where the user came from.
        if (!page.isNullOrEmpty()) lastPage = page
        // The extra arguments are joined with spaces in order, and a map among them prints in its
        // own toString form; for example rest = ("click", null) gives "click null".
        Log.d(TAG, "event=$event page=$page ${rest.joinToString(" ")}")
    }

    @JvmStatic
    fun prePage(): String = lastPage

    /**
     * The page comes from the map's curpage entry and the whole map is logged as well; a map
     * without curpage leaves lastPage as it was.
     */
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

    /**
     * This overload's page argument lands in report's event slot and subPage in the page slot, so
     * subPage is what updates lastPage.
     */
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

    /**
     * Always empty; no page is tracked here apart from lastPage.
     */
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

    /**
     * A call with exactly two strings resolves here rather than to the defaulted report below, so
     * such a call never updates lastPage.
     */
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

    /** The same object, for callers that reach it as Analytics.instance. */
    @JvmStatic
    val instance: Analytics get() = this

    /** The scene of the current page; the pages name their own scene. */
    @JvmStatic
    fun sceneName(): String = ""

    @JvmStatic
    fun report(eventName: String, pageName: String, sourcePageId: String? = null, action: String? = null,
               eventType: String? = null, customData: Map<String, String>? = null) {
        // Only a non-empty page name replaces lastPage; event and eventWithParams pass "" and so
        // keep the previous page.
        if (pageName.isNotEmpty()) lastPage = pageName
        Log.d(TAG, "event=$eventName page=$pageName source=$sourcePageId action=$action type=$eventType data=$customData")
    }

    /**
     * The key is logged in the eventType field and again, with its value, as a one-entry data map.
     */
    @JvmStatic
    fun trackCustom(event: String, page: String, scene: String, action: String, key: String, value: String) =
        report(event, page, scene, action, key, mapOf(key to value))

    @JvmStatic
    @JvmOverloads
    fun trackPageEvent(event: String, page: String, scene: String, action: String, position: String? = null) =
        report(event, page, scene, action, position)

    /**
     * Arguments are reshuffled: eventName goes into the source field and result into the type
     * field, with position wrapped in a map.
     */
    @JvmStatic
    fun trackEvent(event: String, page: String, action: String, eventName: String, result: String, position: String) =
        report(event, page, eventName, action, result, mapOf("position" to position))

    /**
     * A null page is logged as empty and so leaves lastPage unchanged. The JVM name differs
     * because the other trackEvent taking four strings and a map has the same erased signature.
     */
    @JvmStatic
    @JvmName("trackTargetEvent")
    fun trackEvent(event: String, page: String?, target: String?, action: String, params: Map<String, String>) =
        report(event, page ?: "", target, action, null, params)

    /** Java form of the record screens: event page, shown page, action, type, label, extras, previous page. */
    @JvmStatic
    fun trackEvent(event: String, page: String, action: String, type: String, label: String, params: Map<String, String>, prePage: String) =
        report(event, page, prePage, action, type, params + ("label" to label))

    /**
     * The analytics argument is this same object, since Analytics is a singleton; the call logs
     * prePage as the source.
     */
    @JvmStatic
    fun trackActionWithDefaults(analytics: Analytics, event: String, page: String, prePage: String, action: String,
                                type: String?, params: Map<String, String>?, full: Boolean, mask: Int, marker: Any?) =
        analytics.report(event, page, prePage, action, type, params)

    /**
     * module becomes the event name, type is logged as the action and action as the event type;
     * the page is empty, so lastPage is kept. A null value is stored as an empty string, giving
     * {value=}.
     */
    @JvmStatic
    fun event(module: String, action: String, type: String, value: String?) = report(module, "", null, type, action, mapOf("value" to (value ?: "")))

    /**
     * The value entry is added last, so it replaces any value key already in params.
     */
    @JvmStatic
    fun eventWithParams(module: String, action: String, type: String, value: String?, params: Map<String, String>) =
        report(module, "", null, type, action, params + ("value" to (value ?: "")))

    @JvmStatic
    fun track(event: String, page: String, prePage: String, category: String, action: String, params: Map<String, String>) =
        report(event, page, prePage, category, action, params)

    @JvmStatic
    fun trackPage(event: String, page: String, action: String, category: String, label: String, params: Map<String, String>, prePage: String) =
        report(event, page, prePage, action, category, params + ("label" to label))

    /**
     * button, result and from are packed into one map, which is logged in the data field.
     */
    @JvmStatic
    fun trackPopup(event: String, page: String, prePage: String, action: String, popup: String, button: String, result: String, from: String) =
        report(event, page, prePage, action, popup, mapOf("button" to button, "result" to result, "from" to from))

    /**
     * No source page is passed, so the button ends up in the event type field.
     */
    @JvmStatic
    fun trackAction(event: String, page: String, action: String, button: String) = report(event, page, null, action, button)

    /** Tag of the "remove tag" button of the scene previews. */
    const val REMOVE_TAG = "remove_tag"

    /** A preview page's event: action, the element's tag and the page. */
    @JvmStatic
    fun event(action: String, tag: String? = null, page: String = "") = report(action, page, tag)
}
