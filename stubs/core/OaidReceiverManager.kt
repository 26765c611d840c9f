// Stand-in for the OAID SDK's broadcast hook (core.OaidReceiverManager): registers the app's receiver
// for the OAID broadcast on the application context.
package core

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

class OaidReceiverManager private constructor(private val context: Context) {

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun register(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    companion object {
        private var instance: OaidReceiverManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OaidReceiverManager =
            instance ?: OaidReceiverManager(context.applicationContext ?: context).also { instance = it }
    }
}
