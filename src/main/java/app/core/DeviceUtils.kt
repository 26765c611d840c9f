package app.core

import android.app.KeyguardManager
import android.content.Context
import android.media.AudioManager

object DeviceUtils {
    /** The audio mode: 2 (MODE_IN_CALL) while a call is going on. */
    @JvmStatic
    fun getState(): Int = (AppContext.get().getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode

    @JvmStatic
    fun isKeyguardLocked(context: Context) =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
}
