package app.core

import android.content.Intent

/** Routes waiting for their screen, keyed by the target class name or the intent action. */
object PendingRouteCache {
    val pending: MutableMap<String?, Intent> = mutableMapOf()
}
