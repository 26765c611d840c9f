// Stand-in for the stats SDK's report parameters (core.ReportHelper): there are no device report
// parameters to add, so URLs go out as given.
package core

import android.util.Log

object ReportHelper {
    @JvmStatic
    fun refresh() {
        Log.d("ReportHelper", "refresh")
    }

    @JvmStatic
    fun buildUrl(url: String): String = url
}
