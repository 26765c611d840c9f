package app.core

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.util.Log

/** Holds the one open camera (the back camera), so the capture screen and its preview share it. */
object CameraHolder {
    private var camera: Camera? = null

    @JvmStatic
    fun getCamera(): Camera? = camera

    /** Opens the back camera; null when it cannot be opened (no camera, or in use). */
    @JvmStatic
    fun openCamera(): Camera? {
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            Log.w("CameraHolder", "open failed", e)
            null
        }
        return camera
    }

    /** Forgets the camera once its user has released it. */
    @JvmStatic
    fun clear() {
        camera = null
    }

    @JvmStatic
    fun hasFlash(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
}
