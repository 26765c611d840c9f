package app.core

/** Event names reported with the stats calls. */
enum class EventName(val value: String) {
    BOTTOM_TAB_EVENT("bottom_tab"),
    SCAN_PAGER_EVENT("scan_pager"),
    USER_DETAIL_EVENT("user_detail"),
    POPUP_EVENT("popup"),
}
