/*
 * Keeps the float-ball options in SpUtils under float_* keys and drives the ball's service from
 * them. setSuspendBallEnabled is the one path that acts on the system: it saves the ball flag,
 * starts the service named by SERVICE and binds to it. Once connected, the binder, if it is an
 * IFloatWindowService, is told to show the ball. Switching off unbinds, forgets the connection and
 * stops the service. The connection field is the state the two branches share, while shown is only
 * an in-memory flag that starts false with each process.
 */
package app.core

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.appcompat.app.AlertDialog

/**
 * The float ball's settings (FloatRecommendManager): the function switch, the ball and desk-only
 * options, the one-time tip, and the permission dialog. Turning the ball on starts SpriteService
 * and asks it to show the ball; turning it off stops it.
 */
object FloatWindowManager {

    /**
     * Lets Java callers reach the object as FloatWindowManager.instance.
     */
    @JvmField
    val instance: FloatWindowManager = this

    private const val SERVICE = "com.ixvafen.scanner.floatwindow.SpriteService"
    private var shown = false
    private var connection: ServiceConnection? = null

    fun setEnabled(enabled: Boolean) = SpUtils.putBoolean("float_enabled", enabled)

    /**
     * Defaults to on, while the ball and desk flags default to off and the tip defaults to shown.
     */
    fun isFloatEnabled(): Boolean = SpUtils.getBoolean("float_enabled", true)

    fun getShowValue(): Boolean = SpUtils.getBoolean("float_show_value", false)

    fun setShowValue(show: Boolean) = SpUtils.putBoolean("float_show_value", show)

    fun isShown(): Boolean = shown

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    /**
     * Reads the key that setSuspendBallEnabled writes, so it reflects the last switch even if the
     * service has not started yet.
     */
    fun isBallEnabled(): Boolean = SpUtils.getBoolean("float_ball_enabled", false)

    fun isDeskEnabled(): Boolean = SpUtils.getBoolean("float_desk_enabled", false)

    fun setDeskEnabled(enabled: Boolean) = SpUtils.putBoolean("float_desk_enabled", enabled)

    fun shouldShowTip(): Boolean = SpUtils.getBoolean("float_show_tip", true)

    fun setShowTip(show: Boolean) = SpUtils.putBoolean("float_show_tip", show)

    fun setSuspendBallEnabled(enabled: Boolean) {
        SpUtils.putBoolean("float_ball_enabled", enabled)
        val context = AppContext.get()
        val intent = Intent().setClassName(context, SERVICE)
        if (enabled) {
            context.startService(intent)
            // A null connection means no binding is held, so enabling twice only calls
            // startService again and does not bind a second time.
            if (connection == null) {
                connection = object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                        (binder as? IFloatWindowService)?.show()
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {}
                }
                context.bindService(intent, connection!!, Context.BIND_AUTO_CREATE)
            }
        } else {
            connection?.let { context.unbindService(it) }
            connection = null
            context.stopService(intent)
        }
    }

    /** Explains the permission the ball needs; the buttons run confirm or cancel, closing runs dismiss. */
    fun showDialog(activity: Activity, confirm: () -> Unit, cancel: () -> Unit, dismiss: () -> Unit) {
        // AlertDialog buttons also close the dialog, so dismiss runs after confirm or cancel as
        // well as when the dialog is closed any other way.
        val dialog = AlertDialog.Builder(activity).setTitle(R.string.float_permission_title)
            .setMessage(R.string.float_permission_message)
            .setPositiveButton(R.string.float_permission_open) { _, _ -> confirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancel() }
            .setOnDismissListener { dismiss() }.create()
        DialogUtils.safeShow(dialog)
    }
}
