package app.core

/** The VIP state sent with VIP-page clicks. */
object VipTrackParams {
    @JvmStatic
    fun get(): Map<String, String> {
        val vip = VipServiceProvider()
        return mapOf("vip" to vip.isVip().toString(), "vip_day" to vip.getVipDay().toString())
    }
}
