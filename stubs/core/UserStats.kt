// Stand-in for the stats SDK's per-user counters (core.UserStats); no stats server, so it only logs.
package core

import android.util.Log

object UserStats {
    @JvmStatic
    fun reset() {
        Log.d("UserStats", "reset for user ${UserTracker.userId}")
    }
}
