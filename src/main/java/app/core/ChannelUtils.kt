package app.core

import android.content.Context

/** Release channel rules. The app ships on no restricted channel. */
object ChannelUtils {
    @JvmStatic
    fun isRestrictedChannel(context: Context): Boolean = false
}
