package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Screen on shows the lock-screen popup; unlocking shows the floating notice. */
class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> PopupManager.showPopup(false)
            Intent.ACTION_USER_PRESENT -> PopupManager.showPopup(true)
        }
    }
}
