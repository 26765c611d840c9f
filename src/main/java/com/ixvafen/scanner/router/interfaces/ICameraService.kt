package com.ixvafen.scanner.router.interfaces

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider

/** Camera capture, route /camera/CameraService. */
interface ICameraService : IProvider {
    /** Opens the capture screen for one scene and returns the result with requestCode (context must be an Activity). */
    fun startCapture(context: Context, selectedScene: String, presentPath: String, requestCode: Int)
    /** Opens the capture screen on a scene; selectedImages (may be null) are already taken pages. */
    fun startCaptureWithImages(context: Context, selectedScene: String, presentPath: String, selectedImages: ArrayList<String>?)
    fun createIntent(context: Context): Intent
    fun createIntentWithImages(context: Context, selectedScene: String, selectedImages: ArrayList<String>?, presentPath: String): Intent
}
