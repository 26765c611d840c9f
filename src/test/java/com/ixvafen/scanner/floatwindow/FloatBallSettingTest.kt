/*
 * Robolectric tests for the floating ball. One test grants overlay permission, taps the first row
 * of the general settings list, and checks the switch, the saved flag and the start of
 * SpriteService. The other starts and destroys SpriteService and uses reflection to check that its
 * private ballChannel is closed.
 */
package com.ixvafen.scanner.floatwindow

import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.FloatWindowManager
import app.core.R
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.floatwindow.general.GeneralActivity
import kotlinx.coroutines.channels.ReceiveChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** With the overlay permission, turning the floating ball on in its settings keeps the choice and starts the ball service. */
@RunWith(RobolectricTestRunner::class)
class FloatBallSettingTest : AppTestBase() {

    @Test
    fun turningBallOnStartsService() {
        // Overlay permission is granted first, because the turn-on path asserted below runs with
        // it.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(GeneralActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.general_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.childCount)
        val row = list.getChildAt(0)
        assertEquals(activity.getString(R.string.title_general_suspend_ball), row.findViewById<TextView>(R.id.general_title).text.toString())

        row.performClick()
        // Work posted by the click runs only when the main looper is idled, so the switch, flag
        // and service start are checked after this.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(row.findViewById<Switch>(R.id.general_switch).isChecked)
        assertTrue(FloatWindowManager.isBallEnabled())
        assertEquals(SpriteService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
    }

    @Test
    fun stoppedServiceClosesItsTicker() {
        val controller = Robolectric.buildService(SpriteService::class.java).create().startCommand(0, 1)
        // ballChannel is private, so it is read by reflection; renaming the field breaks this
        // test.
        val ticker = SpriteService::class.java.getDeclaredField("ballChannel").apply { isAccessible = true }
        val channel = ticker.get(controller.get()) as ReceiveChannel<*>
        controller.destroy()
        // isClosedForReceive is true once the channel is closed and drained, or cancelled, so this
        // checks that destroy shut the ticker down.
        assertTrue(channel.isClosedForReceive)
    }
}
