package app.core

/**
 * One tab of a bottom bar (VipTabItemView): its id, icon and title, and for VIP tabs whether it has
 * free uses, their count and the free-use key (type, e.g. "ocr").
 */
data class TabBean @JvmOverloads constructor(
    val id: Int,
    val iconRes: Int,
    val title: String,
    val hasFree: Boolean = false,
    val freeCount: Int = 0,
    val nameTag: String? = null,
    val type: String? = null,
    val extra: Int = 0
)
