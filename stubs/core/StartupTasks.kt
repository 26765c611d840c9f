// Stand-in for the start-up task runner of the stats/ad SDKs (core.StartupTasks); none are bundled.
package core

import android.util.Log

object StartupTasks {
    @JvmStatic
    fun run() {
        Log.d("StartupTasks", "no start-up tasks")
    }
}
