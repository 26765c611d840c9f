package app.core

/** Page names reported with the stats events. */
enum class PageName(val value: String) {
    SPLASH("splash"),
    WEBVIEW("_ksm_webview"),
}
