package app.core

/** What a re-engagement popup shows; path is the document or deep link its button opens. */
data class PopupData(
    val title: String = "",
    val content: String = "",
    val icon: Int = 0,
    val type: Int = 0,
    val function: String? = null,
    val path: String? = null,
    val bgPath: String? = null
)

/** The popup's reason: a function to come back to, or a VIP offer. */
data class CouponBean(val type: Int, val function: String?, val couponType: Int)

enum class CouponType(val value: Int) {
    TYPE_FUNCTION(1),
    TYPE_VIP(2),
}

enum class CouponSubType(val value: Int) {
    TYPE_NONE(0),
}
