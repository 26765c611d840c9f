package app.core

import android.content.Context
import android.content.Intent

enum class LaunchOptions { DEFAULT }

/** Starts a screen from any context. */
object ActivityLauncher {
    @JvmStatic
    fun start(context: Context, intent: Intent, options: LaunchOptions) {
        context.startActivity(intent)
    }
}
