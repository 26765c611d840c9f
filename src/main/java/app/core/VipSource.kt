package app.core

/** Where a VIP page was opened from, reported with the purchase. */
enum class VipSource(val value: String) {
    EXCEL("excel"),
    ICON_CHANGE("icon_change"),
}
