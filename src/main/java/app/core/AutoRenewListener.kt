package app.core

/** Answer of a VIP auto-renew change. */
fun interface AutoRenewListener {
    fun onResult(success: Boolean)
}
