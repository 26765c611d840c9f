/*
 * Draws the detected edge by building a clip path from the detected points and the preview size,
 * then handing that path to the edge overlay view.
 */
package com.ixvafen.scanner.camera.activity

import android.graphics.Point
import android.hardware.Camera
import com.ixvafen.scanner.R
import com.ixvafen.scanner.camera.ui.view.CameraEdgeView

fun CameraCaptureActivity.showEdgeOverlay(points: Array<Point>, previewSize: Camera.Size) {
    val edgeView = findViewById<CameraEdgeView>(R.id.edgeView)
    val clipPath = buildClipPathOf(points, previewSize)
    edgeView.setPath(clipPath)
}
