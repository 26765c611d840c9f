package app.core

/** Page names reported with the stats events. */
enum class PageName(val value: String) {
    SPLASH("splash"),
    FILE_PAGE("_ksm_file"),
    SCAN_PAGE("_ksm_scan"),
    PERSONAL("_ksm_me"),
    WEBVIEW("_ksm_webview"),
    USER_DETAIL("_ksm_user_detail"),
    SETTING("_ksm_setup"),
}
