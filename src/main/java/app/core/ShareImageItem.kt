package app.core

/** One image offered in a share sheet, with its checked state. */
data class ShareImageItem(val path: String, var checked: Boolean)
