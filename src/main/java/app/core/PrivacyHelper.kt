package app.core

/** The privacy-mode flag, kept in SpUtils. */
object PrivacyHelper {

    fun setPrivacyMode(enabled: Boolean) {
        SpUtils.putBoolean("privacy_mode", enabled)
    }
}
