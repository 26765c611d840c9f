package app.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Short messages for the user; every call is posted to the main thread.
 */
object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, message: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        if (message.isNullOrEmpty()) return
        val appContext = context.applicationContext
        mainHandler.post { Toast.makeText(appContext, message, duration).show() }
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        show(context, context.getString(resId), duration)
    }

    @JvmStatic
    fun showToastMessage(context: Context, message: CharSequence?) = show(context, message)

    @JvmStatic
    fun showMessage(context: Context, message: CharSequence?) = show(context, message)
}
