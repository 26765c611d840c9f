/*
 * Shows the camera preview in a SurfaceView. When the surface is created, it opens the camera
 * through CameraHolder, sets orientation and preview size, and starts preview and autofocus. When
 * the surface is destroyed, it releases the camera. Opening runs in an IO coroutine held in
 * openJob, and surfaceDestroyed waits for that job before releasing. The camera field is shared
 * between that coroutine and calls such as focusAt, toggleFlash and setPreviewParameter, each of
 * which does nothing while no camera is open. startPreviewAsync starts the FocusSensor, which
 * triggers autoFocus, and pauseCamera stops it.
 */
package com.ixvafen.scanner.camera.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.abs

import app.core.AppContext
import app.core.CameraHolder
import app.core.FocusSensor
import app.core.DensityUtils

class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    /**
     * Turns rotation into degrees. The +45 and integer division round it to the nearest multiple
     * of 90, which leaves these exact values unchanged (90+45=135, 135/90=1, giving 90). It then
     * combines that with the sensor orientation of camera 0. For a back camera with orientation 90
     * at 90 degrees, the result is (90+90)%360=180. For a front camera with orientation 270 at 90
     * degrees, it is (270-90+360)%360=180.
     */
    private val displayOrientation: Int
        get() {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(0, cameraInfo)
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            val d = degrees + 45
            degrees = d / 90 * 90
            return if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (cameraInfo.orientation - degrees + 360) % 360
            } else {
                (cameraInfo.orientation + degrees) % 360
            }
        }

    private lateinit var mContext: Context
    private lateinit var mSurfaceHolder: SurfaceHolder
    private var camera: Camera? = null
    private var orientationHelper: FocusSensor? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var rotation = 0
    private var surfaceCallback: SurfaceCallback? = null
    /**
     * Set to true by releaseCamera and cleared by restartPreview or setRelease(false).
     */
    private var isRelease = false
    /**
     * The camera-opening job from the last surfaceCreated, which surfaceDestroyed joins before
     * releasing.
     */
    private var openJob: Job? = null

    interface SurfaceCallback {
        fun onSurfaceReady(holder: SurfaceHolder)
    }

    init {
        initSurface(context)
    }

    /**
     * Re-adds the holder callback, since surfaceDestroyed removes it, and links orientation events
     * to autoFocus.
     */
    fun startPreviewAsync() {
        registerSurfaceCallback()
        orientationHelper?.start()
        orientationHelper?.setFocusCallback { this.autoFocus() }
    }

    private fun initSurface(context: Context) {
        this.mContext = context
        mSurfaceHolder = holder
        mSurfaceHolder.addCallback(this)
        mSurfaceHolder.setKeepScreenOn(true)
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // The FocusSensor is obtained with the application context rather than the view's context.
        orientationHelper = FocusSensor.getInstance(context.applicationContext)
        screenHeight = DensityUtils.getScreenHeight(this.mContext)
        screenWidth = DensityUtils.getScreenWidth(this.mContext)
    }

    fun isReleased(): Boolean = isRelease

    fun setSurfaceCallback(callback: SurfaceCallback?) {
        surfaceCallback = callback
    }

    fun registerSurfaceCallback() {
        mSurfaceHolder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Everything in this block, including the surfaceCallback call, runs on an IO thread, not
        // the main thread.
        openJob = CoroutineScope(Dispatchers.IO).launch {
            camera = CameraHolder.openCamera()
            camera?.let {
                try {
                    it.setPreviewDisplay(holder)
                    val params = it.parameters
                    it.setDisplayOrientation(displayOrientation)
                    params.setRotation(displayOrientation)
                    // Without a callback, the preview size is picked from the sorted supported
                    // sizes to match the screen. With one, the callback runs first, and sizes are
                    // then read afresh from it.parameters, so any sizes the callback set on the
                    // camera are written back rather than the older copy in params.
                    if (surfaceCallback == null) {
                        val displaySize = findPreviewSize(supportPreviewSize, screenWidth, screenHeight)
                        // If no size is found, the !! throws and control moves to the fallback in
                        // the catch block.
                        params.setPreviewSize(displaySize!!.width, displaySize.height)
                    } else {
                        surfaceCallback?.onSurfaceReady(holder)
                        params.setPreviewSize(it.parameters.previewSize.width, it.parameters.previewSize.height)
                        params.setPictureSize(it.parameters.pictureSize.width, it.parameters.pictureSize.height)
                    }
                    it.parameters = params
                    it.startPreview()
                    autoFocus()
                } catch (e: Exception) {
                    // The fallback uses a fixed orientation: 90 in portrait and 0 in landscape. If
                    // that also fails, the first exception is printed and the camera is released
                    // and cleared from CameraHolder.
                    try {
                        val params = it.parameters
                        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            it.setDisplayOrientation(90)
                            params.setRotation(90)
                        } else {
                            it.setDisplayOrientation(0)
                            params.setRotation(0)
                        }
                        it.parameters = params
                        it.startPreview()
                        autoFocus()
                    } catch (ex: Exception) {
                        e.printStackTrace()
                        it.release()
                        camera = null
                        CameraHolder.clear()
                    }

                }
            }
        }
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        holder.removeCallback(this)
        // An open still under way is waited for, so the camera it opens is released too.
        runBlocking { openJob?.join() }
        releaseCamera()
    }


    /**
     * Clears the release flag even when no camera is open.
     */
    fun restartPreview() {
        setRelease(false);
        if (camera != null) {
            camera!!.startPreview();
        }
    }

    fun stopPreview() {
        if (camera != null) {
            camera!!.stopPreview();
        }
    }

    fun setRelease(release: Boolean) {
        isRelease = release;
    }

    /**
     * Cancels any focus in progress and clears focus and metering areas; a failure to apply the
     * parameters is swallowed.
     */
    fun resetFocusAreas() {
        camera?.let {
            it.cancelAutoFocus()
            var params = it.parameters
            params.focusAreas = null
            params.meteringAreas = null
            try {
                it.parameters = params
            } catch (e: Exception) {
                // ignored
            }
        }
    }

    /**
     * Starts autofocus with no completion callback; exceptions are only logged.
     */
    fun autoFocus() {
        try {
            camera?.let {
                it.autoFocus(null)
            }

        } catch (e: Exception) {
            Log.d(TAG, "takePhoto " + e)
        }
    }

    /**
     * Maps a 200-pixel square around the touch point from screen pixels into the camera's
     * -1000..1000 area space. With a screen width of 1080 and x=540, left is
     * 440*2000/1080-1000=-186 and right is 640*2000/1080-1000=185. Only left and top are clamped
     * from below and only right and bottom from above.
     */
    fun focusAt(x: Int, y: Int) {
        camera?.let {
            val params = it.parameters
            if (params.maxNumMeteringAreas > 0) {
                val areas: MutableList<Camera.Area> = mutableListOf()
                var rect = Rect(x - 100, y - 100, x + 100, y + 100)
                var left = rect.left * 2000 / DensityUtils.getScreenWidth(AppContext.context) - 1000
                var top = rect.top * 2000 / DensityUtils.getScreenHeight(AppContext.context) - 1000
                var right = rect.right * 2000 / DensityUtils.getScreenWidth(AppContext.context) - 1000
                var bottom = rect.bottom * 2000 / DensityUtils.getScreenHeight(AppContext.context) - 1000
                if (left < -1000) {
                    left = -1000
                }
                if (top < -1000) {
                    top = -1000
                }
                if (right > 1000) {
                    right = 1000
                }
                if (bottom > 1000) {
                    bottom = 1000
                }
                rect = Rect(left, top, right, bottom)
                areas.add(Camera.Area(rect, 1000))
                params.focusMode = "auto"
                params.meteringAreas = areas
                resetFocusAreas()
            }
            // Parameters are applied and autofocus is started whether or not metering areas are
            // supported.
            it.parameters = params
            autoFocus()
        }
    }


    fun pauseCamera() {
        orientationHelper?.stop()
    }


    /**
     * Errors from stopPreview are ignored so that release still happens. isRelease is set only
     * when a camera was open.
     */
    private fun releaseCamera() {
        camera?.let {
            it.setPreviewCallback(null)
            try {
                it.stopPreview()
            } catch (e: Exception) {
            }
            it.release()
            camera = null
            CameraHolder.clear()
            isRelease = true
        }
    }


    /**
     * Returns true only when the flash is switched from off to torch. Any other mode is set to off
     * and returns false, as does having no camera.
     */
    fun toggleFlash(): Boolean {
        camera?.let {
            val params = it.parameters
            if (Camera.Parameters.FLASH_MODE_OFF == params.flashMode) {
                params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                it.parameters = params
                return true
            } else {
                params.flashMode = Camera.Parameters.FLASH_MODE_OFF
                it.parameters = params
            }
        }
        return false
    }

    companion object {
        val TAG: String = CameraPreview::class.java.name
        /**
         * Orders sizes by area, largest first: 1920x1080 (2073600) against 1280x720 (921600) gives
         * a negative result, so the larger size comes first.
         */
        fun comparePreviewSizes(s1: Camera.Size, s2: Camera.Size): Int {
            return s2.width * s2.height - s1.width * s1.height
        }

        fun comparePictureSizes(s1: Camera.Size, s2: Camera.Size): Int {
            return s2.width * s2.height - s1.width * s1.height
        }

    }

    val currentPreviewSize: Camera.Size?
        get() = camera?.parameters?.previewSize

    val supportPreviewSize: List<Camera.Size>?
        get() {
            // Sorts the list returned by the camera parameters in place, largest first, and
            // returns null when no camera is open.
            camera?.let {
                val parameters = it.parameters
                val sizes = parameters.supportedPreviewSizes
                sizes.sortWith(Comparator { s1, s2 -> comparePreviewSizes(s1, s2) })
                return sizes
            }
            return null
        }

    val supportPictureSize: List<Camera.Size>?
        get() {
            camera?.let {
                val parameters = it.parameters
                val sizes = parameters.supportedPictureSizes
                sizes.sortWith(Comparator { s1, s2 -> comparePictureSizes(s1, s2) })
                return sizes
            }
            return null
        }

    /**
     * The screen's height/width ratio is compared with each size's width/height, since camera
     * sizes are listed landscape. On a 1080x2340 screen the ratio is 2.167, so 1920x1080 (1.778)
     * is skipped and 2340x1080 matches. Among sizes within 0.1, the one whose height is closest to
     * the screen height wins. If none is within 0.1, the closest height over all sizes is chosen.
     * The result is null only for a null or empty list.
     */
    private fun findPreviewSize(sizes: List<Camera.Size>?, width: Int, height: Int): Camera.Size? {
        val showRatio = height.toDouble() / width.toDouble()
        var showSize: Camera.Size? = null
        if (sizes == null) {
            return null
        }
        var better = Double.MAX_VALUE
        var previewDifferent = Double.MAX_VALUE
        for (nowSize in sizes) {
            val ratio = nowSize.width.toDouble() / nowSize.height
            val different = abs(ratio - showRatio)
            if (different > 0.1) continue
            if (abs(nowSize.height - height) < better) {
                better = abs(nowSize.height - height).toDouble()
                showSize = nowSize
            }
        }
        if (showSize != null) {
            return showSize
        }
        for (size in sizes) {
            if (abs(size.height - height) < previewDifferent) {
                previewDifferent = abs(size.height - height).toDouble()
                showSize = size
            }
        }
        return showSize
    }

    /**
     * Changes only the picture size; the preview keeps running.
     */
    fun setPicParameter(size: Camera.Size) {
        camera?.let {
            val parameters = it.parameters
            parameters.setPictureSize(size.width, size.height)
            it.parameters = parameters
        }

    }

    /**
     * The preview is stopped before the size changes and restarted after it, which also clears the
     * release flag.
     */
    fun setPreviewParameter(size: Camera.Size) {
        stopPreview()
        camera?.let {
            val parameters = it.parameters
            parameters.setPreviewSize(size.width, size.height)
            it.parameters = parameters
        }
        restartPreview()
    }

    /**
     * Sets the rotation for captured pictures and then restarts the preview, even when no camera
     * is open.
     */
    fun setParameterRotation(rotate: Int) {
        camera?.let {
            val params = it.parameters
            params.setRotation(rotate)
            it.parameters = params
        }
        restartPreview()
    }
}
