/*
 * Completes a successful capture. It closes the progress dialog and shows the captured thumbnail.
 * In that step's callback it either leaves the screen once the fragment's photo limit is reached,
 * or restarts the preview and passes the fragment the collected paths.
 */
package com.ixvafen.scanner.camera.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.ixvafen.scanner.R
import com.ixvafen.scanner.camera.ui.view.CameraPreview
import com.online.image.glide.widget.RoundedImageView
import app.core.Navigator
import kotlin.jvm.internal.Ref

fun CameraCaptureActivity.capturePhoto(bitmap: Ref.ObjectRef<Bitmap>) {
    progressDialogOf().dismiss()
    showCapturedThumbnailOf(bitmap.element!!) {
        // For example, with maxPhotoCount 3 and three paths, the thumbnail is hidden and the
        // screen goes back without submitting.
        if (imagePaths.size == currentFragment.maxPhotoCount) {
            findViewById<RoundedImageView>(R.id.thumbnail).visibility = View.GONE
            Navigator.back(this, false)
        } else {
            // A released preview is not restarted, and the clip restart is skipped with it.
            if (!findViewById<CameraPreview>(R.id.cameraPreview).isReleased) {
                findViewById<CameraPreview>(R.id.cameraPreview).restartPreview()
                if (findViewById<ImageView>(R.id.flashToggle).isSelected) {
                    restartRealTimeClip()
                }
            }
            // The ArrayList copy means later additions to imagePaths do not change what the
            // fragment received.
            currentFragment.submitPhotos(ArrayList(imagePaths), imagePaths.size)
        }
        // This is cleared in both branches, inside the callback, so the flag stays set until the
        // thumbnail step finishes.
        setCapturing(false)
    }
}
