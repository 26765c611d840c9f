/*
 * Stands for the app-update server and its SDK. There is no server, so there is never an update:
 * a check asked for by the user says the app is up to date, a check at start says nothing.
 */
package app.core

import android.app.Activity
import com.ixvafen.scanner.R

object UpgradeManager {

    /** Nothing is kept between checks. */
    fun clearState() {
    }

    /** The version of the available update: none. */
    fun getVersion(): String? = null

    fun showDialog(activity: Activity, force: Boolean) {
        if (force) ToastUtils.show(activity, activity.getString(R.string.upgrade_latest))
    }
}
