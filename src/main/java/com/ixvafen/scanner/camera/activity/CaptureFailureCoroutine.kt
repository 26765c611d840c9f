/*
 * Recovers from a failed capture: it closes the progress dialog, restarts the preview, shows the
 * generic error and then clears the capturing flag.
 */
package com.ixvafen.scanner.camera.activity

import app.core.AppContext
import app.core.ErrorDialogs
import com.ixvafen.scanner.R
import com.ixvafen.scanner.camera.ui.view.CameraPreview

fun CameraCaptureActivity.captureFailure() {
    progressDialogOf().dismiss()
    findViewById<CameraPreview>(R.id.cameraPreview).restartPreview()
    ErrorDialogs.show(this, "", AppContext.get().getString(R.string.error_message))
    setCapturing(false)
}
