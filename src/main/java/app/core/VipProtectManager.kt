package app.core

/** The free uses a user has before the VIP check (the "protection"), counted per function key. */
object VipProtectManager {
    @JvmStatic
    fun getProtectCount(): Int = VipManager.getFreeCount("trans")

    @JvmStatic
    fun isProtected(key: String): Boolean = VipManager.getFreeCount(key) > 0

    @JvmStatic
    fun useProtect(key: String) = VipManager.recordUse(key)
}
