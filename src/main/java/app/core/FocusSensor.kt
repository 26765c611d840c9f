/*
 * Detects that the device was moved and then held still, and reports that moment through the focus
 * callback. getInstance keeps one instance built on the application context. start registers for
 * accelerometer readings and stop unregisters. Each reading is compared with the one before it by
 * summing the absolute change on the three axes.
 */
package app.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * Watches the accelerometer: after the device has moved and come to rest again, the focus callback
 * runs, so the camera refocuses on the new view.
 */
class FocusSensor private constructor(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var focusCallback: (() -> Unit)? = null
    private var last: FloatArray? = null
    private var moving = false

    fun setFocusCallback(callback: () -> Unit) {
        focusCallback = callback
    }

    fun start() {
        // Forgets the old reading so the first one after a restart is not compared with a stale
        // value.
        last = null
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Keeps its own copy of the three axes, so the saved reading does not share the event's
        // array.
        val values = event.values.copyOf(3)
        val previous = last
        last = values
        if (previous == null) return
        // For example, a change from (0, 0, 9.8) to (1, 0.5, 9.8) gives 1.5, which marks the
        // device as moving. A later change below 0.3 fires the callback once. Changes between 0.3
        // and 1.4 leave the state as it is.
        val delta = abs(values[0] - previous[0]) + abs(values[1] - previous[1]) + abs(values[2] - previous[2])
        if (delta > 1.4f) {
            moving = true
        } else if (moving && delta < 0.3f) {
            moving = false
            focusCallback?.invoke()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    companion object {
        private var instance: FocusSensor? = null

        @JvmStatic
        fun getInstance(context: Context): FocusSensor =
            instance ?: FocusSensor(context.applicationContext).also { instance = it }
    }
}
