package app.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions; a request first explains why in a dialog. */
object PermissionUtils {

    /** From Android 11 an app adds its own images to the shared folders without WRITE_EXTERNAL_STORAGE. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ||
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun requestPermission(activity: Activity, title: String, message: String, requestCode: Int, permission: String) {
        DialogUtils.showConfirmDialog(activity, title, message, activity.getString(android.R.string.ok), { _, _ ->
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }, activity.getString(android.R.string.cancel), null)
    }
}
